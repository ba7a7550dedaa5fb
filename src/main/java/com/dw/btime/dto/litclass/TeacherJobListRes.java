/*
 * Response that lists TeacherJob options and extends CommonRes; the setter stores the given list
 * reference as is, without copying it or checking for null.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TeacherJobListRes extends CommonRes {
    private List<TeacherJob> teacherJobs;

    public List<TeacherJob> getTeacherJobs() {
        return teacherJobs;
    }

    public void setTeacherJobs(List<TeacherJob> teacherJobs) {
        this.teacherJobs = teacherJobs;
    }
}
