/*
 * CommonRes response that carries one LibRecipe in its data field.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeRes extends CommonRes {
    /**
     * Fixed explicitly; changing it makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private LibRecipe data;

    public LibRecipe getData() {
        return data;
    }

    public void setData(LibRecipe data) {
        this.data = data;
    }
}
