package com.dw.btime.dto.litclass;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

/**
 * Response holding the user's babies together with their classes.
 */
public class LitClassAndBabyListRes extends CommonRes {
    private ArrayList<BabyData> babyDatas;

    /**
     * The return type is ArrayList, so changing the field type changes this getter's signature.
     */
    public ArrayList<BabyData> getBabyDatas() {
        return babyDatas;
    }
}
