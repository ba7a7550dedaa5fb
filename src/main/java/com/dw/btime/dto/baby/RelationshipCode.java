package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * A relationship a relative can have to a baby (mother, father, ...), with its localized title.
 */
public class RelationshipCode implements Serializable {
    private Integer code;
    private String gender;
    private Integer id;
    private String lang;
    private String title;

    /**
     * code and id are separate Integer fields, and this class keeps no link between them. Both may
     * be null.
     */
    public Integer getCode() {
        return code;
    }

    public String getGender() {
        return gender;
    }

    public Integer getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public String getTitle() {
        return title;
    }
}
