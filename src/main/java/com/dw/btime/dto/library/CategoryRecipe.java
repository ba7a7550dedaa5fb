/*
 * Groups a list of LibRecipe entries under one category id, forming one element of the recipe list
 * in CategoryListRes.
 */
package com.dw.btime.dto.library;

import java.io.Serializable;
import java.util.List;

public class CategoryRecipe implements Serializable {
	private Integer categoryId;
	private List<LibRecipe> recipes;
	
	public Integer getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public List<LibRecipe> getRecipes() {
		return recipes;
	}
	public void setRecipes(List<LibRecipe> recipes) {
		this.recipes = recipes;
	}
	
}
