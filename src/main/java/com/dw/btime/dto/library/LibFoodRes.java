/*
 * Response holder wrapping a single LibFood, exposed as food rather than data.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibFoodRes extends CommonRes {
    private LibFood food;

    public LibFood getFood() {
        return food;
    }

    public void setFood(LibFood food) {
        this.food = food;
    }
}
