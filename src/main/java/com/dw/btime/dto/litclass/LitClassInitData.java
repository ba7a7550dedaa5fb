/*
 * Pairs a class with one teacher in a plain holder; unlike the response types beside it, it does
 * not extend CommonRes.
 */
package com.dw.btime.dto.litclass;

public class LitClassInitData {
    private LitClass litClass;
    private Teacher teacher;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }
}
