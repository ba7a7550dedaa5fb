/*
 * Collects the timeline tip info path with int codes for tip priority, style, closability, status
 * and duration type.
 */
package com.dw.btime.dto.timelinetip;

public class ITimeline {
    //获取时间轴顶部运营信息
    public static final String APIPATH_TIMELINE_TIP_INFO_GET = "/timeline/tip/info/get";

    /**
     * The priorities are not listed in numeric order. For example, INVITE_USEE_GIFT is 76, just
     * above HUNDRED_GROW_MV at 75, and CUSTOM_MV at 9999 is far above all the others, so read the
     * values rather than the order of the lines.
     */
    public static class TimelineTipPriority {
        public final static int TIMELINE_TIP_OLD_BABY = 101;
        public final static int TIMELINE_TIP_PREGNANT_TO_BABY = 100;
        public final static int TIMELINE_TIP_CUSTOM_MV = 9999;
        public final static int TIMELINE_TIP_SPECIAL_GROW_MV = 85;
        public final static int TIMELINE_TIP_HUNDRED_GROW_MV = 75;
        public final static int TIMELINE_TIP_INVITE_USEE_GIFT = 76;
        public final static int TIMELINE_TIP_VACCINATION_REMIND_TODAY = 80;
        public final static int TIMELINE_TIP_SPECIAL_DAY_REMIND_TODAY = 90;
        public final static int TIMELINE_TIP_VACCINATION_REMIND_NOT_TODAY = 70;
        public final static int TIMELINE_TIP_QUICK = 50;
        public final static int TIMELINE_TIP_INVITE_RELATION = 40;
        public final static int TIMELINE_TIP_SPECIAL_DAY_REMIND_NOT_TODAY = 60;
        public final static int TIMELINE_TIP_WHOLE_STATION_RECOMMEND = 45;
    }

    /**
     * This class and the next three are inner, not static, classes. Their fields are compile-time
     * constants, so they can still be read as ITimeline.TimelineTipStyle.TIMELINE_TIP_STYLE_A
     * without any instance.
     */
    public class TimelineTipStyle {
        //NORMAL
        public static final int TIMELINE_TIP_STYLE_A = 1;
        //特殊
        public static final int TIMELINE_TIP_STYLE_C1 = 10;
        public static final int TIMELINE_TIP_STYLE_C2 = 11;
    }

    public class TimelineTipAllowClose {
        public final static int TIMELINE_TIP_NOT_ALLOW_CLOSE = 0;
        public final static int TIMELINE_TIP_ALLOW_CLOSE = 1;
    }

    public class TimelineTipStatus {
        public static final int Normal = 0;
        public static final int Deleted = 1;
    }

    public class TimelineTipDurationType {
        public static final int TYPE_NORMAL = 1;//PERMANENT
        public static final int TYPE_NATURAL = 2; //NATURAL
    }

}
