/*
 * Gathers the parts of one recipe homepage payload into a single Serializable bean: two AdBanner
 * lists, recommendation items, nutrient plans, recipes and LibRecipeBabyMeal groups, plus title
 * and search text and an Integer currentMeal. Each list is stored and returned by reference. Any
 * field left unset is null rather than empty, so readers need a null check before iterating.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdBanner;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a filled instance works only if each element type in these lists, such as
 * AdBanner and LibRecipe, is itself serializable; otherwise writing it throws
 * NotSerializableException.
 */
public class LibRecipeHomepage implements Serializable {
    private List<AdBanner> banners;
    /**
     * Held as an Integer, so an unset meal is null, which is distinct from any value a caller
     * stores, including 0.
     */
    private Integer currentMeal;
    private String searchKey;
    private List<LibRecommendItem> recommendItems;
    private List<LibRecipeNutrientPlan> plans;
    private String planTitle;
    private List<LibRecipe> recipes;
    private String recommentRecipeTitle;
    private List<LibRecipeBabyMeal> babyMeals;
    private List<AdBanner> feedsBanner;

    public Integer getCurrentMeal() {
        return currentMeal;
    }

    public void setCurrentMeal(Integer currentMeal) {
        this.currentMeal = currentMeal;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public List<AdBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<AdBanner> banners) {
        this.banners = banners;
    }

    public List<LibRecommendItem> getRecommendItems() {
        return recommendItems;
    }

    public void setRecommendItems(List<LibRecommendItem> recommendItems) {
        this.recommendItems = recommendItems;
    }

    public List<LibRecipeBabyMeal> getBabyMeals() {
        return babyMeals;
    }

    public void setBabyMeals(List<LibRecipeBabyMeal> babyMeals) {
        this.babyMeals = babyMeals;
    }

    public List<LibRecipeNutrientPlan> getPlans() {
        return plans;
    }

    public void setPlans(List<LibRecipeNutrientPlan> plans) {
        this.plans = plans;
    }

    public List<LibRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(List<LibRecipe> recipes) {
        this.recipes = recipes;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public String getRecommentRecipeTitle() {
        return recommentRecipeTitle;
    }

    public void setRecommentRecipeTitle(String recommentRecipeTitle) {
        this.recommentRecipeTitle = recommentRecipeTitle;
    }

    public List<AdBanner> getFeedsBanner() {
        return feedsBanner;
    }

    public void setFeedsBanner(List<AdBanner> feedsBanner) {
        this.feedsBanner = feedsBanner;
    }
}
