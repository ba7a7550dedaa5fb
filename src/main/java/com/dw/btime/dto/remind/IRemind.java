/*
 * Gathers the remind service's request paths, the type keys for reminder categories and the
 * numeric mode-update codes into one constants holder. Every path is a relative string under
 * /remind, and most TYPE_ strings match field names of RemindRes.
 */
package com.dw.btime.dto.remind;

public class IRemind {
    //系统提醒个数获取
    public static final String APIPATH_UNREAD_COUNT_GET = "/remind/unread_count/get";
    //系统提醒个数归零
    public static final String APIPATH_UNREAD_COUNT_RESET = "/remind/unread_count/reset";
    /**
     * Shares the /remind/opt prefix with the mode flag, switch and refresh paths below.
     */
    public static final String APIPATH_OPERATE_REMINDREFRESLOG_LIST_GET = "/remind/opt/remindrefreshlog/list/get";
    //模块新更新标记获取接口
    public static final String APIPATH_OPT_MODE_FLAG_GETLIST="/remind/opt/user/mode/modFlag/getList";
    //模块新更新标记状态添加接口
    public static final String APIPATH_OPT_MODE_FLAG_ADD="/remind/opt/user/mode/modFlag/add";
    //模块刷新开关
    public static final String APIPATH_OPT_USER_MODE_SWITCH_SET="/remind/opt/user/mode/switch/set";
    //模块刷新更新
    public static final String APIPATH_OPT_REFRESH_MODE_UPDATE="/remind/opt/user/mode/refresh/update";
    //推荐位更新flag
    public static final String APIPATH_OPT_AD_MODE_FLAG_GETLIST="/remind/opt/user/ad/mode/modFlag/getList";
    //模块提醒总开关设置
    public static final String APIPATH_USER_CONFIG_SET = "/remind/user/config/set";
    //模块提醒总开关获取
    public static final String APIPATH_USER_CONFIG_GET = "/remind/user/config/get";

    /**
     * Each value except all, idea and sale equals the name of a RemindRes field; for example, news
     * matches RemindRes.news. Renaming either side breaks that pairing.
     */
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_FORUM = "forum";
    public static final String TYPE_COUPON = "coupon";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_LIBRARY = "library";
    public static final String TYPE_MALL = "mall";
    public static final String TYPE_IDEA = "idea";
    public static final String TYPE_RELATIVE_RECOMMEND = "relativeRecom";
    public static final String TYPE_SALE = "sale";
    public static final String TYPE_COMMUNITY = "community";
    public static final String TYPE_MAIMAI = "maimai";
    public static final String TYPE_IM = "im";
    public static final String TYPE_PARENTING = "parenting";
    public static final String TYPE_NOTIFICATION = "notification";

    /**
     * These are boxed Integer codes, so compare them with equals rather than ==.
     * ModeUpdateType.TYPE_MALL is 1 while the outer TYPE_MALL is the string mall, so always
     * qualify the name.
     */
    public static final class ModeUpdateType {
        //0表示运营服务配置项的更新状态,1表示商品配置项的更新状态，2表示推荐位的更新状态
        public static final Integer TYPE_OPT =0;
        public static final Integer TYPE_MALL = 1;
        public static final Integer TYPE_AD = 2;
    }
}
