/*
 * Serializable holder for a user's profile fields (id, name, email, first and last name, picture),
 * each kept as a plain String with a matching getter and setter. No field is checked or derived,
 * so any field may be null until set.
 */
package com.dw.babytime.login.model;

import java.io.Serializable;

public class FaceBookUserInfo implements Serializable {
    private String id;
    private String name;
    private String email;
    private String first_name;
    private String last_name;
    /**
     * The picture value is stored as a single String as given, and nothing here parses it.
     */
    private String picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
