/*
 * Pairs a Long bid with a list of LibRecipeMeal entries on top of BaseObject; both start null, and
 * the setters store the given references without checks.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class LibRecipeBabyMeal extends BaseObject {
    private Long bid;
    private List<LibRecipeMeal> meals;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public List<LibRecipeMeal> getMeals() {
        return meals;
    }

    public void setMeals(List<LibRecipeMeal> meals) {
        this.meals = meals;
    }
}
