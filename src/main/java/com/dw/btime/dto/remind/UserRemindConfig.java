/*
 * Records what a user has switched off for reminders: a list of item codes plus lists of baby,
 * class and assistant ids. The item codes are the string constants declared here, "0" through
 * "10", so offItems is matched with String equals, not numeric comparison. For example, "10" sorts
 * before "2" as text.
 */
package com.dw.btime.dto.remind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserRemindConfig implements Serializable {
    /**
     * The first three lists are declared as ArrayList, so their setters accept only an ArrayList,
     * while offAssistant takes any List.
     */
    private ArrayList<String> offItems;
    private ArrayList<Long> offBabies;
    private ArrayList<Long> offLitClasses;
    private List<Long> offAssistant;

   //首页信息内容
    public static final String ITEM_CODE_NEWS = "0";
    //宝宝疫苗
    public static final String ITEM_CODE_VACCINE = "1";
    //宝宝成长
    public static final String ITEM_KEY_GROWTH = "2";
   // 商城促销
    public static final String ITEM_KEY_ACTIVITY = "3";
    // 圈子动态
    public static final String ITEM_CODE_FORUM = "4";
    // 育儿助手
    public static final String ITEM_KEY_YUERASSIST = "5";
    // 活动
    public static final String ITEM_KEY_EVENT = "6";
    // 育儿妙招
    public static final String ITEM_CODE_LIBRARY = "7";
    // 社区
    public static final String ITEM_CODE_COMMUNITY = "8";
    // 评论赞动态
    public static final String ITEM_CODE_INTERACTION = "9";
    // 有品闪促
    public static final String ITEM_CODE_YOUPIN = "10";

    /**
     * Returns the stored list itself, so changes the caller makes to it alter this config.
     */
    public ArrayList<String> getOffItems() {
        return offItems;
    }

    public void setOffItems(ArrayList<String> offItems) {
        this.offItems = offItems;
    }

    public ArrayList<Long> getOffBabies() {
        return offBabies;
    }

    public void setOffBabies(ArrayList<Long> offBabies) {
        this.offBabies = offBabies;
    }

    public ArrayList<Long> getOffLitClasses() {
        return offLitClasses;
    }

    public void setOffLitClasses(ArrayList<Long> offLitClasses) {
        this.offLitClasses = offLitClasses;
    }

    public List<Long> getOffAssistant() {
        return offAssistant;
    }

    public void setOffAssistant(List<Long> offAssistant) {
        this.offAssistant = offAssistant;
    }
}
