package com.dw.btime.dto.commons;

import java.io.Serializable;
import java.util.Date;

/**
 * The baby of a Q&A user: its type (born, pregnant) and birthday.
 */
public class BabyInfo implements Serializable {
    private Integer babyType;
    private Date birthday;

    public Integer getBabyType() {
        return babyType;
    }

    /**
     * Returns the stored Date itself. A caller changing it changes this object.
     */
    public Date getBirthday() {
        return birthday;
    }
}
