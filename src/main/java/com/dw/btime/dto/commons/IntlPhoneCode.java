/*
 * Read-only dialling code entry with an id; the code is a String, so any leading plus sign or
 * zeros stay as given.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * An international dialling code and its country.
 */
public class IntlPhoneCode implements Serializable {
    private String code;
    private String country;
    private Long id;

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public Long getId() {
        return id;
    }
}
