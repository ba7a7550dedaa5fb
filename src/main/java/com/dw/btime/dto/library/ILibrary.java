/*
 * Collects the library feature's shared constants in one class that has only static members:
 * request path strings, content-type and search-type codes, status values, source tags, error
 * codes and a few size limits. Nested static classes group smaller code sets, such as like status,
 * hot-key origin, audio play mode and plan and recipe codes, under their own names. No value here
 * is computed or validated. Code compares the ints and strings it stores or sends against these,
 * so changing a number or path changes what every such comparison matches. Every field is a final
 * constant except maxLikeNum.
 */
package com.dw.btime.dto.library;

public class ILibrary {
    /**
     * Paths starting with /library/ all deal with comments and replies. The rest start with /lib/,
     * and the /lib/opt/ ones also act on comments, complaints and user blocking.
     */
    public final static String APIPATH_LIBRARY_COMMENT_LIST_GET = "/library/comment/list/get";
    public final static String APIPATH_LIBRARY_COMMENT_ADD = "/library/comment/add";
    public final static String APIPATH_LIBRARY_COMMENT_LIKE = "/library/comment/like";
    public final static String APIPATH_LIBRARY_COMMENT_CONTENT = "/library/comment/content/get";
    public final static String APIPATH_LIBRARY_COMMENT_COMPLAIN = "/library/comment/complain";
    public final static String APIPATH_LIBRARY_COMMENT_DELETE = "/library/comment/delete";
    public final static String APIPATH_LIBRARY_COMMENT_GET_BY_ID = "/library/comment/get/by/id";
    public final static String APIPATH_LIBRARY_REPLY_LIST_GET = "/library/reply/list/get";
    public final static String APIPATH_LIBRARY_REPLY_ADD = "/library/reply/add";
    public final static String APIPATH_LIBRARY_REPLY_DELETE = "/library/reply/delete";
    public final static String APIPATH_LIBRARY_HOT_COMMENT_LIST_GET = "/library/hot/comment/list/get";

    public final static String APIPATH_LIB_ALBUM_RECOMMEND_LIST_GET = "/lib/album/recommend/list/get";
    public final static String APIPATH_LIB_ALBUM_GET_BY_ID = "/lib/album/get/by/id";
    public final static String APIPATH_LIB_ALBUM_TOPLIST_GET = "/lib/album/toplist/get";
    public final static String APIPATH_LIB_AUDIO_NEXT_GET = "/lib/audio/next/get";
    public final static String APIPATH_LIB_AUDIO_GET_BY_ID = "/lib/audio/get/by/id";
    public final static String APIPATH_LIB_AUDIO_GET = "/lib/audio/get";
    public final static String APIPATH_LIB_AUDIO_LRC_GET_BY_ID = "/lib/audio/lrc/get/by/id";
    public final static String APIPATH_LIB_FM_GET_BY_ID = "/lib/fm/get/by/id";
    public final static String APIPATH_LIB_PLAYLIST_GET_BY_ID = "/lib/playlist/get/by/id";
    public final static String APIPATH_LIB_PLAYLISTS_GET = "/lib/playlists/get";
    public final static String APIPATH_LIB_WIKI_GET_BY_ID = "/lib/wiki/get/by/id";
    public final static String APIPATH_LIB_ITEM_PLAY = "/lib/item/play";
    public final static String APIPATH_LIB_ITEM_LIKE = "/lib/item/like";
    public final static String APIPATH_LIB_ITEM_UNLIKE = "/lib/item/unlike";
    public final static String APIPATH_LIB_ITEM_VISITED = "/lib/item/visited";
    /**
     * A path differs with any changed character, so catagery in these strings and category in
     * APIPATH_LIB_FOOD_GET_BY_CATEGORY are distinct, and editing either spelling changes the path
     * that is requested.
     */
    public final static String APIPATH_LIB_RECOMMEND_ALBUM_GET_BY_CATAGERY = "/lib/recommend/albums/get/by/catagery";
    public final static String APIPATH_LIB_WIKI_GET_BY_CATAGERY = "/lib/wiki/get/by/catagery";
    public final static String APIPATH_LIB_CATEGERY_ITEMS_GET = "/lib/catagery/items/get";
    public final static String APIPATH_LIB_ALBUMS_GET_BY_CATAGERY = "/lib/albums/get/by/catagery";
    public final static String APIPATH_LIB_ARTICLE_GET_BY_ID = "/lib/article/get/by/id";
    public final static String APIPATH_LIB_ARTICLES_GET_BY_CATAGERY = "/lib/articles/get/by/catagery";
    public static final String APIPATH_LIB_NOTIFICATION_GET = "/lib/notification/get";
    public static final String APIPATH_LIB_NOTIFICATION_GROUP_GET = "/lib/notification/group/get";
    public static final String APIPATH_LIB_OPERATOR_COMMENT_IGNORE = "/lib/opt/comment/ignore";

    public static final String APIPATH_LIB_ITEM_REPORT_FILE_NOTEXIT = "/lib/item/report/file/notexit";
    public final static String APIPATH_LIB_RECIPE_GET_BY_ID = "/lib/recipe/get/by/id";
    public final static String APIPATH_LIB_RECIPE_GET_BY_GID = "/lib/recipe/get/by/gid";
    public final static String APIPATH_LIB_RECIPES_GET_BY_CATAGERY = "/lib/recipes/get/by/catagery";
    public final static String APIPATH_LIB_FOOD_GET_BY_ID = "/lib/food/get/by/id";
    public final static String APIPATH_LIB_FOOD_GET_BY_CATEGORY = "/lib/food/get/by/category";
    public final static String APIPATH_LIB_RECOMMEND_RECIPE_GET = "/lib/recommend/recipe/get";
    public final static String APIPATH_LIB_LIBRARY_SEARCH_CONTENT_GET = "/lib/library/search/content/get";
    public final static String APIPATH_LIB_RECIPE_PLAN_LIKED_GET = "/lib/recipe/plan/liked/get";
    public final static String APIPATH_LIB_RECIPE_PLAN_GET_BY_ID = "/lib/recommend/recipe/plan/get/by/id";
    public final static String APIPATH_LIB_RECIPE_MATERIAL_GET_BY_ID = "/lib/recommend/recipe/material/get/by/id";
    public final static String APIPATH_LIB_RECIPE_GROUP_GET = "/lib/recipe/group/get";
    public final static String APIPATH_LIB_RECIPE_HOMEPAGE_GET = "/lib/recipe/homepage/get";

    public static final String APIPATH_LIKED_ARTICLE_ITEM_GET = "/lib/liked/article/item/get";
    public static final String APIPATH_LIKED_AUDIO_ITEM_GET = "/lib/liked/audio/item/get";
    public static final String APIPATH_LIKED_ALBUM_ITEM_GET = "/lib/liked/album/item/get";
    public static final String APIPATH_LIKED_RECIPE_ITEM_GET = "/lib/liked/recipe/item/get";
    public static final String APIPATH_LIKED_FOOD_ITEM_GET = "/lib/liked/food/item/get";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_DELETE = "/lib/opt/library/comment/delete";
    public static final String APIPATH_LIB_OPT_LIBRARY_REPLY_DELETE = "/lib/opt/library/reply/delete";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_LIST_GET = "/lib/opt/library/comment/list/get";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_SET_HOT = "/lib/opt/library/comment/set/hot";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_COMPLAIN_IGNORE = "/lib/opt/library/comment/complain/ignore";
    public static final String APIPATH_LIB_OPT_BLACK_USER_ADD = "/lib/opt/black/user/add";
    public static final String APIPATH_LIB_SEARCH_HOT_KEYS = "/lib/search/hot/keys";
    public static final String APIPATH_LIB_ITEMS_SEARCH = "/lib/items/search";
    public static final String APIPATH_LIB_ITEMS_GROUP_SEARCH = "/lib/items/group/search";
    /**
     * The v2 search and hot-key paths sit beside the unversioned ones rather than replacing them,
     * so each caller picks a version by the constant it uses.
     */
    public static final String APIPATH_LIB_ITEMS_SEARCH_V2 = "/lib/items/search/v2";
    public static final String APIPATH_LIB_ITEMS_GROUP_SEARCH_V2 = "/lib/items/group/search/v2";
    public static final String APIPATH_LIB_SEARCH_HOT_KEYS_V2 = "/lib/search/hot/keys/v2";

    /**
     * Album status codes start at 1; no album status is named for 0 in this pair.
     */
    public final static int ALBUM_STATUS_DELETED = 1;
    public final static int ALBUM_STATUS_DISABLED = 2;

    public final static int CONTENT_COUNT_TOPLIST = 10;

    /**
     * Both suffixes begin with a dot, so appending one to a type name t yields t + ".OUTER" or t +
     * ".INNER" with no separator to add.
     */
    public final static String CONTENT_TYPE_OUTER_SUFFIX = ".OUTER";
    public final static String CONTENT_TYPE_INNER_SUFFIX = ".INNER";

    public final static int CATEGORIES_ROOT = 0;
    public final static int CATEGORIES_AUDIO_HOME = 1000000;
    public final static int CATEGORIES_ARTICLE_PARENTING = 1100000;

    /**
     * Content-type codes are spread through this class rather than kept together. Besides the id
     * value -1, the ones defined here use 0, 1 to 20, 29 to 31, 100, 101, 200, 10000, 20000 and
     * 20001, so check every CONTENT_TYPE_ field before choosing a new number.
     */
    public static final int CONTENT_TYPE_ARTICLE = 0;//文章
    public static final int CONTENT_TYPE_RECIPE = 2;//食谱
    public static final int CONTENT_TYPE_FILE = 4;
    public static final int CONTENT_TYPE_AD_BANNER = 100;
    public static final int CONTENT_TYPE_FORUM_TOPIC=100;
    public static final int CONTENT_TYPE_EVENT_DETAIL=20000;
    public static final int CONTENT_TYPE_H5=20001;
    public static final int CONTENT_TYPE_FORUM_GROUP=101;
    public static final int CONTENT_TYPE_ITEM_TRAIL = 9; //体感圈

    public static final int CONTENT_SHOWTAG_NONE = 0;
    public static final int CONTENT_SHOWTAG_NEW = 1;
    public static final int CONTENT_SHOWTAG_HOT = 2;

    /**
     * Search content codes use their own range of 1001 to 1005, apart from both the CONTENT_TYPE_
     * codes and the bit-valued SEARCH_TYPE_ codes, so a value from one set does not carry its
     * meaning into code that reads another.
     */
    public static final int SEARCH_CONTENT_TYPE_NEWS = 1001;
    public static final int SEARCH_CONTENT_TYPE_ARTICLE = 1002;
    public static final int SEARCH_CONTENT_TYPE_RECIPE = 1003;
    public static final int SEARCH_CONTENT_TYPE_ALBUM =1004;
    public static final int SEARCH_CONTENT_TYPE_FOOD = 1005;


    /**
     * Piece types 0, 1 and 2 line up by number with ContentDataType TEXT, PICTURE and WEB further
     * down.
     */
    public final static int COMMENT_PIECE_TYPE_TEXT = 0;
    public final static int COMMENT_PIECE_TYPE_PHOTO = 1;
    public final static int COMMENT_PIEC_TYPE_WEBVIEW = 2;

    /**
     * Source tags are short strings, mostly lowercase. The recipe plan and material tags use mixed
     * case, and LIBRARY_SRC_LIKE is the only one that starts with an underscore.
     */
    public static final String LIBRARY_SRC_IM = "im";
    public static final String LIBRARY_SRC_NEWS = "news";
    public static final String LIBRARY_SRC_RECIPE_PLAN="recipeP";
    public static final String LIBRARY_SRC_RECIPE_MATERIAL="recipeM";
    public static final String LIBRARY_SRC_UNKNOWN = "unknown";
    public static final String LIBRARY_SRC_COMMUNITY = "community";
    public static final String LIBRARY_SRC_ASSIST = "assist";
    public static final String LIBRARY_SRC_SEARCH  = "search";
    public static final String LIBRARY_SRC_AD = "ad";
    public static final String LIBRARY_SRC_PGNT = "pgnt";
    public static final String LIBRARY_SRC_NUTRITIONAL_ADVICE = "pnut";
    public static final String LIBRARY_SRC_DAILY_NEWS = "pnews";
    public static final String LIBRARY_SRC_MESSAGE = "message";
    public static final String LIBRARY_SRC_LIB = "lib";
    public static final String LIBRARY_SRC_LIKE = "_like";
    public static final String LIBRARY_SRC_TASK_ITEM = "ptask";

    /**
     * Here 0 means visible and 1 means created. Several other groups in this class reuse 0 and 1
     * with other meanings, so a status int only has meaning together with the group its field
     * uses.
     */
    public static final int STATUS_CREATED = 1;
    public static  final int STATUS_VISIBLE = 0;

    /**
     * Unlike every other field in this class, it is neither final nor primitive. It is one shared
     * Integer, so assigning it anywhere changes the limit seen by all code using this class, and
     * if it is set to null, unboxing it into an int throws NullPointerException.
     */
    public static Integer maxLikeNum=500;

    public static final int HOT_COMMENT_MAX_NUM_FOR_WEBCLIENT = 3;

    /**
     * Library error codes fill 12001 to 12031 with no gaps and no repeats, though they are not
     * declared in numeric order; the next free code is 12032.
     */
    public static final int ERR_TEXT_REQUIRED = 12004;
    public static final int ERR_ITEM_COMMENT_NOT_EXISTED = 12003;
    public static final int ERR_IS_NOT_LIKED = 12002;
    public static final int ERR_ALREADY_IS_LIKED = 12001;
    public static final int ERR_ITEM_NOT_EXIST = 12005;
    public static final int ERR_USER_IS_BLACKED = 12006;
    public static final int ERR_ITEM_COMMENT_NOT_SHOW = 12007;
    public static final int ERR_LIBRARY_COMMENT_ALREADY_LIKED = 12008;
    public static final int ERR_LIBRARY_COMMENT_ALREADY_UNLIKED = 12009;
    public static final int ERR_LIBRARY_REPLY_NOT_EXISTED = 12010;

    public static final int ERR_RECIPE_DATA_NOT_EXISTED = 12011;
    public static final int ERR_RECIPE_DATA_CAEATE_FAILED = 12012;
    public static final int ERR_RECIPE_CREATE_FAILED = 12013;
    public static final int ERR_RECIPE_NOT_EXISTED = 12014;
    public static final int ERR_ARTICLE_NOT_EXISTED = 12015;

    public static final int ERR_PLAN_ITEM_COUNT_NOT_SAME = 12016;
    public static final int ERR_PLAN_ITEM_NOT_EXIST = 12017;
    public static final int ERR_PLAN_NOT_EXIST = 12018;
    public static final int ERR_PLAN_ITEM_CREATE_FAILED = 12019;
    public static final int ERR_PLAN_IS_PUBLISHING = 12020;
    public static final int ERR_PLAN_ITEM_COUNT_TOO_LESS_TO_PUBLISH = 12021;
    public static final int ERR_PLAN_PUBLISH_TIME_INVALID = 12022;
    public static final int ERR_PLAN_DELETE_FAILED = 12023;
    public static final int ERR_CONVERT_PLAN_INTO_NEWS_FAILED = 12024;

    public static final int ERR_RECIPE_GROUP_NOT_EXISTS = 12025;
    public static final int ERR_RECIPE_MATERIAL_NOT_EXISTS = 12026;

    public static final int ERR_RECIPE_NUTRIENT_PLAN_NOT_EXISTS = 12027;
    public static final int ERR_RECIPE_NUTRIENT_PLAN_ALREADY_LIKED = 12028;
    public static final int ERR_RECIPE_NUTRIENT_PLAN_ALREADY_DISLIKED = 12029;
    public static final int ERR_RECIPE_GROUP_DUPLICATE_ORDER = 12030;
    public static final int ERR_NEWS_PLAN_TOO_LATE = 12031;

    //LibraryItemCategory.appType
    public final static int LIBRARY_ITEM_CATEGORY_APPTYPE_APP = 0;
    public final static int LIBRARY_ITEM_CATEGORY_APPTYPE_WEB = 1;

    /**
     * WAITING_SYSTEM_AUDIT is 11, well above the 0 to 6 range that the other status values in this
     * block use.
     */
    public final static int WAITING_SYSTEM_AUDIT = 11;
    public final static int STATUS_DEPLOYING = 2;
    public final static int STATUS_DROP = 3;
    public final static int STATUS_USER_DELETED = 3;
    public final static int STATUS_NORMAL = 0;
    public final static int STATUS_HOST_DELETED = 5;

    public final static int STATUS_DRAFT = 4;
    public final static int STATUS_DISABLE = 5;

    public final static int STATUS_SENSITIVE = 6;

    //选题审核
    public final static int STATUS_AUDIT_WAIT = 1;
    /**
     * Audit states use 1, 2 and 4; no audit state is named for 0 or 3 in this group.
     */
    public final static int STATUS_AUDIT_REJECT = 2;
    public final static int STATUS_AUDIT_DELETED = 4;

    public static final int HOT_COMMENT_OPT_SCORE = 1000;

    /**
     * Audio-related content types take 1, 5 and 12 to 15. FM_NORMAL sits far apart at 10000.
     */
    public static final int CONTENT_TYPE_AUDIOALBUM = 5; //库音频专辑
    public static final int CONTENT_TYPE_AUIDO = 1; //库音频
    public static final int CONTENT_TYPE_FM_NORMAL = 10000;
    public static final int CONTENT_TYPE_TOPLIST = 14; //排行榜
    public static final int CONTENT_TYPE_PLAYLIST = 13; //歌单
    public static final int CONTENT_TYPE_FM = 12; //FM
    public static final int CONTENT_TYPE_AUDIOLIKE = 15; //我喜欢的音乐
    /**
     * Unlike its neighbours, this is an id and not a type code, and it is the only negative value
     * in the class.
     */
    public static final int CONTENT_TYPE_AUDIOLIKE_ID = -1; //我喜欢的音乐ID

    public static final int CONTENT_TYPE_FOOD = 8; //食物库中食物
    public static final int CONTENT_TYPE_RECIPE_PLAN = 16; //微运营食谱
    public static final int CONTENT_TYPE_RECIPE_MATERIAL = 17; //微运营食谱素材
    public static final int CONTENT_TYPE_COURSE=18;
    public static final int CONTENT_TYPE_COURSE_CHAPTER=19;
    public static final int CONTENT_TYPE_WIKI = 6;
    public static final int CONTENT_TYPE_SEEDING = 11;
    public static final int CONTENT_TYPE_SALE = 7;
    public static final int CONTENT_TYPE_SALE_TOPIC = 10;
    public static final int CONTENT_TYPE_VIDEO = 3;

    public static final int CONTENT_TYPE_NEWS = 29;
    public static final int CONTENT_TYPE_PT_KEYPOINT = 30;
    public static final int CONTENT_TYPE_IDEA = 31;

    /**
     * Search types are single bits (1, 2, 4, 8, 0x10 to 0x80, 256, 1024 and 2048), so several fit
     * in one int mask. For example, SEARCH_TYPE_ARTICLE | SEARCH_TYPE_RECIPE is 1 | 4 = 5, and (5
     * & SEARCH_TYPE_VIDEO) is 0, meaning video is not in that mask. A new type needs an unused
     * bit, such as 512.
     */
    public static final int SEARCH_TYPE_ARTICLE = 1;
    public static final int SEARCH_TYPE_AUIDO =  2;
    public static final int SEARCH_TYPE_RECIPE = 4;
    public static final int SEARCH_TYPE_AUDIOALBUM = 0x10;
    public static final int SEARCH_TYPE_VIDEO  =  8;
    public static final int SEARCH_TYPE_FOOD = 0x20;
    public static final int SEARCH_TYPE_NEWS = 0x40;
    public static final int SEARCH_TYPE_PT_KEYPOINT = 0x80;
    public static final int SEARCH_TYPE_TOPIC = 1024;
    public static final int SEARCH_TYPE_FAVNEWS = 2048;
    /**
     * 想法type
     */
    public static final int SEARCH_TYPE_IDEA = 256;

    /**
     * Here TRUE is 0 and FALSE is 1, the reverse of the common 1-for-true mapping, so converting a
     * boolean with b ? 1 : 0 yields the opposite code.
     */
    public static final class LikeStatus {
        public static final int TRUE = 0;
        public static final int FALSE = 1;
    }

    /**
     * A normal hot key is 0 and a deleted one is 1, so an int field left at its default of 0 reads
     * as normal.
     */
    public static class HotKeyStatus {
        public static final int HOT_KEY_STATUS_NORMAL = 0;
        public static final int HOT_KEY_STATUS_DELETED = 1;
    }

    public static class HotKeyFrom {
        public static final int HOT_KEY_FROM_OPT = 0;
        public static final int HOT_KEY_FROM_AD = 1;
        public static final int HOT_KEY_FROM_SERVER = 2;
    }

    /**
     * Hot-key types run from 0 to 6 without gaps. They are plain ints whose numbers overlap
     * HotKeyFrom and HotKeyStatus, so only the field they are stored in tells them apart.
     */
    public static final int HOT_KEY_TYPE_COMMON = 0;
    public static final int HOT_KEY_TYPE_FORUM = 1;
    public static final int HOT_KEY_TYPE_ARTICLE = 2;
    public static final int HOT_KEY_TYPE_RECIPE = 3;
    public static final int HOT_KEY_TYPE_SALE = 4;
    public static final int HOT_KEY_TYPE_FOOD = 5;
    public static final int HOT_KEY_TYPE_IDEA = 6;

    /**
     * RANDOM is 0, so an int play-mode field left at its default reads as random.
     */
    public static final class AudioPlayMode {
        public static final int RANDOM = 0;
        public static final int SEQUENCE = 1;
        public static final int SINGLE = 2;
    }

    /**
     * These codes run from 10000 to 10002, above the content-type codes of 0 to 200, but TOPLIST
     * shares 10000 with CONTENT_TYPE_FM_NORMAL, so a bare 10000 does not show which set it came
     * from.
     */
    public static final class AudioRecommendItem {
        public static final int TOPLIST = 10000;
        public static final int FM = 10001;
        public static final int LIKE = 10002;
    }

    // LibraryItem.type
    public static final int CONTENT_TYPE_MULTITYPE_HOTKEY = 200;//多类型热搜

    /**
     * Plan id bounds are longs. PLAN_ITEM_INIT_ID equals VIEWER_MAX_PLAN_ID at 1000000, which is
     * 100 times PLAN_INIT_ID at 10000.
     */
    public static final long VIEWER_MAX_PLAN_ID = 1000000;
    public static final long PLAN_INIT_ID = 10000;
    public static final long PLAN_ITEM_INIT_ID = 1000000;

    public static final int CONTENT_TYPE_MAIMAI_YP_MODEL = 20;

    /**
     * Periods are numbered from 1, so 0, the default of an unset int, matches no period. EatType
     * below follows the same 1-to-3 scheme.
     */
    public static class Period {
        public static final int Pregnancy = 1;
        public static final int Confinement = 2;
        public static final int Lactation = 3;
    }
    public static class EatType {
        public static final int Fobid = 1;
        public static final int Less = 2;
        public static final int Available = 3;
    }
    public static class ContentDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int WEB = 2;
    }

    public static class CommentUpdateType{
        public static final int REPLY = 0;
        public static final int LIKE = 1;
        public static final int SCORE = 2;
    }

    /**
     * Notification group types are 0 and 2; no group is named for 1.
     */
    public static final class NotiGroupType {
        public static final int LIKE = 0;
        public static final int CONTENT = 2;
    }

    /**
     * Normal is 0, the value an unset int complaint status already holds.
     */
    public static final class ComplainStatus{
        public static final int Normal = 0;
        public static final int Ignored = 1;
        public static final int CommentDeleted = 2;
    }

    public static final class OptStatusType{
        public static final int COMPLAINED = 1;
        public static final int SENSITIVE = 2;
    }

    public static final class AppendDataType {
        public static final int Association = 1;
        public static final int Ad = 2;
    }

    /**
     * The values are 0 BEFORE_PUSH, 1 AFTER_PUSH and 2 ON_PUSH, so their numeric order does not
     * follow the before-on-after order of the names; test them with == and not with ranges.
     */
    public static final class PlanStatus {
        public static final int BEFORE_PUSH = 0;
        public static final int AFTER_PUSH = 1;
        public static final int ON_PUSH = 2;
    }

    public static final class PlanItemStatus {
        public static final int NORMAL = 0;
        public static final int DROP = 1;
    }

    public static final class PlanOrderStatus {
        public static final int NORMAL = 0;
        public static final int TEST = 1;
    }

    /**
     * Relations run from 0 to 8 with OTHER last, and PlanTargetArea.NATIONWIDE takes 9, the next
     * number, although it is a separate class.
     */
    public static final class PlanTargetRelation {
        public static final int MOM = 0;
        public static final int DAD = 1;
        public static final int FEMALE_ELDER = 2;
        public static final int MALE_ELDER = 3;
        public static final int FEMALE_EQUAL = 4;
        public static final int MALE_EQUAL = 5;
        public static final int SISTER = 6;
        public static final int BROTHER = 7;
        public static final int OTHER = 8;
    }

    public static final class PlanTargetArea {
        public static final int NATIONWIDE = 9;
    }

    public static class RecipeMaterialData{
        public static final int TEXT=0;
        public static final int PICTURE=1;
    }

    public static class RecipeGroupType {
        public static final int STATE = 0;//状态
        public static final int FUNCTION = 1;//功用
        public static final int MATERIAL = 2;//材料
    }

    public static class RecipeMealType {
        public static final int BREAKFAST = 0;
        public static final int LUNCH = 1;
        public static final int DINNER = 2;
        public static final int TEATIME = 3;
    }

    /**
     * MONTH is 0, so an age unit left at the int default is read as months.
     */
    public static class RecipeBabyAgeUnitType {
        public static final int MONTH = 0;
        public static final int DAY = 1;
    }

    public static class RecommendItemType {
        public static final int ALBUM = 0;
        public static final int RECIPE = 1;
    }

    /**
     * ASSIST is 4 here, as in ArticlePosition and AudioFromType. PREGNANT, however, is 5 here and
     * 2 in ArticlePosition, AudioFromType and NutrientFromType, so a from-type number cannot be
     * copied between these classes unchanged.
     */
    public static class  RecipeFromType{
        public static final int PLAN=0;
        public static final int GROUP=1;
        public static final int ASSIST = 4;//预产期助手
        public static final int PREGNANT=5;//孕期课程

    }
    /**
     * Except for COMMON at 0, each position is one bit (1, 2, 4, 8 and 0x10), so positions can be
     * combined with OR: PREGNANT | DAILYNEWS is 2 | 16 = 18. COMMON has no bit, so it can only be
     * tested with == on a whole value and never with &.
     */
    public static class ArticlePosition{
        public static final int COMMON=0;
        public static final int OTHER=1;
        public static final int PREGNANT=2;//孕期课程
        public static final int ASSIST = 4;//预产期助手
        public static final int PLANITEM = 8;
        public static final int DAILYNEWS = 0x10;
    }
    public static class AudioFromType{
        public static final int PREGNANT=2;//孕期课程
        public static final int ASSIST = 4;//预产期助手
    }

    public static class NutrientFromType {
        public static final int PLAN=0;
        public static final int PREGNANT=2;
    }

    /**
     * Plan states run from 1 to 4, so 0 is not a named state.
     */
    public static class ItemCommentPlanStatus {
        public static final int wait = 1;//待上线
        public static final int begin = 2;//上线
        public static final int stop = 3;//下线
        public static final int end = 4;//已删除
    }

    public static class ItemCommentPlanType {
        public static final int article = 0;//文章
        public static final int trail = 10;//日记
    }

    /**
     * Here wait is 0 and done is 1, while ItemCommentPlanStatus.wait is 1, so the two wait
     * constants are not interchangeable.
     */
    public static class ItemCommentPlanContentStatus {
        public static final int wait = 0;//待上线
        public static final int done = 1;//上线
    }
}
