/*
 * Endpoint paths for stickers, recommended stickers and filters, with nested int code sets. Most
 * status sets share the values NORMAL 0 and DELETE 1, and some add DRAFT 2.
 * RecommendStickerCategoryStatus, StickerSeriesStatus and StickerCategoryStatus have no draft
 * state. FilterPropertyStatus defines only NORMAL.
 */
package com.dw.btime.dto.authoring;

public class IAuthoring {

    public static final String APIPATH_AUTHORING_STICKER_SERIES_LIST_GET_BY_CATEGORY = "/authoring/sticker/series/list/get/by/category";
    public static final String APIPATH_AUTHORING_STICKER_CATEGORY_LIST_GET = "/authoring/sticker/category/list/get";

    public static final String APIPATH_AUTHORING_FILTER_LIST_GET = "/authoring/filter/list/get";

    /**
     * These recommend paths mirror the two plain sticker paths above, a by-category list and a
     * category list.
     */
    public static final String APIPATH_AUTHORING_RECOMMEND_STICKER_LIST_GET_BY_CATEGORY = "/authoring/recommend/sticker/list/get/by/category";
    public static final String APIPATH_AUTHORING_RECOMMEND_STICKER_CATEGORY_LIST_GET = "/authoring/recommend/sticker/category/list/get";

    //recommend sticker category status
    public static final class RecommendStickerCategoryStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    //recommend sticker status
    public static final class RecommendStickerStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
        public static final int DRAFT = 2;
    }

    //recommend sticker baby type
    public static final class RecommendStickerBabyType {
        public static final int BORN = 0;
        public static final int PREGNANT = 1;
    }

    //sticker position
    public static final class StickerPosition {
        /**
         * Values 1 to 9 cover a three-by-three grid, row by row from the top left. With v as the
         * value, row = (v-1)/3 and column = (v-1)%3. For example, MIDDLE 5 gives row 1, column 1,
         * and BOTTOM_RIGHT 9 gives row 2, column 2. No position uses 0.
         */
        public static final int UP_LEFT = 1;
        public static final int UP = 2;
        public static final int UP_RIGHT = 3;
        public static final int LEFT = 4;
        public static final int MIDDLE = 5;
        public static final int RIGHT = 6;
        public static final int BOTTOM_LEFT = 7;
        public static final int BOTTOM = 8;
        public static final int BOTTOM_RIGHT = 9;
    }

    //sticker word type
    public static final class StickerWordType {
        /**
         * WORD is 0 in this set but 1 in StickerType, so the two WORD constants cannot be swapped.
         */
        public static final int WORD = 0;
        public static final int DATE = 1;
    }

    //sticker type
    public static final class StickerType {
        public static final int GENERAL = 0;
        public static final int WORD = 1;
    }

    //sticker status
    public static final class StickerStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
        public static final int DRAFT = 2;
    }

    //sticker series status
    public static final class StickerSeriesStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    //sticker category Default
    public static final class StickerCategoty {
        /**
         * Unlike the status sets around it, this class holds a single category value, 10000, not a
         * state code.
         */
        public static final int ALL = 10000;
    }

    //sticker category status
    public static final class StickerCategoryStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    //filter property status
    public static final class FilterPropertyStatus {
        /**
         * Only NORMAL is defined, with no delete or draft state.
         */
        public static final int NORMAL = 0;
    }

    //filter status
    public static final class FilterStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
        public static final int DRAFT = 2;
    }
}
