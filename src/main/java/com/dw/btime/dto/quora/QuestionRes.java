package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding one question.
 */
public class QuestionRes extends CommonRes {
}
