/*
 * Carries one page of Question objects together with its Page. Both fields are read-only here, and
 * the list getter returns the stored list itself, which may be null.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.Page;

import java.util.List;

/**
 * Response holding a page of questions.
 */
public class QuestionListRes extends CommonRes {
    private List<Question> list;
    private Page page;

    public List<Question> getList() {
        return list;
    }

    public Page getPage() {
        return page;
    }
}
