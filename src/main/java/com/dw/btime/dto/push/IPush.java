/*
 * Gathers constants shared by push-notification code: endpoint paths that switch push delivery on
 * or off per provider, codes for message types and for the page opened on tap, sender ids,
 * priority levels, a data key for FCM payloads, and Huawei HMS message style and action codes. All
 * are static values with no logic.
 */
package com.dw.btime.dto.push;

public class IPush {
    /**
     * APNS has its own on and off paths, while the other providers listed share the single off
     * path below.
     */
    public static final String APIPATH_APNS_OFF = "/apns/off";
    public static final String APIPATH_APNS_ON = "/apns/on";
    public static final String APIPATH_PUSH_ON_GETUI = "/push/on/getui";
    public static final String APIPATH_PUSH_ON_XIAOMI = "/push/on/xiaomi";
    public static final String APIPATH_PUSH_ON_HUAWEI = "/push/on/huawei";
    public static final String APIPATH_PUSH_ON_FCM = "/push/on/fcm";
    public static final String APIPATH_PUSH_OFF = "/push/off";

    //通知类型，如点击后跳转的消息类型（消息、论坛、Tips 、商品信息）
    public static final int PUSH_TYPE_SYSNOTI = 10000;
    /**
     * Message types count up by one from PUSH_TYPE_SYSNOTI at 10000 to 10007, so they never
     * overlap the tap-action codes 0 to 4.
     */
    public static final int PUSH_TYPE_MSG = 10001;
    public static final int PUSH_TYPE_NEWS = 10002;
    public static final int PUSH_TYPE_FORUM = 10003;
    public static final int PUSH_TYPE_LIBRARY = 10004;
    public static final int PUSH_TYPE_COMMUNITY = 10005;
    public static final int PUSH_TYPE_MAIMAI = 10006;
    public static final int PUSH_TYPE_IM = 10007;

    /* 通知点击后进入的页面的类型 */
    public static final int PUSH_ACTION_NONE = 0; //停留在当前页面
    public static final int PUSH_ACTION_MSG = 1; // 进入成长记录页面
    public static final int PUSH_ACTION_NEWS = 2; // 进入关注页面
    public static final int PUSH_ACTION_FORUM = 3; // 进入论坛页面
    public static final int PUSH_ACTION_IM = 4; // 进入消息列表页面

    /**
     * Sender ids run from 0 to 6, one distinct value per provider.
     */
    public static final int SENDER_APNS = 0; //苹果推送
    public static final int SENDER_BCCS = 1;
    public static final int SENDER_XINGE = 2; //信鸽推送
    public static final int SENDER_GETUI = 3; //个推推送
    public static final int SENDER_XIAOMI = 4; //小米推送
    public static final int SENDER_HUAWEI = 5; //华为推送
    public static final int SENDER_HUAWEI_HMS = 6; //华为HMS推送

    public static class Priority{
        public static final int INSTANT = 0;
        public static final int NORMAL = 1;
        public static final int LOW = 2;
    }

    /**
     * Unlike the other constants this key is not final, so any code can reassign it at runtime.
     */
    public static String FCMGrowingDataKey = "growingData";

    //华为推送消息样式
    public static class HWHMSMessageType{
        // 透传类消息
        public static final int TC = 1;

        //展示类消息。
        public static final int TZL = 3;
    }

    //华为推送动作
    public static class HWHMSActionType{
        //打开链接
        public static final int OpenUrl = 2;

        //自定义动作
        public static final int SeifDef = 1;

        //打开应用
        public static final int OpenApp = 3;
    }
}
