/*
 * Holds a list of QuestionData alongside a separate list of user entries. Neither field has a
 * setter, and both getters return the stored lists themselves.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.UserData;

import java.io.Serializable;
import java.util.List;

/**
 * Questions with their users.
 */
public class QuoraData implements Serializable {
    private List<QuestionData> dataList;
    private List<UserData> userDataList;

    public List<QuestionData> getDataList() {
        return dataList;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }
}
