package com.dw.babytime.bturl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.babylist.AcceptInvite;
import com.dw.babytime.babylist.PgntWeightRecordActivity;
import com.dw.babytime.babylist.ToolsContainerActivity;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.goodidea.comment.CommentDetailActivity;
import com.dw.babytime.goodidea.comment.CommentListActivity;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.media.ImageSource;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.timeline.ActiListContainerActivity;
import com.dw.babytime.timeline.CommentActivity;
import com.dw.babytime.timeline.MainTabEntryActivity;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.webview.Help;
import com.dw.babytime.btmore.Feedback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds one parsed URL, with its fields set once in the constructor. The constants
 * below are the modes, parameter keys and module names that the routing compares against.
 */
public final class BTUrl {
    public static final String URL_PROTOCOL = "qbb6url";
    public static final String URL_MODE_MODULE = "module";
    public static final String URL_MODE_WEBVIEW = "webview";
    /**
     * Several of these modes are not handled by startIntent, such as share, closeweb, initShare
     * and pay. They are only recognised through the is* predicates further down, for callers to
     * act on.
     */
    public static final String URL_MODE_SHARE = "share";
    public static final String URL_MODE_CLOSEWEB = "closeweb";
    public static final String URL_MODE_PAY = "pay";
    public static final String URL_MODE_APPSTORE = "appstore";
    public static final String URL_MODE_OPEN_WEBVIEW = "openwebview";
    public static final String URL_MODE_SAVEIMG = "saveimg";
    public static final String URL_MODE_INIT_SHARE = "initShare";
    public static final String URL_MODE_INIT_FONT_SIZE = "initFontResize";
    public static final String URL_MODE_CLOSEOVERLAY = "closeoverlay";
    public static final String URL_MODE_BROWSE = "browse";
    public static final String URL_MODE_WEB_PAGE_INFO="webPageInfo";
    public static final String URL_MODE_LOGHUBLIST = "logHubList";
    public static final String URL_MODE_RN = "openRN";

    /**
     * The parameter keys below index mParams. Several constants share a value, so they read the
     * same map entry: URL_PARAM_MOUDLE and URL_PARAM_SHARE_MODUEL are both 'module', and
     * URL_PARAM_TYPE and URL_PARAM_SHARE_TYPE are both 'type'.
     */
    public static final String URL_PARAM_MOUDLE = "module";
    public static final String URL_PARAM_SUB_MOUDLE = "sub_module";
    public static final String URL_PARAM_ID_SECRET = "idSecret";
    public static final String URL_PARAM_GROUP_ID = "groupId";
    public static final String URL_PARAM_TOUID = "toUid";
    public static final String URL_PARAM_AID = "aid";
    public static final String URL_PARAM_SHARE_TYPE = "type";
    public static final String URL_PARAM_SHARE_MODUEL = "module";
    public static final String URL_PARAM_MID = "mid";
    public static final String URL_PARAM_SHARE_TITLE = "title";
    public static final String URL_PARAM_SHARE_SUMMARY = "summary";
    public static final String URL_PARAM_SHARE_EXTINFO = "extInfo";
    public static final String URL_PARAM_SHARE_TEXTCONTENT = "textcontent";
    public static final String URL_PARAM_SHARE_WEBURL = "weburl";
    public static final String URL_PARAM_SHARE_IMGURL = "imgurl";
    public static final String URL_PARAM_SHARE_CBFUN = "cbfun";
    public static final String URL_PARAM_SHARE_SCENE = "scene";
    public static final String URL_PARAM_SHARE_INNERURL = "innerurl";
    public static final String URL_PARAM_SHARE_INNERTITLE = "innertitle";
    public static final String URL_PARAM_SHARE_FROM = "shareFrom";
    public static final String URL_PARAM_SHARE_TO = "shareTo";
    public static final String URL_PARAM_ROOM_ID = "roomId";
    public static final String URL_PARAM_DEF = "def";
    public static final String URL_PARAM_DEF_COMMUNITY = "community";
    public static final String URL_PARAM_DEF_MALL = "mall";
    public static final String URL_PARAM_DEF_NORMAL = "normal";
    public static final String URL_PARAM_DEF_PREGNANT = "pregnant";
    public static final String URL_PARAM_CATEGORY_ID = "categoryId";
    public static final String URL_PARAM_FROM = "from";
    public static final String URL_PARAM_SRC = "src";
    public static final String URL_PARAM_LOCATION = "location";
    public static final String URL_PARAM_LOGLIST = "logList";
    public static final String URL_PARAM_CAN_INVITE = "can_invite";
    public static final String URL_PARAM_LOGTRACKINFO = "logTrackInfo";
    public static final String URL_PARAM_BHV_TYPE = "Bhv_Type";
    public static final String URL_PARAM_LABEL = "Label";

    public static final String URL_PARAM_ALERT = "alert";
    public static final String URL_PARAM_BID = "bid";
    public static final String URL_PARAM_CODE = "code";
    public static final String URL_PARAM_ACT_ID = "actId";
    public static final String URL_PARAM_SECRET = "secret";
    public static final String URL_PARAM_SERVICE_TYPE = "serviceType";
    public static final String URL_PARAM_FROM_TYPE = "fromType";
    public static final String URL_PARAM_ALBUM_ID = "albumid";

    /**
     * imageSources carries a JSON array of image objects and is URL-decoded by parseParams. index
     * picks the starting image for the large view and must parse as an int.
     */
    public static final String URL_PARAM_IMAGE_SOURCES = "imageSources";
    public static final String URL_PARAM_INDEX = "index";

    /**
     * months is a comma-separated list for the activity/fd route, e.g. '3,6,12'. parseParams
     * decodes it, so a percent-encoded comma also splits correctly.
     */
    public static final String URL_PARAM_DIGIT = "digit";
    public static final String URL_PARAM_MONTH = "months";
    /**
     * cbFun, with a capital F, is read by openActivityFd. URL_PARAM_SHARE_CBFUN ('cbfun') is read
     * by isIntentWithNoResult. Map lookups are case-sensitive, so these are two separate keys.
     */
    public static final String URL_PARAM_CB_FUN = "cbFun";

    /**
     * webinfo holds the page data for openwebview mode. It is not in the decode list in
     * parseParams, so it is stored as received.
     */
    public static final String URL_PARAM_WEB_INFO="webinfo";

    public static final String URL_PARAM_LIST_ID = "listId";
    public static final String URL_PARAM_SCOPE = "scope";
    public static final String URL_PARAM_PUID = "puId";
    public static final String URL_PARAM_CID = "cid";
    public static final String URL_PARAM_COMMENT_ID = "commentId";
    public static final String URL_PARAM_QID = "qid";
    public static final String URL_PARAM_QTITLE = "qtitle";
    public static final String URL_PARAM_UID = "uid";
    public static final String URL_PARAM_PID = "pid";
    public static final String URL_PARAM_COUNT = "count";
    public static final String URL_PARAM_DID = "did";

    public static final String URL_PARAM_END_TIME = "endTime";
    public static final String URL_PARAM_START_TIME = "startTime";
    public static final String URL_PARAM_STYLE = "style";

    /**
     * This has the same value 'bid' as URL_PARAM_BID, so both read one entry.
     */
    public static final String URL_PARAM_INVITE_PARENT_BID = "bid";
    public static final String URL_PARAM_QUIZ = "quiz";
    public static final String URL_PARAM_SOURCE = "source";
    public static final String URL_PARAM_INVID = "invId";

    public static final String URL_PARAM_EVA_ID = "evaId";

    public static final String URL_PARAM_SID = "sid";
    public static final String URL_PARAM_SECID = "secid";
    public static final String URL_PARAM_TRACKID = "trackid";
    public static final String URL_PARAM_ORDER_ID = "orderid";
    public static final String URL_PARAM_BRAND_ID = "brandid";
    public static final String URL_PARAM_RECIPEID = "recipeid";
    public static final String URL_PARAM_FOODID = "foodid";
    public static final String URL_PARAM_SETID = "setid";
    public static final String URL_PARAM_ARTICLEID = "articleid";

    public static final String URL_PARAM_TITLE = "title";
    public static final String URL_PARAM_TITLEBAR_STYLE = "titleBarStyle";
    public static final String URL_PARAM_BOTTOMBAR = "bottomBar";
    /**
     * url is URL-decoded, but only after the query has been split on '&'. An embedded address must
     * therefore arrive percent-encoded, or its own '&' would be split off as a separate parameter.
     */
    public static final String URL_PARAM_URL = "url";
    public static final String URL_PARAM_RN = "rn";
    public static final String URL_PARAM_PULLREFRESH = "pullRefresh";
    public static final String URL_PARAM_FONTSIZE_ENABLE = "enable";
    public static final String URL_PARAM_CUSTOM = "custom";//定制类型
    public static final String URL_PARAM_ID = "id";
    public static final String URL_PARAM_TASK_ID = "taskId";
    public static final String URL_PARAM_TYPE = "type";
    public static final String URL_PARAM_PLAN_TIME = "planTime";
    public static final String URL_PARAM_BUY_TYPE = "buytype";
    public static final String URL_PARAM_ORDER_STSTUS = "order_status";
    public static final String URL_PARAM_MALL_OID = "oid";
    public static final String URL_PARAM_MALL_RETURN = "return";
    public static final String URL_PARAM_GID = "gid";
    public static final String URL_PARAM_PAY_TYPE = "payType";
    public static final String URL_PARAM_TID = "tid";
    public static final String URL_PARAM_BABY_BIRTH = "babyBirthday";
    public static final String URL_PARAM_PREDATE = "preDate";
    public static final String URL_PARAM_START_ID = "startId";
    public static final String URL_PARAM_START_INDEX = "startIndex";
    public static final String URL_PARAM_NUMIID = "numIId";
    public static final String URL_PARAM_INVOICE_NO = "invoiceNo";
    public static final String URL_PARAM_SMS_BODY = "sms_body";
    public static final String URL_PARAM_RANDOM = "random";
    public static final String URL_PARAM_RIGHT_CLEAR = "clear";
    public static final String URL_PARAM_RIGHT_PLAY = "rightPlay";
    public static final String URL_PARAM_WEEK = "week";
    public static final String URL_PARAM_MIN_PRO_PATH = "path";
    public static final String URL_PARAM_MIN_PRO_USER_NAME = "userName";

    /**
     * dpurl and dpH5url feed openUrlOrWebView. The deep link is tried first, and the H5 address is
     * the fallback when no installed app handles it.
     */
    public static final String URL_PARAM_DP_H5URL = "dpH5url";
    public static final String URL_PARAM_DP_URL = "dpurl";
    public static final String URL_PARAM_ITEM_TYPE = "item_type";
    public static final String URL_PARAM_ITEM_ID = "itemId";

    public static final String URL_PARAM_RN_PAGE_NAME = "pageName";

    /**
     * Module and sub-module names are matched against the module and sub_module parameters. Some
     * share a value: MODULE_DETAIL and MODULE_MALL_DETAIL are both 'detail', and MODULE_LIKE and
     * MODULE_MALL_LIKE are both 'like'. Only the module/sub_module pair tells them apart.
     */
    public static final String MODULE_NEWS_LIST = "newsList";
    public static final String MODULE_QUESTION_LATEST = "latest";
    public static final String MODULE_QUESTION_HOT = "hot";
    public static final String MODULE_IDEA = "idea";
    public static final String MODULE_IDEA_QUESTION_LIST = "questionList";
    public static final String MODULE_IDEA_QUESTION_DETAIL = "questiondetail";
    public static final String MODULE_IDEA_ANSWER_DETAIL = "answerdetail";
    public static final String MODULE_IDEA_COMMENT_DETAIL = "commentdetail";
    public static final String MODULE_COMMENT_LIST = "commentList";
    public static final String MODULE_INVITE = "invite";
    public static final String MODULE_INVITE_PARENT = "inviteparent";

    public static final String MODULE_AUDIO = "audio";
    public static final String MODULE_FM = "fm";
    public static final String MODULE_BBSTORY = "bbstory";
    public static final String MODULE_TOPLIST = "toplist";
    public static final String MODULE_BBSTORY_DATA = "bbstoryData";
    public static final String MODULE_PLAYLISTS = "playlists";
    public static final String MODULE_WEIGHT = "weight";
    public static final String MODULE_PARENT_PREG_LIST = "preg_newsList";
    public static final String MODULE_VACCINE = "vaccine";
    public static final String MODULE_BIRTH_PACKAGE = "childbirth_package";
    public static final String MODULE_PARENT_PREGNANT_INFO = "pregnant_info";
    public static final String MODULE_PARENT_PRE_BABY_SET = "pre_baby_set";
    public static final String MODULE_PARENTING = "parenting";
    public static final String MODULE_PARENTING_NEWS_UNREAD = "news_unread";
    public static final String MODULE_GROUP = "group";
    public static final String MODULE_GROUP_LIST = "groupList";
    public static final String MODULE_FOOD = "food";
    public static final String MODULE_FOOD_LIST = "foodList";
    public static final String MODULE_RECIPE = "recipe";
    public static final String MODULE_LOG = "log";
    public static final String MODULE_PHOTO_SELECT = "photoselect";
    public static final String MODULE_VIDEO_SELECT = "videoselect";
    public static final String MODULE_DETAIL = "detail";
    public static final String MODULE_TIMELINE = "timeline";
    public static final String MODULE_BABY = "baby";
    public static final String MODULE_ADD_MULT_BABY = "add_mult_baby";
    public static final String MODULE_BABY_INVITE = "inputCode";
    public static final String MODULE_GROWTH = "growth";
    public static final String MODULE_LIB = "lib";
    public static final String MODULE_LIB_ALBUM = "album";
    public static final String MODULE_COLLECTION = "collection";
    public static final String MODULE_COMPLETE_RELATIVE = "complete_relative";
    public static final String MODULE_PARENT = "parent_assist";
    public static final String MODULE_BAODOU = "baodou";
    public static final String MODULE_COMMUNITY = "community";
    public static final String MODULE_IM = "im";
    public static final String MODULE_USER = "user";
    public static final String MODULE_LIKE = "like";
    public static final String MODULE_PLAN = "plan";
    public static final String MODULE_MATRIAL = "matrial";
    public static final String MODULE_NOTICE_DETAIL = "notice_detail";
    public static final String MODULE_SEND_MSM = "send_sms";
    public static final String MODULE_DP = "dp";
    /**
     * Share types and scenes are string codes compared against the type and scene parameters, not
     * integers.
     */
    public static final String SHARE_TYPE_TEXT = "1";//文本
    public static final String SHARE_TYPE_APP = "2";
    public static final String SHARE_TYPE_WEBURL = "0";
    public static final String SHARE_WEIXIN_SCENE_FRIENDS = "0"; // 好友
    public static final String SHARE_WEIXIN_SCENE_P2P = "1";
    public static final String SHARE_QQ_SCENE_QQ = "0"; // qq
    public static final String SHARE_QQ_SCENE_QZONE = "1";
    public static final String SHARE_WENXIN = "weixin";
    public static final String SHARE_SINA = "sina";
    public static final String SHARE_QQ = "qq";
    public static final String SHARE_IM = "im";
    public static final String SHARE_COMMUNITY = "community"; // 动态
    public static final String MODULE_CANCELLATION = "cancellation"; // 注销
    public static final String MODULE_MAMIYIN = "mamiyin";
    /**
     * isLog matches this against sub_module case-sensitively, so 'aliyun' in lower case does not
     * count.
     */
    public static final String MODULE_ALIYUN = "Aliyun"; // ALiYun

    public static final String MODULE_HOME = "home";
    public static final String MODULE_MAIN_TAB = "main_tab";
    public static final String MODULE_MAIN_TAB_YUER = "yuer";//育儿
    public static final String MODULE_MAIN_TAB_MINE = "mine";//更多
    public static final String MODULE_MAIN_TAB_MSG = "msg";//消息
    public static final String MODULE_MAIN_TAB_LIFE = "life";//生活
    public static final String MODULE_MAIN_TAB_QBB = "qbb";
    public static final String MODULE_PARENT_TASK_DETAIL = "task_detail";
    /**
     * These are tab indexes for the main_tab_index extra. The life route in startIntent writes the
     * literal 7, which equals TAB_LIFE.
     */
    public static final int TAB_PARENT = 2;
    public static final int TAB_MSG = 3;
    public static final int TAB_MORE = 4;
    public static final int TAB_LIFE = 7;
    public static final String MODULE_PARENT_COMPLETE_LIST = "complete_list";
    public static final String MODULE_TASK_LIST = "taskList";
    public static final String MODULE_FEEDBACK = "feedback";
    public static final String MODULE_ACTIVITY_TIP = "activityTip";
    public static final String MODULE_ACTIVITY = "activity";
    public static final String MODULE_INVITATION = "invitation";
    public static final String MODULE_BABY_SETTING = "baby_setting";
    public static final String MODULE_ASSOCIATION = "association";
    public static final String MODULE_LIT_CLASS_ACTIVITY="litclass_activity";
    public static final String MODULE_PRENATAL_CARE="prenatal_care";
    public static final String MODULE_PARENT_CARE_TIP="care_tip";
    public static final String MODULE_MALL="mall";

    public static final String MODULE_MALL_LIKE = "like";

    public static final String MODULE_LAUNCHER="launcher";
    public static final String MODULE_CHAPTER = "chapter";
    public static final String MODULE_EVENT = "event";
    public static final String MODULE_EVENT_POST = "post";
    public static final String MODULE_HOMEWORK_DETAIL = "homework_detail";
    public static final String MODULE_MALL_ADDRESS = "addressList";
    public static final String MODULE_MALL_MYORDER = "myorder";
    public static final String MODULE_MALL_DIRECTORY = "saleDirectory";
    public static final String MODULE_MALL_CATEGORY = "saleCategory";
    public static final String MODULE_MALL_GLOBAL = "global";
    public static final String MODULE_MALL_BRAND = "brand";
    public static final String MODULE_MALL_AREA = "area";
    public static final String MODULE_MALL_GROUP_BUY = "groupbuy";
    public static final String MODULE_MALL_SECKILL = "saleSeckill";
    public static final String MODULE_MALL_COUPON = "coupon";
    public static final String MODULE_MALL_SALE_TOPIC = "saleTopic";
    public static final String MODULE_MALL_GOODCART = "goodcart";
    public static final String MODULE_MALL_SALE_NEW = "sale";
    public static final String MODULE_MALL_SALE_HOT = "saleHot";
    public static final String MODULE_MALL_SALE_LAST = "saleLast";
    public static final String MODULE_MALL_DETAIL = "detail";
    public static final String MODULE_MIN_PRO = "minPro";
    public static final String MODULE_EVENT_TRIALREPORT = "trialreport";
    public static final String MODULE_PT_TASK_PLAN = "pt_task_plan";
    public static final String MODULE_PT_TASK_DETAIL = "pt_task_detail";
    public static final String MODULE_PT_TASK_PLAN_TOOL = "pt_task_plan_tool";
    public static final String MODULE_PT_TASK_EVALUATION = "pt_task_evaluation";
    public static final String MODULE_PT_TASK_GROUP="pt_task_group_detail";
    public static final String MODULE_PT_TASK_GROUP_CAT_LIST="pt_task_group_cl";
    public static final String MODULE_COURSE = "course";
    public static final String MODULE_IM_SERVICE = "service";
    public static final String MODULE_HUMAN_SERVICE = "humanService";
    public static final String MODULE_AI_SERVICE = "aiService";
    public static final String MODULE_PREGNANT = "pregnant";
    public static final String MODULE_COMMON_AD="commonAdUrl";
    public static final String MODULE_IMAGE_LARGEVIEW="imageLargeView";

    public static final String MODULE_COMMUNITY_POST_DETAIL = "postDetail";
    public static final String MODULE_COMMUNITY_COMMENT_DETAIL = "commentDetail";
    public static final String MODULE_COMMUNITY_USER_INFO = "userDetail";

    public static final String MODULE_MALL_EXPRESS = "express";

    public static final String MODULE_COMMUNITY_MORE_TOPIC_TAG = "more_post_tag";
    public static final String MODULE_COMMUNITY_DETAIL_POST_TAG = "detail_post_tag";

    public static final String MODULE_MALL_SECKILL_REMIND = "saleSeckillRemind";

    public static final String MODULE_COURSE_MY = "mycourse";
    public static final String MODULE_COURSE_LIST = "courseList";

    public static final String MODULE_MALL_ORDER = "order";
    public static final String MODULE_MALL_UPDATE_ORDER = "updateOrder";

    /**
     * toolList is a sub_module under parenting. fd is a sub_module under activity, as checked by
     * isActivityFd.
     */
    public static final String MODULE_TOOL_LIST = "toolList";
    public static final String MODULE_FD = "fd";

    public static final String MODULE_EVALUATION_LIST="evaluation_list";

    public static final String MODULE_NEW = "news";

    public static final String MODULE_EVALUATION_DETAIL = "evaluation_detail";

    /**
     * Holds the query parameters, with the listed keys decoded. It is null when the URL has no '?'
     * or nothing follows it. A later key overwrites an earlier one with the same name.
     */
    public final Map<String , String> mParams;

    /**
     * Holds the whole input after trim(). startTimeline passes it to the engine's temp manager.
     */
    public final String mQbb6Url;
    /**
     * This is always URL_PROTOCOL, because parser rejects anything that does not start with it.
     */
    public final String mProtocol;
    /**
     * Holds the text after '://' up to the first '?', or to the end when there is no query. It is
     * compared against the URL_MODE_ constants.
     */
    public final String mMode;

    /**
     * Only parser creates instances, so every instance has passed the scheme check.
     */
    private BTUrl(String qbb6Url , String protocol, String mode, Map<String, String> params) {
        mProtocol = protocol;
        mQbb6Url = qbb6Url;
        mMode = mode;
        mParams = params;
    }

    /**
     * Returns the prefix before the first '?', or the whole string when there is none.
     * 'module?module=x' gives 'module', and 'closeweb' gives 'closeweb'.
     */
    private static String parseMode(String url) {
        int count = url.length();
        int offset = url.indexOf('?');
        offset = -1 != offset ? offset : count;
        return url.substring(0, offset);
    }

    //qbb6url://module?module=parent_assist&sub_module=task_detail&id=70145795
    public static  BTUrl parser(String url) {
        // Null or empty input returns null, as does any string that does not start with the
        // scheme. Callers must null-check the result.
        if(TextUtils.isEmpty(url))
            return  null;

        // Surrounding whitespace is removed before the scheme check, and mQbb6Url keeps the
        // trimmed text.
        url = url.trim();
        if(!url.startsWith(URL_PROTOCOL)) {
            return null;
        }

        // skip the protocol and "://"
        String protocolLess = url.substring(URL_PROTOCOL.length() + 3);
        // Trace for the example above: the text after index 10 is
        // 'module?module=parent_assist&...'. The mode is 'module', and the query is everything
        // after the first '?'.
        String mode = BTUrl.parseMode(protocolLess);
        protocolLess = BTUrl.getQueryString(protocolLess , mode);
        Map<String , String> params = null;
        if (!TextUtils.isEmpty(protocolLess)) {
            params = parseParams(protocolLess);
        }

        return new BTUrl(url , URL_PROTOCOL , mode , params);
    }

    /**
     * mode ends at the first '?', so skipping mode.length() + 1 characters drops exactly that '?'.
     * Any later '?' stays inside the query text. Returns null when the URL has no '?'.
     */
    private static String getQueryString(String url, String mode) {
        String result = null;
        if(url.contains("?")) {
            result = url.substring(mode.length() + 1);
        }

        return result;
    }

    /**
     * Splits on '&' first and decodes afterwards, so only percent-encoded values can contain '&'.
     * Each pair is split at its first '=', so a value may contain more '=' characters, as in
     * 'k=a=b', which gives the value 'a=b'.
     */
    private static Map<String , String> parseParams(String queryString) {
        String[] kvPairs = queryString.split("&");
        if(null == kvPairs)
            return null;
        int count = kvPairs.length;
        // The map is sized to the pair count. A pair without '=' is skipped, so 'a&b=1' stores
        // only b.
        Map<String , String> params = new HashMap<String, String>(count);
        int idx ;
        for(String kvPair : kvPairs) {
            idx = kvPair.indexOf("=");
            if(idx >= 0) {
                String k = kvPair.substring(0,idx);
                String v = kvPair.substring(idx +1);
                // Only these keys are percent-decoded. Every other value is stored as it appeared,
                // so '%20' in an id or a type stays literal. For these keys, URLDecoder also turns
                // '+' into a space.
                if(k.equals(URL_PARAM_URL) || k.equals(URL_PARAM_SHARE_IMGURL) || k.equals(URL_PARAM_SHARE_WEBURL) || k.equals(URL_PARAM_SHARE_TITLE)
                        || k.equals(URL_PARAM_SHARE_SUMMARY) || k.equals(URL_PARAM_SHARE_EXTINFO) || k.equals(URL_PARAM_SHARE_TEXTCONTENT)
                        || k.equals(URL_PARAM_FONTSIZE_ENABLE) || k.equals(URL_PARAM_BID) || k.equals(URL_PARAM_COMMENT_ID)
                        || k.equals(URL_PARAM_UID) || k.equals(URL_PARAM_PID) || k.equals(URL_PARAM_SHARE_INNERURL)
                        || k.equals(URL_PARAM_IMAGE_SOURCES)|| k.equals(URL_PARAM_MIN_PRO_PATH) || k.equals(URL_PARAM_LOGLIST)
                        || k.equals(URL_PARAM_RN)|| k.equals(URL_PARAM_MIN_PRO_USER_NAME) || k.equals(URL_PARAM_SHARE_INNERTITLE)
                        || k.equals(URL_PARAM_DP_URL) || k.equals(URL_PARAM_DP_H5URL)
                        || k.equals(URL_PARAM_LOCATION) || k.equals(URL_PARAM_QTITLE) || k.equals(URL_PARAM_MONTH))
                {
                    // A malformed escape, such as a trailing lone '%', makes decode throw
                    // IllegalArgumentException. The second handler catches it, and v keeps the raw
                    // text.
                    try {
                        v = URLDecoder.decode(v, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Keys and values are trimmed, so 'id= 5 ' stores '5'. put overwrites, so a
                // repeated key keeps its last value.
                params.put(k.trim() , v.trim());
            }
        }
        return params;
    }

    /**
     * Decides whether startIntent acts. It returns true for browse, appstore and logHubList, and
     * for module URLs without a cbfun value. It returns false for pay, openwebview, saveimg,
     * mall/updateOrder, activity/fd, module URLs that carry cbfun, and every other mode, including
     * webview. The updateOrder and fd checks must come before the generic module test, or a
     * module=activity&sub_module=fd URL without cbfun would return true.
     */
    public boolean isIntentWithNoResult() {
        if(URL_MODE_BROWSE.equals(mMode)){
            return true;
        } else if(URL_MODE_APPSTORE.equals(mMode)) {
            return true;
        } else if(URL_MODE_PAY.equals(mMode)) {
            return  false;
        } else if(URL_MODE_OPEN_WEBVIEW.equals(mMode)) {
            return  false;
        } else if(URL_MODE_LOGHUBLIST.equals(mMode)) {
            return  true;
        } else if(URL_MODE_SAVEIMG.equals(mMode)){
            return false;
        } else if(isUpdateOrder()){
            return false;
        }else if(isActivityFd()){
            return false;
        }else if(URL_MODE_MODULE.equals(mMode)){
            // An empty cbfun value counts as absent, so 'cbfun=' still returns true.
            String cb = mParams.get(URL_PARAM_SHARE_CBFUN);
            return TextUtils.isEmpty(cb);
        }
        return false;
    }

    /**
     * True only in module mode with module=invite; sub_module is not checked.
     */
    public boolean isInvite(){
        if(URL_MODE_MODULE.equals(mMode)){

            String module = mParams.get(URL_PARAM_MOUDLE);
            if(MODULE_INVITE.equals(module)){
                return true;
            }
        }

        return  false;
    }

    /**
     * Matches the same module=activity&sub_module=timeline pair that startIntent sends to
     * startTimeline and that jumpToTimeline builds.
     */
    public boolean is2Timeline(){
        if(URL_MODE_MODULE.equals(mMode)){

            String module = mParams.get(URL_PARAM_MOUDLE);
            String subMoudle = mParams.get(URL_PARAM_SUB_MOUDLE);

            if(MODULE_ACTIVITY.equals(module)&&MODULE_TIMELINE.equals(subMoudle)){
                return true;
            }
        }

        return  false;
    }

    /**
     * Passes the fixed flag value 3840 to the five-argument overload, where all routing happens.
     */
    public void startIntent(Context context, String ttsTitle, String sid, OnBTUrlListener btUrlListener) {
        startIntent(context, ttsTitle, sid, btUrlListener, 3840);
    }

    /**
     * Dispatches by mode, then by module and sub_module. Each branch reads its own keys from
     * mParams and calls a helper. Nothing launches when isIntentWithNoResult returns false or
     * context is null. btUrlListener is only used by the activityTip module and may be null.
     */
    public void startIntent(Context context, String ttsTitle, String sid, OnBTUrlListener btUrlListener, int nodeFlag) {
        if(!isIntentWithNoResult()) {
            return;
        }

        if(null == context) {
            return;
        }
        // Each branch reuses this for the one value it needs: the target URL for browse and
        // appstore, and the title bar style for the web modes.
        String vaule = "";
        if(URL_MODE_BROWSE.equals(mMode)){
            vaule = mParams.get(URL_PARAM_URL);
            openBrowser(context, vaule);
        } else if(URL_MODE_APPSTORE.equals(mMode)) {
            vaule = mParams.get(URL_PARAM_URL);
            openAppStore(context, vaule , mParams.get(URL_PARAM_TITLE));
        } else if(URL_MODE_WEBVIEW.equals(mMode)){
            vaule = mParams.get(URL_PARAM_TITLEBAR_STYLE);
            String url = mParams.get(URL_PARAM_URL);
            String pull= mParams.get(URL_PARAM_PULLREFRESH);
            String trackInfo = mParams.get(URL_PARAM_LOGTRACKINFO);
            int pullRefresh = 0;
            // pullRefresh is read as an integer, and 1 is the value isSupportPullRefresh treats as
            // enabled.
            if(!TextUtils.isEmpty(pull))
                pullRefresh = Integer.valueOf(pull.trim());
            // A web page needs an Activity: either the context itself or the base of a
            // ContextWrapper. Activity is checked first because an Activity is also a
            // ContextWrapper. If neither check yields one, nothing opens.
            Activity activity = null;
            if(context instanceof Activity){
                activity = (Activity) context;
            }else if(context instanceof ContextWrapper){
                Context c = ((ContextWrapper) context).getBaseContext();
                if(c instanceof Activity){
                    activity = (Activity) c;
                }
            }
            if(null != activity){
                // Passes 0 as the title type to use when titleBarStyle is absent.
                startWebViewWithLog(activity, url, pullRefresh, 0, vaule, trackInfo);
            }
        } else if(URL_MODE_OPEN_WEBVIEW.equals(mMode)) {
            vaule = mParams.get(URL_PARAM_TITLEBAR_STYLE);
            String url = mParams.get(URL_PARAM_WEB_INFO);
            String pull= mParams.get(URL_PARAM_PULLREFRESH);
            int pullRefresh = 0;
            // openwebview needs webinfo and does nothing without it. The Activity lookup follows
            // the same rule as the webview branch.
            if(!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(pull))
                    pullRefresh = Integer.valueOf(pull.trim());
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    Context c = ((ContextWrapper) context).getBaseContext();
                    if (c instanceof Activity) {
                        activity = (Activity) c;
                    }
                }
                if (null != activity) {
                    startWebPageInfo(activity, url, pullRefresh, 0, vaule);
                }
            }
        } else if(URL_MODE_LOGHUBLIST.equals(mMode)) {

            String logList = mParams.get(URL_PARAM_LOGLIST);
            if(!TextUtils.isEmpty(logList)) {
                // One try covers the whole loop, so an exception from any entry skips all entries
                // after it. An entry that does not parse returns null from parser and is skipped.
                try {
                    Gson gson= GsonUtil.createGson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> urlList = null;
                    urlList = gson.fromJson(logList, type);
                    if (urlList != null && !urlList.isEmpty()) {
                        int size = urlList.size();
                        for (int i =0;i<size;i++) {
                            BTUrl btUrl = BTUrl.parser(urlList.get(i));
                            if(btUrl!=null){
                                btUrl.startIntent(context, null, null, null);
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }else if(URL_MODE_MODULE.equals(mMode)){

            String module = mParams.get(URL_PARAM_MOUDLE);

            // A missing or non-numeric index makes Integer.valueOf throw NumberFormatException.
            // The route then returns without opening the viewer.
            if(MODULE_IMAGE_LARGEVIEW.equals(module)){
                String sources = mParams.get(URL_PARAM_IMAGE_SOURCES);
                String index = mParams.get(URL_PARAM_INDEX);
                int ind;
                try {
                    ind = Integer.valueOf(index);
                } catch (NumberFormatException e) {
                    return;
                }
                showImageLargeView(context,ind,sources);
            }
            else if(MODULE_FEEDBACK.equals(module)){
                startFeedback(context);
            }else if(MODULE_ACTIVITY_TIP.equals(module)){
                if(null != btUrlListener) {
                    btUrlListener.onActivityTipClick(mParams);
                }
            }else if(MODULE_SEND_MSM.equals(module)){
                String text = mParams.get(URL_PARAM_SMS_BODY);
                sendSms(context, text);
            }else if(MODULE_DP.equals(module)){
                String deepLink = mParams.get(URL_PARAM_DP_URL);
                String h5Url = mParams.get(URL_PARAM_DP_H5URL);
                openUrlOrWebView(context,deepLink,h5Url);
            }else {
                String subMoudle = mParams.get(URL_PARAM_SUB_MOUDLE);
                if(!TextUtils.isEmpty(subMoudle)) {
                    if(MODULE_ACTIVITY.equals(module)) {
                        // startActivityDetail checks that bid and actId are present and numeric.
                        // secret is passed through as text.
                        if(MODULE_DETAIL.equals(subMoudle)) {
                            String bid = mParams.get(URL_PARAM_BID);
                            String actId = mParams.get(URL_PARAM_ACT_ID);
                            String secret = mParams.get(URL_PARAM_SECRET);
                            startActivityDetail(context, bid, actId, secret, false);
                        } else if(MODULE_INVITATION.equals(subMoudle)) {
                            String invId = mParams.get(URL_PARAM_INVID);
                            startInvitation(context, invId);
                        } else if(MODULE_TIMELINE.equals(subMoudle)){
                            String bid = mParams.get(URL_PARAM_BID);
                            String bottomBar = mParams.get("bottomBar");
                            startTimeline(context, bid,bottomBar);
                        }
                    } else if(MODULE_PREGNANT.equals(module)){
                        // The invitation sub-module is handled the same way under pregnant as
                        // under activity.
                        if(MODULE_INVITATION.equals(subMoudle)) {
                            String invId = mParams.get(URL_PARAM_INVID);
                            startInvitation(context, invId);
                        }
                        else if(MODULE_BIRTH_PACKAGE.equals(subMoudle)){
                            String bid = mParams.get(URL_PARAM_BID);
                            startChildbirthPackage(context,bid);
                        }else if(MODULE_WEIGHT.equals(subMoudle)){
                            String bid = mParams.get(BTUrl.URL_PARAM_BID);
                            validateNumericId(context,bid);
                        }
                    }
                    else if(MODULE_BABY.equals(module)) {
                        // inputCode passes the invite code as received, even when it is null.
                        if(MODULE_BABY_INVITE.equals(subMoudle)) {
                            String code = mParams.get(URL_PARAM_CODE);
                            startAcceptInvite(context, code);
                        }else if(MODULE_ADD_MULT_BABY.equals(subMoudle)) {
                            String can_invite = mParams.get(URL_PARAM_CAN_INVITE);
                            startAddMultBaby(context,can_invite);
                        }else if(MODULE_GROWTH.equals(subMoudle)) {
                            String bid = mParams.get(URL_PARAM_BID);
                            startGrowthPage(context,bid);
                        }else if(MODULE_COMPLETE_RELATIVE.equals(subMoudle)) {
                            String bid = mParams.get(BTUrl.URL_PARAM_BID);
                            validateLongId(context,bid);
                        }

                    }else if(MODULE_LOG.equals(module)){
                        if(MODULE_ALIYUN.equals(subMoudle)) {
                            String trackInfo = mParams.get(URL_PARAM_LOGTRACKINFO);
                            String bhvtype = mParams.get(URL_PARAM_BHV_TYPE);
                            String label = mParams.get(URL_PARAM_LABEL);
                        }
                    }else if(MODULE_PARENTING.equals(module)){
                        if(MODULE_TOOL_LIST.equals(subMoudle)){
                            String type = mParams.get(BTUrl.URL_PARAM_TYPE);
                            startToolList(context,type);
                        }else if(MODULE_BABY_SETTING.equals(subMoudle)){
                            startBabySetting(context);
                        }else if(MODULE_PARENT_PREGNANT_INFO.equals(subMoudle)){
                            String bid = mParams.get(URL_PARAM_BID);
                            String preDate = mParams.get(BTUrl.URL_PARAM_PREDATE);
                            // Both bid and preDate must be present. If either is non-numeric, the
                            // parse exception is caught and logged, and nothing starts.
                            if(!TextUtils.isEmpty(bid)&&!TextUtils.isEmpty(preDate)){
                                try{
                                    int date = Integer.parseInt(preDate);
                                    startPregnantInfo(context,Long.parseLong(bid),date);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }


                        }
                    }else if(MODULE_IDEA.equals(module)){
                        // Each idea sub-module reads its own key: qid, aid or cid, or scope plus
                        // puId for the list.
                        if(MODULE_IDEA_QUESTION_DETAIL.equals(subMoudle)){
                            startQuestionDetail(context, mParams.get(BTUrl.URL_PARAM_QID));
                        }else if(MODULE_IDEA_ANSWER_DETAIL.equals(subMoudle)){
                            startIdeaCommentList(context, mParams.get(URL_PARAM_AID));
                        }else if(MODULE_IDEA_COMMENT_DETAIL.equals(subMoudle)){
                            startCommentDetail(context, mParams.get(URL_PARAM_CID));
                        }else if(MODULE_IDEA_QUESTION_LIST.equals(subMoudle)){
                            startIdeaList(context, mParams.get(URL_PARAM_SCOPE), mParams.get(URL_PARAM_PUID));
                        }
                    }else if(MODULE_MAIN_TAB.equals(module)){
                        if(MODULE_MAIN_TAB_YUER.equals(subMoudle)){

                        }else if(MODULE_MAIN_TAB_LIFE.equals(subMoudle)){
                            // def picks the life tab's sub-page. Empty gives -1. community gives 2
                            // when categoryId is 1, otherwise 1; a missing or non-numeric
                            // categoryId also gives 1 and leaves categoryId at -1. mall gives 0,
                            // and any other value gives -1. Example: def=community&categoryId=5
                            // yields life_tab_type 1 and life_category_id 5.
                            String type = mParams.get(URL_PARAM_DEF);
                            int index = 0;
                            long categoryId = -1;
                            if(TextUtils.isEmpty(type)){
                                index = -1;
                            }else if(type.equals(URL_PARAM_DEF_COMMUNITY)){
                                String id = mParams.get(URL_PARAM_CATEGORY_ID);
                                try {
                                    categoryId = Long.valueOf(id);
                                    if(categoryId==1)
                                        index = 2;
                                    else
                                        index = 1;
                                }catch (Exception e){
                                    e.printStackTrace();
                                    index = 1;
                                }

                            }else if(!type.equals(URL_PARAM_DEF_MALL)){
                                index = -1;
                            }

                            Intent intent = new Intent(context, MainTabActivity.class);
                            intent.putExtra("life_tab_type", index);
                            intent.putExtra("life_category_id", categoryId);
                            intent.putExtra("main_tab_index", 7);

                            // CLEAR_TOP with BROUGHT_TO_FRONT reuses an existing MainTabActivity
                            // in the task and removes the screens above it, rather than stacking a
                            // new copy. startActivitySafely replaces these flags with
                            // NEW_TASK|CLEAR_TOP when it has no Activity to launch from.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivitySafely(context, intent);
                        }else if(MODULE_MAIN_TAB_MSG.equals(subMoudle)) {
                            Intent intent = new Intent(context, MainTabActivity.class);
                            intent.putExtra("main_tab_index", MainTabActivity.TAB_MSG);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivitySafely(context, intent);
                        }else if(MODULE_MAIN_TAB_MINE.equals(subMoudle)) {
                            Intent intent = new Intent(context, MainTabActivity.class);
                            intent.putExtra("main_tab_index", MainTabActivity.TAB_MORE);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivitySafely(context, intent);
                        } else if(MODULE_MAIN_TAB_QBB.equals(subMoudle)){

                            // qbb uses a boolean extra instead of a tab index.
                            Intent intent = new Intent(context, MainTabActivity.class);
                            intent.putExtra("jump_main_tab_qbb",true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivitySafely(context, intent);

                        }
                    }
                }

            }

        }
    }

    /**
     * queryIntentActivities checks whether any installed app handles the deep link. If none does,
     * url opens in the in-app Help page, and an empty url opens nothing. A null deeplink makes
     * Uri.parse throw; the catch swallows it, and the fallback is never tried.
     */
    private void openUrlOrWebView(Context context,String deeplink,String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(deeplink);
            intent.setData(data);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
            if(apps.isEmpty()) {
                if(!TextUtils.isEmpty(url)){
                    Intent webIntent = new Intent(context, Help.class);
                    webIntent.putExtra("webview_url", url);
                    startActivitySafely(context, webIntent);
                }

            }else {
                startActivitySafely(context, intent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Passes the sms_body text straight to Utils.sendSms.
     */
    private void sendSms(Context context,String text){
        Utils.sendSms(context, text);
    }

    private void validateLongId(Context context,String id){
        if(!TextUtils.isEmpty(id)){
            try{
                long bid = Long.valueOf(id);
            }catch (NumberFormatException ex){
            }
        }
    }

    /**
     * Opens PgntWeightRecordActivity with bid as a long extra. An empty or non-numeric id opens
     * nothing.
     */
    private void validateNumericId(Context context,String id){
        if(!TextUtils.isEmpty(id)){
            try{
                long bid = Long.parseLong(id);
                Intent intent = new Intent(context, PgntWeightRecordActivity.class);
                intent.putExtra("bid", bid);
                startActivitySafely(context, intent);
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * bid defaults to 0 when id is empty or non-numeric. Whether bid is still 0 becomes the
     * builder's third argument, so id '42' gives bid 42 and false.
     */
    private void startGrowthPage(Context context,String id){
        Intent intent;
        long bid = 0L;
        if (!TextUtils.isEmpty(id)) {
            try {//防止baby id 是非数字
                bid = Long.valueOf(id);
            } catch (NumberFormatException e) {
            }

        }
        intent = ToolsContainerActivity.buildIntentToGrowthPage(context,bid,(bid == 0));

        startActivitySafely(context,intent);
    }
    private void startBabySetting(Context context){

    }
    private void startPregnantInfo(Context context,long bid,int pdate){

    }
    private void startChildbirthPackage(Context context,String did){

    }
    private void startAddMultBaby(final Context context, String canInvite){

    }
    private void startToolList(@NonNull Context context, String type){

    }
    /**
     * puId defaults to -1 when absent. scope picks the screen: empty, 'hot' and any unknown value
     * all open the hot list. 'latest' matches no branch, so it opens nothing.
     */
    private void startIdeaList(Context context,String scope,String puid){
            int puId= -1;
            if(!TextUtils.isEmpty(puid)){
                puId= Integer.valueOf(puid);
            }
            if(TextUtils.isEmpty(scope)){
                Intent intent = IdeaContainerActivity.buildIntentToHot(context, puId);
                startActivitySafely(context, intent);
            }else{
                if(scope.equals(MODULE_QUESTION_HOT)==true){
                    Intent intent = IdeaContainerActivity.buildIntentToHot(context, puId);
                    startActivitySafely(context, intent);
                }else if(scope.equals(MODULE_QUESTION_LATEST)==false){
                    Intent intent = IdeaContainerActivity.buildIntentToHot(context, puId);
                    startActivitySafely(context, intent);
                }
            }
    }
    /**
     * A non-numeric cid leaves intent null, and startActivitySafely ignores a null intent. The
     * other builder arguments are fixed at 0 and an empty string.
     */
    private void startCommentDetail(Context context,String cid){
        if(!TextUtils.isEmpty(cid)){
            Intent intent = null;
            try{
                intent = CommentDetailActivity.newIntent(context
                        , 0L ,  Long.valueOf(cid), "", 0L);
            } catch (Exception e){

            }
            startActivitySafely(context, intent);
        }
    }

    private void startIdeaCommentList(Context context,String aid){
        if(!TextUtils.isEmpty(aid)){
            Intent intent = null;
            try{
                intent = new Intent(context, CommentListActivity.class);
                intent.putExtra("key_aid", Long.valueOf(aid));
            } catch (Exception e){

            }
            startActivitySafely(context, intent);
        }
    }

    /**
     * qid must parse as a long. Otherwise intent stays null and nothing starts.
     */
    private void startQuestionDetail(Context context,String qid){
        if(!TextUtils.isEmpty(qid)){

            Intent intent = null;
            try{
                   intent =IdeaContainerActivity.buildIntentToQuestionDetail(context, Long.valueOf(qid), "");

            }catch (Exception ex){

            }
            if (null != intent) {
                startActivitySafely(context, intent);
            }
        }
    }

    /**
     * Central launch point. A null context or intent is ignored. An Activity, or a wrapper around
     * one, launches directly. Any other ContextWrapper, such as an Application, gets
     * NEW_TASK|CLEAR_TOP, which Android requires outside an Activity; setFlags replaces any flags
     * the caller added. A context that is not a ContextWrapper launches nothing, and launch
     * exceptions such as ActivityNotFoundException are swallowed.
     */
    private void startActivitySafely(Context context, Intent intent) {
        if(null != context && null != intent){
            try {
                if(context instanceof Activity){
                    context.startActivity(intent);
                } else if(context instanceof ContextWrapper) {
                    ContextWrapper wrapper = (ContextWrapper)context;
                    Context bContext = wrapper.getBaseContext();
                    if(bContext instanceof  Activity) {
                        bContext.startActivity(intent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Builds the Help intent with the raw url. logTrackInfo is added only when non-empty.
     * webview_action carries the fixed value 1017, unlike the 1012 that startWebPageInfo uses.
     */
    private void startWebViewWithLog(Activity activity, String url, int pullRefresh, int defaultType, String titleBarType, String trackInfo) {
        if(null == activity) {
            return;
        }
        Intent web = new Intent(activity, Help.class);
        if(!TextUtils.isEmpty(trackInfo)){
            web.putExtra("logTrackInfo", trackInfo);
        }
        web.putExtra("webview_url", url);
        web.putExtra("pull_refresh", pullRefresh);

        // A given titleBarStyle is mapped to 0 or 1 by parserTitleBarStyle. defaultType is used
        // only when the parameter is absent.
        if(!TextUtils.isEmpty(titleBarType)){
            web.putExtra("webview_title_type", BTUrl.parserTitleBarStyle(titleBarType));
        }else{
            web.putExtra("webview_title_type", defaultType);
        }
        web.putExtra("webview_action", 1017);
        startActivitySafely(activity, web);
    }
    /**
     * Same layout as startWebViewWithLog, with three differences: the page data goes under
     * web_info instead of webview_url, there is no tracking extra, and the action value is 1012.
     */
    private void startWebPageInfo(Activity activity, String url, int pullRefresh, int defaultType, String titleBarType) {
        if(null == activity) {
            return;
        }
        Intent web = new Intent(activity, Help.class);
        web.putExtra("web_info", url);
        web.putExtra("pull_refresh", pullRefresh);

        if(!TextUtils.isEmpty(titleBarType)){
            web.putExtra("webview_title_type", BTUrl.parserTitleBarStyle(titleBarType));
        }else{
            web.putExtra("webview_title_type", defaultType);
        }
        web.putExtra("webview_action", 1012);
        startActivitySafely(activity, web);
    }

    /**
     * Needs both a non-empty JSON string and a non-negative index. Null entries and entries with
     * an empty url are dropped. The remaining URL list is passed as both list arguments of
     * Utils.putIntentExtra, and can_save and images_from_webView are set to true on every launch.
     */
    private void showImageLargeView(Context context,int index,String imgSources){

        if(!TextUtils.isEmpty(imgSources)&&index>=0){
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<ImageSource>>() {
            }.getType();
            List<ImageSource> imageSources = null;
            try {
                // Malformed JSON ends the method without launching, and so does a literal JSON
                // null.
                imageSources = gson.fromJson(imgSources, type);
            } catch (Exception exception) {
                return;
            }
            if (null == imageSources) {
                return;
            }
            ImageSource imageSource=null;
            ArrayList<String> urlList= new ArrayList<>();
            for(int i =0;i<imageSources.size();i++){
                imageSource= (ImageSource) imageSources.get(i);
                if(imageSource==null)
                    continue;
                if(TextUtils.isEmpty(imageSource.getUrl()))
                    continue;
                urlList.add(imageSource.getUrl());
            }

            Intent intent = new Intent(context, BaseLargeViewActivity.class);
            Utils.putIntentExtra(intent, null,index,urlList,urlList,null,null,null);
            intent.putExtra("can_save", true);
            intent.putExtra("images_from_webView", true);
            startActivitySafely(context, intent);
        }
    }
    /**
     * bid and actId are both required. Both are parsed as longs inside the try, so a non-numeric
     * value is logged and nothing opens. is_module_skip is set to true here, as startAcceptInvite
     * and startFdList also do.
     */
    private void startActivityDetail(Context context, String bid, String actId, String secret, boolean isRequest) {
        if(TextUtils.isEmpty(bid) || TextUtils.isEmpty(actId)) {
            return;
        }

        try {
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("is_module_skip", true);
            intent.putExtra("bid", Long.valueOf(bid));
            intent.putExtra("actId", Long.valueOf(actId));
            intent.putExtra("secret", secret);
            startActivitySafely(context, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds the activity list intent with type argument 2 and adds invId as a long. An empty or
     * non-numeric invId opens nothing.
     */
    private void startInvitation(Context context, String invId) {
        if(TextUtils.isEmpty(invId)) {
            return;
        }
        try {

            Intent intent = ActiListContainerActivity.buildActiIntent(context, 2);
            intent.putExtra("id",
                    Long.valueOf(invId));
            startActivitySafely(context, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * For bottomBar '1', the full URL must be stored in the engine's temp manager before
     * MainTabActivity opens with from_url; jumpToTimeline uses the same pairing. Otherwise bid
     * must parse as a long, and a missing or non-numeric bid is logged while nothing opens.
     */
    private void startTimeline(Context context, String bid,String bottomBar) {
        try {
            if("1".equals(bottomBar)){
                BTEngine.singleton().getTempMgr().setQbb6Url(this.mQbb6Url);
                Intent intent = new Intent(context, MainTabActivity.class);
                intent.putExtra("from_url", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivitySafely(context, intent);
            }else{
                Intent intent = new Intent(context, MainTabEntryActivity.class);
                intent.putExtra("bid", Long.valueOf(bid));
                startActivitySafely(context, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The code is passed without validation, including null.
     */
    private void startAcceptInvite(Context context, String code) {
        Intent intent = new Intent(context, AcceptInvite.class);
        intent.putExtra("baby_invite_code", code);
        intent.putExtra("is_module_skip", true);
        startActivitySafely(context, intent);
    }
    /**
     * Maps titleBarStyle text to 0 or 1. '1' gives 1, while '2', ' 1' (untrimmed), non-numeric and
     * empty text all give 0.
     */
    public static int parserTitleBarStyle(String style){
        int titleBarStyle=0;
        if(!TextUtils.isEmpty(style)){
            try{
                Integer titleStyle = Integer.valueOf(style);

                    if (titleStyle == 1) {
                        titleBarStyle = 1;
                    }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return titleBarStyle;
    }

    /**
     * Returns false only for null. For a non-null URL it reads mode-specific parameters and
     * returns true. In webview mode, or openwebview mode with webinfo set, a non-numeric
     * pullRefresh makes Integer.valueOf throw NumberFormatException out of this method; so does a
     * non-numeric count in photoselect.
     */
    public static boolean isValidateBTURL(BTUrl btUrl) {
        if(null == btUrl) {
            return  false;
        }

        String cb = "";
        if(btUrl.isWebView()){
            String url = btUrl.mParams.get("url");
            String titleBarStyle = btUrl.mParams.get("titleBarStyle");
            String pull= btUrl.mParams.get(URL_PARAM_PULLREFRESH);
            String trackInfo = btUrl.mParams.get(URL_PARAM_LOGTRACKINFO);
            int pullRefresh = 0;
            if(!TextUtils.isEmpty(pull))
                pullRefresh = Integer.valueOf(pull.trim());

        }else if(btUrl.isCloseWeb()){

        }else if(btUrl.isShare()){

        }else if(btUrl.isInitShare()){

        }else if(btUrl.isInitFontSize()){

        } else if(btUrl.isPay()) {
            String tid = btUrl.mParams.get("tid");
            String payType = btUrl.mParams.get("payType");
            cb = btUrl.mParams.get("cbfun");
        } else if(btUrl.isOpenWebView()) {
            String url = btUrl.mParams.get("webinfo");
            String titleBarStyle = btUrl.mParams.get("titleBarStyle");
            String pull= btUrl.mParams.get(URL_PARAM_PULLREFRESH);
            if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(pull)){
                int pullRefresh = Integer.valueOf(pull.trim());
            }
        }else if(URL_MODE_MODULE.equals(btUrl.mMode)){
            // URL_PARAM_SHARE_MODUEL is 'module', the same key as URL_PARAM_MOUDLE.
            String moudle = btUrl.mParams.get(URL_PARAM_SHARE_MODUEL);
            if(MODULE_PHOTO_SELECT.equals(moudle)){
                cb = btUrl.mParams.get(URL_PARAM_SHARE_CBFUN);
                String count = btUrl.mParams.get("count");
                if(count != null) {
                    count=count.trim();
                }
                if(!TextUtils.isEmpty(count)) {
                    int counts = Integer.valueOf(count);
                }
            }else if(MODULE_VIDEO_SELECT.equals(moudle)){
                cb = btUrl.mParams.get("cbfun");
            }
        }
        return true;
    }

    /**
     * Handles the activity/fd module, which isIntentWithNoResult excludes. The screen is started
     * with startActivityForResult on the given Activity, so requestCode comes back to that
     * Activity. Null or any other URL is ignored, and exceptions while building the intent are
     * logged.
     */
    public static void openActivityFd(BTUrl btUrl, Activity activity, int requestCode) {
        if(null == btUrl) {
            return;
        }

        if(btUrl.isActivityFd()){
            try{
                String bid = btUrl.mParams.get(URL_PARAM_BID);
                String months = btUrl.mParams.get(URL_PARAM_MONTH);
                String cbFun = btUrl.mParams.get(BTUrl.URL_PARAM_CB_FUN);
                String birthMil = btUrl.mParams.get(BTUrl.URL_PARAM_BABY_BIRTH);
                String startTime = btUrl.mParams.get(URL_PARAM_START_TIME);
                String endTime = btUrl.mParams.get(URL_PARAM_END_TIME);
                startFdList(activity, startTime, endTime, birthMil, bid, months, cbFun, requestCode);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Every input is optional. Birth time defaults to now, bid to 0, start and end to the first
     * and last day of the current year, and the month list to null. A parse failure is logged and
     * keeps the default.
     */
    private static void startFdList(Activity activity, String startTime, String endTime, String birthMil, String bid, String months, String cbFun, int requestCode){
        long birthMillon = System.currentTimeMillis();
        if(!TextUtils.isEmpty(birthMil)){
            try {
                birthMillon = Long.valueOf(birthMil);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        long mbid = 0;
        if(!TextUtils.isEmpty(bid)){
            try {
                mbid = Long.valueOf(bid);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Entries that do not parse stay 0 in the array, so months '3,x,12' gives [3, 0, 12].
        int[] monthList = null;
        if(!TextUtils.isEmpty(months)){
            String[] mlist = months.split(",");
            int len = mlist.length;
            monthList = new int[len];
            for(int i =0;i<len;i++){
                try{
                    monthList[i]= Integer.valueOf(mlist[i]);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        long startMil ;
        long endMill ;
        // The month is set before the day, so getActualMinimum and getActualMaximum for DATE are
        // computed for January and December, not for the current month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
        cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // This default start is January 1 of the current year, and a startTime parameter replaces
        // it.
        startMil = cal.getTimeInMillis();
        if(!TextUtils.isEmpty(startTime)){
            try {
                startMil = Long.valueOf(startTime);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Continues from the start calendar, so only month and day change. The default end is
        // December 31 of the same year, with the same time fields.
        cal.set(Calendar.MONTH, cal.getActualMaximum(Calendar.MONTH));
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        endMill = cal.getTimeInMillis();
        if(!TextUtils.isEmpty(endTime)){
            try {
                endMill = Long.valueOf(endTime);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Builds the activity list intent with type argument 4. It is started for a result, so the
        // calling Activity's onActivityResult receives requestCode.
        Intent intent = ActiListContainerActivity.buildActiIntent(activity, 4);
        intent.putExtra("extra_month_list", monthList);
        intent.putExtra("bid", mbid);
        intent.putExtra("extra_start_time", startMil);
        intent.putExtra("extra_end_time", endMill);
        intent.putExtra("extra_baby_birth", birthMillon);
        intent.putExtra("extra_cbFun", cbFun);
        intent.putExtra("new_baby_fd", true);
        intent.putExtra("is_module_skip", true);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only 1 enables pull-to-refresh; 0 and every other value disable it.
     */
    public static boolean isSupportPullRefresh(int pull) {
        if(pull == 1) {
            return  true;
        }

        return  false;
    }

    public static void jumpToTimeline(Context context, long bid){
        String url = URL_PROTOCOL+"://"+URL_MODE_MODULE+"?"+URL_PARAM_MOUDLE+"="+MODULE_ACTIVITY+"&"
                +URL_PARAM_SUB_MOUDLE+"="+MODULE_TIMELINE+"&"+URL_PARAM_BID+"=" + bid + "&bottomBar=1";

        BTEngine.singleton().getTempMgr().setQbb6Url(url);
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("from_url", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);


    }

    /**
     * True only for saveimg mode. isIntentWithNoResult returns false for this mode, so startIntent
     * does not handle it.
     */
    public boolean isSaveImage(){
        boolean isSave = false;
        if(URL_MODE_SAVEIMG.equals(mMode)){
            isSave = true;
        }
        return isSave;
    }

    /**
     * Returns false when there is no parameter map. Otherwise it requires module=mall and
     * sub_module=addressList.
     */
    public boolean isSelectAddress(){
        if(null == mParams) {
            return  false;
        }
        String moudle = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return MODULE_MALL.equals(moudle) && MODULE_MALL_ADDRESS.equals(subModule);
    }

    /**
     * Used by both isIntentWithNoResult and openActivityFd. It needs module=activity and
     * sub_module=fd and does not check mMode.
     */
    public boolean isActivityFd(){
        if (null == mParams) {
            return false;
        }
        String moudle = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return MODULE_ACTIVITY.equals(moudle) && MODULE_FD.equals(subModule);
    }

    /**
     * True for module=mall&sub_module=updateOrder. Like the other parameter checks, it does not
     * look at mMode.
     */
    public boolean isUpdateOrder(){
        if (null == mParams) {
            return false;
        }
        String moudle = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return MODULE_MALL.equals(moudle) && MODULE_MALL_UPDATE_ORDER.equals(subModule);
    }

    /**
     * These mode predicates compare mMode only and never read mParams, so they work for URLs
     * without a query.
     */
    public boolean isWebView(){
      return URL_MODE_WEBVIEW.equals(mMode);
    }
     public  boolean isWebPageInfo(){
        return URL_MODE_WEB_PAGE_INFO.equals(mMode);
     }
    public boolean isShare(){
        return  URL_MODE_SHARE.equals(mMode);
    }
    public boolean isInitShare(){
        return URL_MODE_INIT_SHARE.equals(mMode);
    }
    public boolean isInitFontSize(){
        return URL_MODE_INIT_FONT_SIZE.equals(mMode);
    }
    public boolean isCloseWeb(){
        return URL_MODE_CLOSEWEB.equals(mMode);
    }
    public boolean isCloseOverlay(){
        return URL_MODE_CLOSEOVERLAY.equals(mMode);
    }
    public boolean isAppStore(){
        return URL_MODE_APPSTORE.equals(mMode);
    }

    public boolean isPay(){
        return URL_MODE_PAY.equals(mMode);
    }

    public boolean isOpenWebView(){
        return URL_MODE_OPEN_WEBVIEW.equals(mMode);
    }

    /**
     * True for logHubList mode, or for module mode whose sub_module is 'Aliyun'. The mode test
     * comes before the null-map check, so logHubList without parameters still counts.
     */
    public boolean isLog(){
        if(URL_MODE_LOGHUBLIST.equals(mMode)){
            return true;
        }
        if(null == mParams) {
            return  false;
        }
        String moudle = mParams.get(URL_PARAM_SUB_MOUDLE);
        if(URL_MODE_MODULE.equals(mMode)){
            if(MODULE_ALIYUN.equals(moudle)){
                return true;
            }
        }
        return false;
    }

    /**
     * An empty url opens nothing. Otherwise the URL goes to ACTION_VIEW, and
     * Utils.setNeedShowGesture(false) runs after the launch attempt whether or not an app handled
     * it, since startActivitySafely swallows failures.
     */
    private void openBrowser(Context context, String url) {
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivitySafely(context,intent);
            Utils.setNeedShowGesture(false);
        }
    }

    private void openAppStore(Context context, String url, String title) {
        // The url is resolved through Utils.getRedirectUrl first, and nothing happens if that
        // returns empty text.
        url = Utils.getRedirectUrl(url);
        if(TextUtils.isEmpty(url)) {
            return;
        }

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // DownloadManager is unavailable on API 8 and below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivitySafely(context,intent);
        } else { // have download manager
            // The app name is the fallback download title.
            if(TextUtils.isEmpty(title)) {
                title = context.getResources().getString(R.string.app_name);
            }
            long downloadID = Utils.downloadFile(context, url, title);
            // A negative download id is treated as failure, and the URL is then opened with
            // ACTION_VIEW instead.
            if(downloadID < 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivitySafely(context,intent);
            }
        }
    }

    /**
     * Opens Feedback with no extras, through the same context rules as every other route.
     */
    private void startFeedback(Context context) {
       Intent intent = new Intent(context, Feedback.class);
       startActivitySafely(context, intent);
    }

}
