/*
 * Assigns integer type codes to list cells, grouped by number range so that a code alone tells its
 * group. Community codes run from 1 to 19, the first group from 10000 to 10016, and the second
 * from 30001 to 30012. As compile-time int constants they can serve as switch case labels, and a
 * nested class adds a separate small set of item data type codes.
 */
package com.dw.btime.dto.commons.cell;

public class ICell {
    /**
     * Zero sits below every grouped range shown.
     */
    public static final int CELL_ITEM_BASE = 0;
    //前备
    public static final int CELL_ITEM_PREGNANT_REMIND = 10000;
    /**
     * 10001 is not assigned, so this group jumps from 10000 to 10002.
     */
    public static final int CELL_ITEM_PREGNANT_ARTICLE = 10002;
    public static final int CELL_ITEM_PREGNANT_AUDIO = 10003;
    public static final int CELL_ITEM_PREGNANT_RECIPE = 10004;
    public static final int CELL_ITEM_PREGNANT_VIDEO = 10005;
    public static final int CELL_ITEM_PREGNANT_FILE = 10006;
    public static final int CELL_ITEM_PREGNANT_AUDIOALBUM = 10007;
    public static final int CELL_ITEM_PREGNANT_WIKI = 10008;
    public static final int CELL_ITEM_PREGNANT_MAIMAI = 10009;
    /**
     * 10010 is skipped as well.
     */
    public static final int CELL_ITEM_PREGNANT_AD = 10011;
    public static final int CELL_ITEM_PREGNANT_COMMUNITY_POST = 10012;
    public static final int CELL_ITEM_PREGNANT_FM = 10013;
    public static final int CELL_ITEM_PREGNANT_KNOWLEDGE = 10014;
    public static final int CELL_ITEM_PREGNANT_AD_ROLL = 10015;
    public static final int CELL_ITEM_PREGNANT_IDEA = 10016;

    /**
     * These data type codes, 100 to 102, are numbered apart from the cell codes, and no shown cell
     * constant uses those values.
     */
    public static class PreItemDataType {
        public static final int REMIND = 100;
        public static final int ARTICLE = 101;
        public static final int RECIPE = 102;
    }

    //育龄顾问
    public static final int CELL_ITEM_PARENT_ASSIST_TASK = 30001;
    public static final int CELL_ITEM_PARENT_ASSIST_ARTICLE = 30002;
    public static final int CELL_ITEM_PARENT_ASSIST_AUDIO = 30003;
    public static final int CELL_ITEM_PARENT_ASSIST_RECIPE = 30004;
    public static final int CELL_ITEM_PARENT_ASSIST_VIDEO = 30005;
    public static final int CELL_ITEM_PARENT_ASSIST_FILE = 30006;
    public static final int CELL_ITEM_PARENT_ASSIST_AUDIOALBUM = 30007;
    public static final int CELL_ITEM_PARENT_ASSIST_WIKI = 30008;
    public static final int CELL_ITEM_PARENT_ASSIST_MAIMAI = 30009;
    public static final int CELL_ITEM_PARENT_ASSIST_TIPS = 30010;
    public static final int CELL_ITEM_PARENT_ASSIST_AD = 30011;
    public static final int CELL_ITEM_PARENT_ASSIST_COMMUNITY_POST = 30012;

    //社区
    public static final int CELL_ITEM_COMMUNITY_POST = 1;
    public static final int CELL_ITEM_COMMUNITY_ADBANNER = 2;   //广告用途
    public static final int CELL_ITEM_COMMUNITY_RECOMMEND_USERS = 3;//推荐用户轮播
    public static final int CELL_ITEM_COMMUNITY_FRESH_POSTS = 4;//新帖新答新活动轮播
    public static final int CELL_ITEM_COMMUNITY_AD_FLOW = 5;     //广告用途
    public static final int CELL_ITEM_COMMUNITY_POST_TAG = 6;//帖子标签
    public static final int CELL_ITEM_COMMUNITY_QUESTION = 7;//提问
    public static final int CELL_ITEM_COMMUNITY_ANSWER = 8;//答案
    public static final int CELL_ITEM_COMMUNITY_EVENT = 9;//活动
    public static final int CELL_ITEM_COMMUNITY_TRIAL = 10;//试用
    public static final int CELL_ITEM_COMMUNITY_H5 = 11;//H5
    public static final int CELL_ITEM_COMMUNITY_POST_TAG_POST = 12;//标签帖子
    public static final int CELL_ITEM_COMMUNITY_POST_TAG_RECOMMEND_USER = 13;//标签推荐用户
    public static final int CELL_ITEM_COMMUNITY_ARTICLE = 14;   // 文章
    public static final int CELL_ITEM_COMMUNITY_USER_HOMEPAGE_ITEM = 15;
    /**
     * Shares value 15 with the constant above, so a check against 15 cannot tell the two apart,
     * and one switch cannot use both as case labels.
     */
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST = 15;//帖子
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_TAG = 16;//帖子标签
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_ANSWER = 17;//答案
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_EVENT = 18;//活动
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_ARTICLE = 19;//文章


}
