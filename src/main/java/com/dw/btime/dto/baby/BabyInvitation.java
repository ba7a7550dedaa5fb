package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * An invitation to join a baby's family, sent to a user.
 */
public class BabyInvitation implements Serializable {
    private Long uidTo;

    /**
     * Boxed Long. Unboxing a null uidTo to long throws NullPointerException.
     */
    public Long getUidTo() {
        return uidTo;
    }
}
