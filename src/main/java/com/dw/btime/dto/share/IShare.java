/*
 * Defines integer codes for where a share comes from and where it goes, plus the path for fetching
 * a share tag.
 */
package com.dw.btime.dto.share;

public interface IShare {
    /**
     * Members of an interface are implicitly public and static. EventTopic and ShareTo.Community
     * both equal 1, so a bare value needs its group to be read.
     */
    final class ShareFrom {
        public static final int EventTopic = 1;
        public static final int EventPostSelf = 2;
        public static final int EventPostOther = 3;
        public static final int MallItem = 1000;
        public static final int LibNews = 2000;
        public static final int LibRecipe = 2002;
        public static final int LibRecipePlan = 2003;
        public static final int ZhongCao = 2004;
        public static final int H5 = 2005;
        public static final int LibFood = 2008;
        public static final int LibArticle = 2100;  //百科文章
    }

    final class ShareTo {
        public static final int Community = 1;
    }
    final static String APIPATH_SHARE_TAG_GET = "/share/tag/get";
}
