/*
 * Response for a library category listing that carries the category list, per-category recipe and
 * album groupings, audio home items and the selected category together.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class CategoryListRes extends CommonRes {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	private List<Category> list;
	/**
	 * Despite its name this is a list, and each entry pairs one category id with its recipes.
	 */
	private List<CategoryRecipe> recipeMap;
    private List<CategoryAlbum> albumMap;
	/**
	 * Boxed, so it may be null when no category is selected.
	 */
	private Integer currentCategory;
    private LibAudioHomeItems audioHome;

	public List<Category> getList() {
		return list;
	}
	public void setList(List<Category> list) {
		this.list = list;
	}
	public Integer getCurrentCategory() {
		return currentCategory;
	}
	public void setCurrentCategory(Integer currentCategory) {
		this.currentCategory = currentCategory;
	}
	public List<CategoryRecipe> getRecipeMap() {
		return recipeMap;
	}
	public void setRecipeMap(List<CategoryRecipe> recipeMap) {
		this.recipeMap = recipeMap;
	}
    public List<CategoryAlbum> getAlbumMap() {
        return albumMap;
    }
    public void setAlbumMap(List<CategoryAlbum> albumMap) {
        this.albumMap = albumMap;
    }
    public LibAudioHomeItems getAudioHome() {
        return audioHome;
    }
    public void setAudioHome(LibAudioHomeItems audioHome) {
        this.audioHome = audioHome;
    }
}
