/*
 * Extends CommonRes with the babies as an ArrayList of BabyData, so callers must pass that
 * concrete list type.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

public class BabyListRes extends CommonRes {
    ArrayList<BabyData> list;

    public ArrayList<BabyData> getList() {
        return list;
    }

    public void setList(ArrayList<BabyData> list) {
        this.list = list;
    }
}
