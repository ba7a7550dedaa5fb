/*
 * Defines the shared vocabulary for the community feature: relative request paths for its
 * endpoints, points credited per action, numeric ranges that classify expert ids, and groups of
 * int or long codes for statuses, item kinds, update kinds and error results. Nothing here
 * computes anything; other code compares stored or transmitted numbers against these constants. A
 * changed value no longer matches numbers that were produced with the old one. Codes are grouped
 * by nested static classes, and the same number often means different things in different groups,
 * so a value only has a meaning together with its group.
 */
package com.dw.btime.dto.community;

/**
 * Every member is a static constant or a static nested holder of constants, so the class carries
 * no instance state. Some holders are final and some are not, which only affects whether they can
 * be subclassed.
 */
public class ICommunity {

    /**
     * Each path starts with "/community/" and is relative, so callers must join it to a host or
     * base URL. Most paths end in a verb such as get, add, delete or like. The constant name
     * usually mirrors the path segments, with the exceptions noted below.
     */
    public static final String APIPATH_COMMUNITY_CATEGORY_GET = "/community/category/get";
    public static final String APIPATH_COMMUNITY_CATEGORY_POST_GET = "/community/category/post/get";
    /**
     * The annotation makes Java flag every use of the constant below as deprecated. The string
     * itself is still an ordinary path.
     */
    @Deprecated
    public static final String APIPATH_COMMUNITY_FRESH_POST_GET = "/community/fresh/post/get";//very deprecated, please don't use in further version
    public static final String APIPATH_COMMUNITY_FRESH_POST_GET_WITH_ID = "/community/fresh/post/get/withid";
    public static final String APIPATH_COMMUNITY_POST_ADD = "/community/post/add";
    public static final String APIPATH_COMMUNITY_POST_DELETE = "/community/post/delete";
    public static final String APIPATH_COMMUNITY_POST_DETAIL_GET = "/community/post/detail/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_DETAIL_GET = "/community/post/tag/detail/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_DETAIL_CATEGORY_GET = "/community/post/tag/detail/category/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_POST_PREPARED_TAG_LIST_GET = "/community/post/tag/post/prepared/tag/list/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_POST_LIST_GET = "/community/post/tag/post/list/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_LIST_GET = "/community/post/tag/list/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_CATEGORY_ITEM_LIST_GET = "/community/post/tag/category/item/list/get";
    public static final String APIPATH_COMMUNITY_SEARCH_ITEMS_GET = "/community/search/items/get";
    public static final String APIPATH_COMMUNITY_SEARCH_HOT_KEYS_GET = "/community/search/hot/keys/get";
    public static final String APIPATH_COMMUNITY_COMMENT_LIST_GET = "/community/comment/list/get";
    public static final String APIPATH_COMMUNITY_COMMENT_DETAIL_GET = "/community/comment/detail/get";
    public static final String APIPATH_COMMUNITY_COMMENT_ADD = "/community/comment/add";
    public static final String APIPATH_COMMUNITY_COMMENT_LIKE = "/community/comment/like";
    public static final String APIPATH_COMMUNITY_COMMENT_DELETE = "/community/comment/delete";
    public static final String APIPATH_COMMUNITY_COMMENT_COMPLAIN = "/community/comment/complain";
    public static final String APIPATH_COMMUNITY_HOT_COMMENT_LIST_GET = "/community/hot/comment/list/get";
    public static final String APIPATH_COMMUNITY_REPLY_ADD = "/community/reply/add";
    public static final String APIPATH_COMMUNITY_REPLY_DELETE = "/community/reply/delete";
    public static final String APIPATH_COMMUNITY_REPLY_LIST_GET = "/community/reply/list/get";
    public static final String APIPATH_COMMUNITY_POST_LIKE = "/community/post/like";
    public static final String APIPATH_COMMUNITY_POST_COLLECT = "/community/post/collect";
    public static final String APIPATH_COMMUNITY_COLLECTED_POST_GET = "/community/collected/post/get";
    public static final String APIPATH_COMMUNITY_POST_COMPLAIN = "/community/post/complain";
    public static final String APIPATH_COMMUNITY_POST_LIKE_USER_GET = "/community/post/like/user/get";
    public static final String APIPATH_COMMUNITY_USER_INFO_ITEM_LIST_GET = "/community/user/info/item/list/get";
    public static final String APIPATH_COMMUNITY_USER_INFO_GET = "/community/user/info/get";
    /**
     * Same path as the constant above with "/v2" appended, so the two are distinct endpoints and
     * cannot be swapped.
     */
    public static final String APIPATH_COMMUNITY_USER_INFO_GET_V2 = "/community/user/info/get/v2";
    public static final String APIPATH_COMMUNITY_USER_INFO_SIMPLE_GET = "/community/user/info/simple/get";
    /**
     * Differs from the next constant only by a trailing "/test" segment.
     */
    public static final String APIPATH_COMMUNITY_USER_BATCH_FOLLOW_TEST = "/community/user/batch/follow/test";
    public static final String APIPATH_COMMUNITY_USER_BATCH_FOLLOW = "/community/user/batch/follow";
    public static final String APIPATH_COMMUNITY_USER_UPDATING_GET = "/community/user/updating/get";
    public static final String APIPATH_COMMUNITY_USER_CONTENT_GET = "/community/user/content/get";
    public static final String APIPATH_COMMUNITY_RECOMMEND_USER_GET = "/community/recommend/user/get";
    public static final String APIPATH_COMMUNITY_USER_FOLLOWING_GET = "/community/user/following/get";
    public static final String APIPATH_COMMUNITY_USER_FANS_GET = "/community/user/fans/get";
    public static final String APIPATH_COMMUNITY_USER_FOLLOW = "/community/user/follow";
    public static final String APIPATH_COMMUNITY_USER_POST_GET = "/community/user/post/get";
    public static final String APIPATH_COMMUNITY_NOTIFICATION_REMOVE = "/community/notification/remove";
    public static final String APIPATH_COMMUNITY_NOTIFICATION_GET = "/community/notification/get";
    public static final String APIPATH_COMMUNITY_NOTIFICATION_GROUP_GET = "/community/notification/group/get";
    /**
     * The name mentions posts, but the path is "/community/category/list/get" and has no post
     * segment, so go by the string, not the name.
     */
    public static final String APIPATH_COMMUNITY_CATEGORY_LIST_FOR_POST = "/community/category/list/get";
    /**
     * Unlike its neighbours, this path puts the verb before the noun ("/apply/expert"), so it
     * cannot be built from the constant name by the usual pattern.
     */
    public static final String APIPATH_COMMUNITY_EXPERT_APPLY = "/community/apply/expert";
    public static final String APIPATH_COMMUNITY_DEFAULT_EXPERT_LIST_GET = "/community/default/expert/list/get";
    public static final String APIPATH_COMMUNITY_USER_TRACK_GET = "/community/user/track/get";
    /**
     * The "/opt/" paths mirror ordinary post, comment and reply paths with an extra segment. For
     * example, "/community/reply/delete" becomes "/community/opt/reply/delete".
     */
    public static final String APIPATH_COMMUNITY_OPT_POST_DELETE = "/community/opt/post/delete";
    public static final String APIPATH_COMMUNITY_OPT_POST_LIST_GET = "/community/opt/post/list/get";
    public static final String APIPATH_COMMUNITY_OPT_COMMENT_DELETE = "/community/opt/comment/delete";
    public static final String APIPATH_COMMUNITY_OPT_USER_IDENTITY_LIST_GET = "/community/opt/user/identity/list/get";
    public static final String APIPATH_COMMUNITY_OPT_REPLY_DELETE = "/community/opt/reply/delete";
    public static final String APIPATH_COMMUNITY_BRAND_USER_INFO_GET = "/community/brand/user/info/get";
    public static final String APIPATH_COMMUNITY_BRAND_USER_CATEGORY_ITEM_LIST_GET = "/community/brand/user/category/item/list/get";
    public static final String APIPATH_COMMUNITY_OPT_POST_LIST_UPDATE = "/community/opt/post/list/update";
    /**
     * Mirrors the post detail path with "/internal" inserted: "/community/post/detail/get" becomes
     * "/community/internal/post/detail/get".
     */
    public static final String APIPATH_COMMUNITY_INTERNAL_POST_DETAIL_GET = "/community/internal/post/detail/get";

    /**
     * Comments and replies carry the same value of 4 while a like carries 1, so one comment is
     * worth as much as four likes under these values.
     */
    public static final int COMMENT_SCORE_VALUE = 4; // 写评论每条的评分枚举值(更新用户积分)
    public static final int REPLY_SCORE_VALUE = 4; // 写回复每条的评分枚举值(更新用户积分)
    public static final int LIKE_SCORE_VALUE = 1; //点赞后的评分枚举值

    /**
     * Expert type ids are ranges, not single codes: 0 for user applications, 1 to 200 inclusive
     * for admin-managed experts, 201 for brand users, 2000 to 9999 for default experts, and 10000
     * upward for custom ones. For example, 150 falls in the admin range and 5000 in the default
     * range. No constant here covers 202 to 1999.
     */
    public static final long EXPERT_USER_APPLY = 0; //用户申请的专家(接口返回专家列表不包括)
    public static final long EXPERT_ADMIN = 1; //二唯专家.   [EXPERT_ADMIN-EXPERT_ADMIN_END]之内为二唯自己管理的专家
    public static final long EXPERT_ADMIN_END = 200;
    public static final long EXPERT_BRAND = 201; //品牌用户
    public static final long EXPERT_DEFAULT_START = 2000;
    public static final long EXPERT_DEFAULT_END = 9999;
    public static final long EXPERT_CUSTOMED_START = 10000; //10000以上为用户自定义的专家

    /**
     * Numbering starts at 1, so 0 is not a defined search type.
     */
    public static final class SearchType {
        public static final int USER = 1;
        public static final int POST = 2;
    }

    /**
     * The update-type groups below each restart at 0, so the same number means different things
     * per group. REPLY is 3 in PostUpdateType but 0 in CommentUpdateType, and VISIT is 4 for users
     * but 2 for posts.
     */
    public static final class UserUpdateType {
        public static final int POST = 0;
        public static final int COLLECT = 1;
        public static final int FOLLOW = 2;
        public static final int FANS = 3;
        public static final int VISIT = 4;
    }

    public static final class PostUpdateType {
        public static final int COMMENT = 0;
        public static final int LIKE = 1;
        public static final int VISIT = 2;
        public static final int REPLY = 3;
    }

    public static final class CommentUpdateType {
        public static final int REPLY = 0;
        public static final int LIKE = 1;
    }

    public static final class SolrUserUpdateType {
        public static final int ADD = 0;
        public static final int DELETE = 1;
        public static final int UPDATE = 2;
    }

    /**
     * This group counts from 0 while AutoPostStatus below counts from 1, so equal numbers mark
     * different stages: 1 is DOING here but AUTO_POST_READY for posts.
     */
    public static final class AutoCommentStatus {
        public static final int PREPARE = 0;
        public static final int DOING = 1;
        public static final int PAUSE = 2;
        public static final int FINISH = 3;
    }

    public static final class AutoPostStatus {
        public static final int AUTO_POST_READY = 1;//准备
        public static final int AUTO_POST_START = 2;//正常发布
        public static final int AUTO_POST_PAUSE = 3;//暂停
        public static final int AUTO_POST_FINISH = 4;//完成
    }

    /**
     * Uses the same 0, 1 and 2 numbering as NORMAL, AUDIT_WAIT and AUDIT_REJECT in Status.
     */
    public static final class ExpertApplyStatus {
        public static final int PASS = 0;
        public static final int AUDIT_WAIT = 1;
        public static final int AUDIT_REJECT = 2;
    }

    /**
     * Value 3 is not assigned and EXPIRED is 4, so these statuses are not a contiguous 0 to 3
     * range.
     */
    public static final class PregnantPostStatus {
        public static final int TO_RECOMMEND = 0;//待处理
        public static final int RECOMMENDED = 1;//已推荐
        public static final int CANCEL_RECOMMEND = 2;//已取消推荐
        public static final int EXPIRED = 4;//已过期
    }

    /**
     * Polarity is the reverse of PostTagTop: here 0 is HOT and 1 is NOT, while there 0 is NOT and
     * 1 is TOP. A check for zero therefore means opposite things in the two groups.
     */
    public static final class PostHot {
        public static final int HOT = 0;
        public static final int NOT = 1;
    }

    public static final class PostTagStatus {
        public static final int NORMAL = 0;//正常
        public static final int STOP = 1;//停用
        public static final int EXPIRE = 2;//已过期
    }

    public static final class PostTagTop {
        public static final int NOT = 0;//非置顶
        public static final int TOP = 1;//置顶
    }

    /**
     * The values are distinct bits (NORMAL 1, POSTFEED 2, TAGLIST 4), so positions can be combined
     * with bitwise OR and tested with AND. For example, 6 is TAGLIST | POSTFEED: 6 & POSTFEED is
     * non-zero, while 6 & NORMAL is 0. Declaration order is not numeric order.
     */
    public static final class PostTagPosition {
        public static final int NORMAL = 1;//普通
        public static final int TAGLIST = 1<<2;//标签列表tab
        public static final int POSTFEED = 1<<1;//发现流
    }

    /**
     * Codes run from 0 to 4 with no gaps; TEXT_AND_PICTURE is 3, between VEDIO and USER.
     */
    public static final class PostTagAttachItemType {
        public static final int TEXT = 0; //text
        public static final int BANNER = 1; //banner
        public static final int VEDIO = 2; //vedio
        public static final int TEXT_AND_PICTURE = 3;
        public static final int USER = 4; //user
    }

    public static final class PostTagThumbType {
        public static final int NONE = 0;//普通
        public static final int HOT = 1;//hot
    }

    public static final class PostMarkStatus {
        public static final int NORMAL = 0;//无问题
        public static final int DELETE = 1;//编号规则不对
    }

    /**
     * Agrees with UserInfoCategoryType on POST 0, POST_TAG 1, ANSWER 2, EVENT 4 and H5 6. It
     * differs at 3 (USER versus HOME) and at 5 (TRIAL versus ARTICLE).
     */
    public static final class PostTagCategory {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;  //问答数据
        public static final int USER = 3;  //用户数据
        public static final int EVENT = 4;  //活动数据
        public static final int TRIAL = 5;  //试用数据
        public static final int H5 = 6;  //H5数据
    }

    public static final class UserInfoCategoryType {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;
        public static final int HOME = 3;
        public static final int EVENT = 4;
        public static final int ARTICLE = 5;
        public static final int H5 = 6;
    }

    /**
     * These are longs starting at 1, so POST is 1 here but 0 in UserInfoCategoryType. ANSWER is 2
     * in both.
     */
    public static class UserInfoCategory {
        public static final long POST = 1;
        public static final long ANSWER = 2;
    }

    public static final class UserInternalType {
        public static final int AD = 0;
    }

    public static final class UserTrackType {
        /**
         * Numbering starts at 1, so 0 is not a track type.
         */
        public static final int LIKE = 1; //点赞
        public static final int CONTENT = 2; //内容
    }

    /**
     * Reserved ids fall into three bands: 1 to 3, 100 to 101, and 2000 upward; 2009, for example,
     * is PREGNANT. Numbers between the bands are not reserved by this group.
     */
    public static class ReservedCategory {
        public static final long FOLLOW = 1;//关注
        public static final long HOT = 2;//热门
        public static final long POST_TAG = 3;//新建话题
        public static final long SAME_AGE = 100;//同龄
        public static final long SAME_LOCATION = 101;//同城市
        public static final long OTHER = 2000;//兜底
        public static final long PARENTING = 2001;//育儿大咖
        public static final long PREGNANT = 2009;//孕期知识
    }



    /**
     * Codes run from 1 to 8 without gaps, so 0 is not a cell type.
     */
    public static class CellItemType {
        public static final int POST = 1;
        public static final int ADBANNER = 2;
        public static final int RECOMMEND_USERS = 3;
        public static final int FRESH_POSTS = 4;
        public static final int AD_FLOW = 5;
        public static final int POST_TAG = 6;
        public static final int QUESTION = 7;
        public static final int ANSWER = 8;
    }

    /**
     * FORCE_VIDEO, FORCE_BANNER_VIDEO and FORCE_BANNER_PICTURE (6 to 8) are codes separate from
     * VIDEO (4) and PICTURE (1), so a test for plain VIDEO does not match the forced variants.
     */
    public static class PostDataType {
        public static final int TEXT = 0;  //文本
        public static final int PICTURE = 1;   //图片
        public static final int WEB = 2;   //链接
        public static final int TAG = 3;    //标签
        public static final int VIDEO = 4;  //视频
        public static final int POST_TAG = 5;
        public static final int FORCE_VIDEO = 6;
        public static final int FORCE_BANNER_VIDEO = 7;  //强制视频内容
        public static final int FORCE_BANNER_PICTURE = 8;   //强制图片内容

    }

    /**
     * The two codes equal TEXT and PICTURE in PostDataType.
     */
    public static class CommentDataType {
        public static final int TEXT = 0;  //文本
        public static final int PICTURE = 1;   //图片
    }

    /**
     * Codes 7 to 9 are unassigned, and CONTENT_TS and WAITING_SYSTEM_AUDIT sit at 10 and 11, so a
     * range test such as status <= 6 leaves those two out.
     */
    public static class Status {
        public static final int NORMAL = 0;  //正常
        public static final int AUDIT_WAIT = 1;   //等待审核
        public static final int AUDIT_REJECT = 2;   //审核被拒绝
        public static final int USER_DELETED = 3;    //用户删除
        public static final int AUDIT_DELETED = 4;    //审核删除
        public static final int HOST_DELETED = 5;    //因为post的删除导致的评论和回复
        public static final int SENSITIVE = 6;    //敏感内容
        public static final int CONTENT_TS = 10;    //舌尖内容
        public static final int WAITING_SYSTEM_AUDIT = 11;    //等待系统审核中
    }

    /**
     * Error codes occupy the block 16001 to 16024, with 16019 unassigned; 16017, for example, is
     * CONTENT_DIRTY.
     */
    public static class Error {
        public static final int POST_NOT_EXIST = 16001;    //post不存在
        public static final int ALREADY_FOLLOWED = 16002;    //已经follow过
        public static final int ALREADY_UNFOLLOWED = 16003;    //已经unfollow过
        public static final int CANNOT_FOLLOW_SELF = 16004;    //不能follow自己
        public static final int POST_ALREADY_LIKED = 16005;    //已经like了post
        public static final int POST_ALREADY_UNLIKED = 16006;    //已经unlike了post
        public static final int POST_ALREADY_COLLECTED = 16007;    //已经收藏了post
        public static final int POST_ALREADY_UNCOLLECTED = 16008;    //已经取消收藏了post
        public static final int COMMENT_NOT_EXIST = 16009;    //评论不存在
        public static final int COMMENT_ALREADY_LIKED = 16010;    //已经点赞了评论
        public static final int COMMENT_ALREADY_UNLIKED = 16011;    //已经取消点赞了评论
        public static final int REPLY_NOT_EXIST = 16012;    //回复不存在
        public static final int USER_NOT_EXIST = 16013;  //作者被删除
        public static final int EXPERT_NOT_EXIST = 16014;  //专家被删除
        public static final int POST_DELETED_BY_USER = 16015;    //post被作者删除
        public static final int EXPERT_NAME_ALREADY_EXIST = 16016;    //专家名字存在
        public static final int CONTENT_DIRTY = 16017;    //敏感词
        public static final int USER_TOO_FREQUENT = 16018;    //操作过于频繁
        public static final int USER_ACTION_FOBIDEN = 16020;    //用户被禁言或者封号
        public static final int USER_MUTED = 16021;    //用户被禁言
        public static final int TOO_LATE_TO_COMMENT = 16022;    //舌尖内容评论已经过了期限
        public static final int POST_TAG_NOT_EXIST = 16023; //标签不存在
        public static final int RECOMMEND_CATEGORY_POST_GET_FAILED = 16024;

    }

    /**
     * FOLLOW_EACH_OTHER is its own value, not FOLLOWED plus a flag, so a test for FOLLOWED alone
     * (== 1) does not match 2.
     */
    public static class UserRelation {
        public static final int NOT_FOLLOWED = 0;   //未follow
        public static final int FOLLOWED = 1;   //已follow
        public static final int FOLLOW_EACH_OTHER = 2;   //互相follow
    }

    public static class UserStatus {
        public static final int NORMAL = 0;   //正常
        public static final int SILENCE = 1;   //禁言
        public static final int FORBID = 2;   //封号
    }

    /**
     * Numbered from 300 rather than from 0.
     */
    public static class PromotionStyle {
        public static final int ALPHA = 300;
        public static final int BETA = 301;
        public static final int GAMMA = 302;
    }

    public static class FollowTodoTaskStatus {
        public static final int ADD = 0;   //添加
        public static final int DELETE = 1;   //删除
        public static final int RUN = 2;   //正在跑
    }

    /**
     * Holds the same numbers as UserInfoCategoryType for POST, POST_TAG, ANSWER, EVENT and
     * ARTICLE, but defines nothing for 3 or 6, so HOME and H5 have no entry here.
     */
    public static final class UserInfoCateforyHomeType {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;
        public static final int EVENT = 4;
        public static final int ARTICLE = 5;
    }

    public static class WeMediaLevel {
        public static final int LEVEL0 = 0;   //团队认证
        public static final int LEVEL1 = 1;   //专家
        public static final int LEVEL2 = 2;   //意见领袖
    }

    /**
     * For news, knowledge, food, recipe, recipe plan and material, the reply code is the comment
     * code plus 10 (news 31 to 41, material 36 to 46). Community (1, 2), library (3, 4) and idea
     * (51, 52) pair adjacent numbers instead, so no single formula maps every comment source to
     * its reply source.
     */
    public static final class CheckCommentSource {
        public static final int COMMUNITY_COMMENT = 1;
        public static final int COMMUNITY_REPLY = 2;

        public static final int LIBRARY_COMMENT = 3;
        public static final int LIBRARY_REPLY = 4;

        public static final int KNOWLEDGE_COMMENT = 32;
        public static final int KNOWLEDGE_REPLY = 42;

        public static final int RECIPE_COMMENT = 34;
        public static final int RECIPE_REPLY = 44;

        public static final int RECIPE_PLAN_COMMENT = 35;
        public static final int RECIPE_PLAN_REPLY = 45;

        public static final int MATERIAL_COMMENT = 36;
        public static final int MATERIAL_REPLY = 46;

        public static final int NEWS_COMMENT = 31;
        public static final int NEWS_REPLY = 41;

        public static final int IDEA_COMMENT = 51;
        public static final int IDEA_REPLY = 52;

        public static final int FOOD_COMMENT = 33;
        public static final int FOOD_REPLY = 43;
    }

    public static final class NotiGroupType {
        public static final int LIKE = 0;  //点赞
        public static final int FOLLOW = 1;  //新增粉丝
        public static final int CONTENT = 2;  //评论和回复
    }


}
