/*
 * CommonRes response holding a single LibRecipeNutrientPlan, null until set and returned by the
 * same reference the setter stored.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeNutrientPlanRes extends CommonRes {

    private LibRecipeNutrientPlan plan;

    public LibRecipeNutrientPlan getPlan() {
        return plan;
    }

    public void setPlan(LibRecipeNutrientPlan plan) {
        this.plan = plan;
    }
}
