/*
 * Describes one class: its id, creator id, name, avatar and order, plus relShipWithClass and
 * right. All seven fields are boxed and have only getters.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * A class (kindergarten or school group) and the user's relationship to it.
 */
public class LitClass implements Serializable {
    private String avatar;
    private Long cid;
    private Long creator;
    private String name;
    /**
     * order is an Integer that may be null, so sorting classes by it needs a null check before
     * unboxing.
     */
    private Integer order;
    private Integer relShipWithClass;
    private Integer right;

    public String getAvatar() {
        return avatar;
    }

    public Long getCid() {
        return cid;
    }

    public Long getCreator() {
        return creator;
    }

    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getRelShipWithClass() {
        return relShipWithClass;
    }

    public Integer getRight() {
        return right;
    }
}
