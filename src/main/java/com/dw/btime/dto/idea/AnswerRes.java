/*
 * Wraps one Answer in a CommonRes; getAnswer returns null when the field was never filled.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding one answer.
 */
public class AnswerRes extends CommonRes {
    private Answer answer;

    public Answer getAnswer() {
        return answer;
    }
}
