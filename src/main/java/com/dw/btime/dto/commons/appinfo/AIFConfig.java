/*
 * Defines the string keys that name app configuration switches and module settings, one public
 * constant per key. The shown values are all distinct. Each is a compile-time constant, so callers
 * get the literal copied in and must be rebuilt when a value changes.
 */
package com.dw.btime.dto.commons.appinfo;

public class AIFConfig {
    public static final String MOD_QBB_LOG_TRACK = "qbb_log_track";// 性能埋点
    /**
     * The value keeps a capital C, so a case-sensitive lookup with an all-lowercase key would not
     * match it.
     */
    public static final String QRCODE_FUNCTION_SWITCH = "qrCode_function_switch";//二维码功能开关
    public static final String MOD_DEFAULT = "df";
    public static final String MOD_TEST = "test";      //实验开关样例
    public static final String MOD_LITCLASS = "litclass_switch";  //在线小课
    public static final String MOD_MALL_SWITCH = "mall_switch";  //商城的开关
    public static final String MOD_MALL_BOTTOM_TITLE = "mall_bottom_title";  //商城底部标题
    public static final String MOD_LIFE_SWITCH = "life_switch";
    public static final String MOD_USE_REGION_FILE = "use_region_file";
    public static final String MOD_HTTPS_FAILED_USE_HTTP_WEB = "https_failed_use_http_web";
    public static final String MOD_HTTPS_FAILED_TRUST_ALLOWED = "https_failed_trust_allowed";
    public static final String MOD_FILE_FAILED_USE_MD5_TIMES = "file_failed_use_md5_times";
    public static final String MOD_GUIDE_OVERLAY_INDEX = "guide_overlay_index";     // 引导遮罩当前显示到的索引
    public static final String MOD_HTTP_DNS_SWITCH = "http_dns_switch";     // httpDns开关
    public static final String SUPERIOR_HOME_RN_BUNDLE = "superior_home_rn_bundle";    //优产部分的rn bundle
    public static final String MOD_ACTIVITY_GET_MODE = "activity_get_mode";           //获取活动原生和rn的开关
    public static final String FD_SWITCH = "fd_switch";
    public static final String MOD_TV_SHOUFA_V1 = "tv_shoufa_v1";
    public static final String MOD_TV_SHOUFA_V2 = "tv_shoufa_v2";
    public static final String MOD_TV_SHOUFA_V3 = "tv_shoufa_v3";
    /**
     * The stored key is "invite_parent_v1", so searching config data for the constant's name text
     * will not find it.
     */
    public static final String MOD_AINVITE_PARENT_V1 = "invite_parent_v1";
    public static final String MOD_PARENT_ASSIST_SECTION_VISIBLE = "parent_assist_section_visible";//育龄顾问栏目入口

    /**
     * The key text is the shortened "com_feed_post_time_show", not the constant name in lowercase.
     */
    public static final String COMMUNITY_FEED_POST_CREATETIME_SHOW = "com_feed_post_time_show";   //用来前台针对Feed流动态是否显示发布时间的字段

    public static final String MOD_USER_AVATAR_HAT_TIGER = "user_avatar_hat_tiger";
    public static final String MOD_INVITATION_ALERT_SHEET_VISIBLE = "invitation_alert_sheet_visible";//“邀请菜单”弹层的动态开关
    public static final String ANDROID_HOT_FIX_SUPPORT = "android_hot_fix_support"; // 是否支持热修复
    public static final String MOD_USER_MEMBERSHIP_CENTER = "user_membership_center";//会员中心入口

    /**
     * The key is "recommend_for_gift", without the "_switch" that the constant name carries.
     */
    public static final String MOD_RECOMMEND_FOR_GIFT_SWITCH = "recommend_for_gift";//赠送好友课程是否显示推荐语

    public static final String ACTIVITY_TITLEBAR_SEARCH_SWITCH = "activity_titlebar_search_switch";     //我的活动搜索栏开关

    public static final String HDIMAGE_UPLOAD_SWITCH = "hdimage_upload_switch";   //超清图片上传
    public static final String RN_SWITCH = "rn_switch";   //rn的开关

    public static final String ANDROID_CAMERA2_API_SUPPORT = "android_camera2_api_support";
}
