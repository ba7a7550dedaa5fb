/*
 * Response object that carries a list of GrowthData records next to the shared CommonRes fields;
 * the list stays null until setList is called.
 */
package com.dw.btime.dto.growth;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

public class GrowthDataListRes extends CommonRes {
    private ArrayList<GrowthData>    list;

    public GrowthDataListRes(){

    }

    public ArrayList<GrowthData> getList() {
        return list;
    }

    public void setList(ArrayList<GrowthData> list) {
        this.list = list;
    }
}
