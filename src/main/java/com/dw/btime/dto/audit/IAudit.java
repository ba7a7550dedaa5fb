/*
 * Shared constants for audit work: endpoint path strings, then nested classes of int codes for
 * complaint and moderation states. Each nested class is its own numbering. The same name can carry
 * different values across classes, so a code must be read with the class it came from.
 */
package com.dw.btime.dto.audit;

public class IAudit {

    /**
     * These two complaint paths sit directly under /audit. The paths that follow use the
     * /audit/opt prefix.
     */
    public static final String APIPATH_AUDIT_COMPLAIN_ADD = "/audit/complain/add";
    public static final String APIPATH_AUDIT_COMPLAIN_REASON_GET = "/audit/complain/reason/get";
    public static final String APIPATH_AUDIT_OPT_SHOW_INFO_DELETE = "/audit/opt/show/info/delete";
    public static final String APIPATH_AUDIT_OPT_COMPLAIN_GET = "/audit/opt/complain/get";
    public static final String APIPATH_AUDIT_OPT_COMPLAIN_UPDATE = "/audit/opt/complain/update";
    public static final String APIPATH_AUDIT_OPT_COMPLAIN_DETAIL_GET = "/audit/opt/complain/detail/get";
    public static final String APIPATH_AUDIT_OPT_COMMUNITY_COMMENT_GET = "/audit/opt/community/comment/get";
    public static final String APIPATH_AUDIT_OPT_LIBRARY_COMMENT_GET = "/audit/opt/library/comment/get";
    public static final String APIPATH_AUDIT_OPT_COMMUNITY_REPLY_GET = "/audit/opt/community/reply/get";
    public static final String APIPATH_AUDIT_OPT_LIBRARY_REPLY_GET = "/audit/opt/library/reply/get";
    public static final String APIPATH_AUDIT_OPT_POST_GET = "/audit/opt/post/get";
    public static final String APIPATH_AUDIT_OPT_IDEA_COMMENT_GET = "/audit/opt/idea/comment/get";
    public static final String APIPATH_AUDIT_OPT_IDEA_REPLY_GET = "/audit/opt/idea/reply/get";
    public static final String APIPATH_AUDIT_OPT_BLACK_USER_ADD = "/audit/opt/black/user/add";
    public static final String APIPATH_AUDIT_OPT_BLACK_USER_GET = "/audit/opt/black/user/get";
    public static final String APIPATH_AUDIT_OPT_BLACK_DEVICE_ADD = "/audit/opt/black/device/add";
    public static final String APIPATH_AUDIT_OPT_BLACK_DEVICE_GET = "/audit/opt/black/device/get";
    public static final String APIPATH_AUDIT_OPT_MUTE_USER_ADD = "/audit/opt/mute/user/add";
    public static final String APIPATH_AUDIT_OPT_MUTE_USER_GET = "/audit/opt/mute/user/get";
    /**
     * The two LIMITED_FILE constants map to the illegalfile path segment. Callers match the
     * string, not the constant name.
     */
    public static final String APIPATH_AUDIT_LIMITED_FILE_SET = "/audit/limit/illegalfile/set";
    public static final String APIPATH_AUDIT_LIMITED_FILE_GET = "/audit/limit/illegalfile/get";
    public static final String APIPATH_AUDIT_LIMIT_USER_STATUS_SET = "/audit/limit/user/status/set";
    public static final String APIPATH_AUDIT_LIMIT_ILLEGALCONTENT_USER_GET = "/audit/limit/illegalcontent/user/get";
    /**
     * The path segment is spelled operlog, which differs from the OPRELOG spelling in the constant
     * name.
     */
    public static final String APIPATH_AUDIT_LIMIT_USER_OPRELOG_GET = "/audit/limit/user/operlog/get";
    public static final String APIPATH_AUDIT_OPT_POST_DELETE = "/audit/opt/post/delete";

    /**
     * Three ascending codes: NORMAL 0, WARNING 1, BAN 2.
     */
    public static final class BlockUserStatus {

        public static final int NORMAL = 0;

        public static final int WARNING = 1;

        public static final int BAN = 2;

    }

    /**
     * A separate two-state set. NORMAL is 0 here as in BlockUserStatus, but the value 1 means
     * REMOVED here and WARNING there.
     */
    public static final class BlackUserStatus {
        public static final int NORMAL = 0;

        public static final int REMOVED = 1;
    }

    /**
     * Four categories numbered 0 to 3. The two community codes come first, then the two library
     * codes, each with the comment before the reply.
     */
    public static final class SearchCommunityOrLibrayCategory {
        public static final int COMMUNITY_COMMENT = 0;

        public static final int COMMUNITY_REPLY = 1;

        public static final int LIBRARY_COMMENT = 2;

        public static final int LIBRARY_REPLY = 3;
    }

    /**
     * Complaint handling state. IGNORE is 2 here but 0 in ComplainOperationCode, so the two sets
     * cannot be swapped.
     */
    public static final class ComplainStatus {
        public static final int WAIT = 0;

        public static final int SOLVED = 1;

        public static final int IGNORE = 2;
    }

    /**
     * Only one value is defined, NORMAL 0.
     */
    public static final class ComplainReasonStatus {
        public static final int NORMAL = 0;
    }

    /**
     * Sources run 1 to 12, then jump to 21 and 22. No source uses 0. COMMUNITY_COMMENT is 22 here
     * but 21 in XSSContentFrom, so a source code must not be passed where an XSS content code is
     * expected.
     */
    public static final class ComplainSource {
        public static final int IM = 1;

        public static final int COMMUNITY_USER = 2;

        public static final int LIBRARY_COMMENT = 3;

        public static final int CONSOLE = 4;

        public static final int COMMUNITY_REPLY = 5;

        public static final int NEWS_REPLY = 6;

        public static final int KNOWLEDGE_REPLY = 7;

        public static final int RECIPE_REPLY = 8;

        public static final int FOOD_REPLY = 9;

        public static final int NUTRIENTPLAN_REPLY = 10;

        public static final int IDEA_COMMENT = 11;

        public static final int IDEA_REPLY = 12;

        public static final int COMMUNITY_POST = 21;

        public static final int COMMUNITY_COMMENT = 22;

    }

    /**
     * Codes are grouped by area in tens: activity 10-11, community 20-21, event 30-32, library 40,
     * mall 60-62, user and baby 70-71, feedback 80, other 90.
     */
    public static final class XSSContentFrom {
        //活动
        public static final int ACTIVITY_DATA = 10;
        //活动评论
        public static final int ACTIVITY_COMMENT = 11;
        //话题
        public static final int COMMUNITY_POST = 20;
        //话题评论
        public static final int COMMUNITY_COMMENT = 21;
        //活动试用报告
        public static final int EVENT_POST = 30;
        //试用活动
        public static final int EVENT_TRIAL = 31;
        //免费派，活动市集
        public static final int EVENT_MARKET = 32;
        //图书评论
        public static final int LIBRARY_COMMENT = 40;
        //亲子班
        public static final int LITCLASS = 50;
        //商品评论
        public static final int MALL_COMMENT = 60;
        //商品
        public static final int MALL_GOOD = 61;
        //店铺
        public static final int MALL_SELLER = 62;
        //单个
        public static final int BABY_DATA = 71;
        //user
        public static final int USER_DATA = 70;
        //反馈
        public static final int FEEDBACK = 80;
        //其它
        public static final int OHTER = 90;

        /**
         * IDEA_CONTENT continues the tens pattern at 100 and has no companion code.
         */
        public static final int IDEA_CONTENT = 100;
    }

    /**
     * Action codes for handling a complaint, 0 to 2. BLACK_AND_DELETE is a separate code, not a
     * sum of flags.
     */
    public static final class ComplainOperationCode {
        public static final int IGNORE = 0;

        public static final int BLACK = 1;

        public static final int BLACK_AND_DELETE = 2;
    }

    /**
     * Error code returned when a complaint cannot be found.
     */
    public static final class Error {
        public static final int COMPLAIN_NOT_EXIST = 21000;
    }
}
