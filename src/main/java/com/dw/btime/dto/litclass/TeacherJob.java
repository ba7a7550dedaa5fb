/*
 * Option entry for a teacher job that adds a define flag and a supportClassType string to the
 * fields it inherits from LitClassOptionData, with the same shape as TeacherSubject.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class TeacherJob extends LitClassOptionData implements Serializable {
    /**
     * The boxed Boolean allows three states: null, true or false.
     */
    private Boolean define;
    private String supportClassType;


    public Boolean getDefine() {
        return define;
    }

    public void setDefine(Boolean define) {
        this.define = define;
    }

    public String getSupportClassType() {
        return supportClassType;
    }

    public void setSupportClassType(String supportClassType) {
        this.supportClassType = supportClassType;
    }
}
