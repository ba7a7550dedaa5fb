/*
 * Collects constants for the question-and-answer feature: scope and item-type codes, comment
 * thresholds, review-status codes for questions, answers and comments, content, like, award, error
 * and active-mother codes, and the request paths. Fields of an interface are implicitly public
 * static final and its nested classes implicitly public static, so every value is read as IIdea.X
 * or IIdea.Group.X without an instance. The int and String values are compile-time constants and
 * are copied into calling classes when those compile, so changing one means recompiling its users.
 * Several groups reuse the same numbers for different meanings.
 */
package com.dw.btime.dto.idea;

public interface IIdea {
    /**
     * SCOPE_HOT and SCOPE_NEW are 0 and 1, and the IDEA_ITEM_TYPE constants reuse 0 and 1 for
     * another field, so a bare 0 or 1 only has meaning next to the group it is compared against.
     */
    int SCOPE_HOT = 0;
    int SCOPE_NEW = 1;
    int IDEA_ITEM_TYPE_ANSERR = 0;
    int IDEA_ITEM_TYPE_QUESTION = 1;
    int IDEA_COMMENT_NUM_NEED_HOT = 15;
    int COMMENT_NUM_WITH_LIKE_NUM = 1;
    int COMMENT_HOT_LIKE_NUM= 3;
    int AUDIT_BLACK = 1;
    int ANSWER_UNTOP = 0;
    int ANSWER_TOP = 1;
    int PREGNANCY_TOTAL_DAY_NUM = 280;

    /**
     * 问答帖审核状态
     * */
    class QuestionStatus {
        //推荐
        public static final int Recommend = 0;
        //待审核
        public static final int AuditWait = 1;
        //删除
        public static final int AuditDeleted = 4;
        //系统待审核
        public static final int SYSTEM_AUDIT_WAIT = 11;
        //系统待人工审核
        public static final int OPERATOR_CHECK=13;
        //人工审核队列已经丢弃投诉
        public static final int DISCARD=12;
        //系统审核检测通过
        public static final int SYSTEM_AUDIT_CONETNT=14;

        //实际不暂时不使用的
        public static final int NotRecommend = 2;
        /**
         * These three sit under the note that they are not in use for now, but their values 2, 3
         * and 9 stay taken, so a new question state needs a number outside 0 to 4, 9 and 11 to 14.
         */
        public static final int UserDeleted = 3;
        public static final int Limited = 9;
    }

    /**
     * 问答帖回复审核状态
     * */
    class AnswerStatus {
        //推荐
        public static final int Recommend = 0;
        //待审核
        public static final int AuditWait = 1;
        //删除
        public static final int AuditDeleted = 4;
        //系统待审核
        public static final int SYSTEM_AUDIT_WAIT = 11;
        //系统待人工审核
        public static final int OPERATOR_CHECK=13;
        //实际不暂时不使用的
        public static final int NotRecommend = 2;
        /**
         * AnswerStatus matches QuestionStatus name for name and value for value (0, 1, 2, 3, 4, 9,
         * 11, 13) but has no 12 or 14, so a question-only code read as an answer status matches no
         * constant here.
         */
        public static final int UserDeleted = 3;
        public static final int Limited = 9;
    }

    /**
     * 问答帖评论，回复审核状态
     * */
    class Status {
        /**
         * Status gives 2 to DELETE, where QuestionStatus and AnswerStatus give 2 to NotRecommend,
         * so codes from these classes cannot be mixed; AUDIT_WAIT (1) and SYSTEM_AUDIT_WAIT (11)
         * share one note but are distinct values.
         */
        public static final int NORMAL = 0;
        //待审核
        public static final int AUDIT_WAIT = 1;
        //待审核
        public static final int SYSTEM_AUDIT_WAIT = 11;
        //删除
        public static final int DELETE = 2;
        /**
         * Values 3 and 9 match UserDeleted and Limited in the other status classes by number,
         * while 5 for HOST_DELETED appears only in this class.
         */
        public static final int USER_DELETE = 3;
        public static final int HOST_DELETED = 5;
        public static final int LIMITED = 9;
    }

    /**
     * 评论类型
     * */
    class ContentDataType {
        /**
         * The three content types run 0 to 2 with no gap.
         */
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int VIDEO = 2;
    }

    /**
     * 点赞状态
     */
    class LikeStatus {
        /**
         * UNLIKE is 2 rather than a return to 0, so a cancelled like stays distinguishable from a
         * record that was never liked.
         */
        public static final int NORMAL = 0; //初始状态
        public static final int LIKE = 1; //赞
        public static final int UNLIKE = 2; // 取消赞

    }

    class AuditAward {
        /**
         * Uses the same 0 for no and 1 for yes as IsIdeaExpert and IsActiveMotherNormal.
         */
        public static final int NO = 0;
        public static final int YES = 1;
    }

    /**
     * 错误码
     */
    class Error {
        /**
         * Codes fall in two bands, 16101 to 16114 for a missing question, answer, comment or reply
         * and 16200 to 16201 for the invite checks; 16104 to 16113 are not defined here.
         */
        public static final int QUESTION_NOT_EXIST = 16101;//帖子不存在
        public static final int ANSWER_NOT_EXIST = 16102;//回复不存在
        public static final int COMMENT_NOT_EXIST = 16103;//评论不存在
        public static final int REPLY_NOT_EXIST = 16114;//追问不存在
        public static final int ALREADY_ACTIVE_MOTHER = 16200;//已经是妈妈了，不能成为妈妈
        public static final int ACTIVE_MOTHER_URL_EXPIRED = 16201;//妈妈邀请连接过期
    }

    class ActiveMotherType {
        /**
         * BE_NOT takes 0, the default value of an int field, so an int that was never set compares
         * equal to it.
         */
        public static final int BE_NOT = 0;//不是活动妈妈
        public static final int NORMAL = 1;//普通的活动妈妈
        public static final int EXPERT = 2;//专家身份的活动妈妈
    }

    class ActiveMotherStatus {
        /**
         * This status starts at 1 and defines no 0, so an int left at its default equals none of
         * JOIN, QUIT or DEFRIEND.
         */
        public static final int JOIN = 1;//参与中
        public static final int QUIT = 2;//退出
        public static final int DEFRIEND = 3;//被退出
    }

    /**
     * Declared final, unlike most of the other nested holders, so it cannot be subclassed; its
     * members are still reached as IIdea.IsIdeaExpert.X.
     */
    final class IsIdeaExpert {
        public static final int IDEA_EXPERT_NO = 0;//不是知了专家
        public static final int IDEA_EXPERT_YES = 1;//是知了专家
    }

    final class IsActiveMotherNormal {
        /**
         * A separate yes/no flag from ActiveMotherType: both use 1 for NORMAL, but here 0 is
         * ABNORMAL while there it is BE_NOT.
         */
        public static final int ABNORMAL = 0;//不是普通的活动妈妈
        public static final int NORMAL = 1;//是普通活动妈妈
    }

    final class WaitAllocationQuestionStatus{
        //正常
        public static final int NORMAL = 0;
        //已经被其它专家认领
        public static final int HAS_ANSWERED = 1;
        /**
         * The statuses run 0, 1 and 2 and then jump to INIT at 5, leaving 3 and 4 undefined.
         */
        public static final int EXCEED_THIRT_DAYS = 2;
        //已处理过
        public static final int INIT = 5;


    }

    /**
     * Baby types start at 1, so 0 matches neither PREGNANCY nor HAVE_BORN.
     */
    final class WaitAllocationQuestionBabyType{
        //准妈妈
        public static final int PREGNANCY = 1;
        //宝宝出生
        public static final int HAVE_BORN = 2;
    }


    /**
     * The public detail path differs from the ordinary detail path only by its /public/ segment,
     * so the two are separate routes.
     */
    String APIPATH_IDEA_QUESTION_ADD                    = "/idea/question/add";
    String APIPATH_IDEA_QUESTION_LIST               = "/idea/question/list";
    String APIPATH_IDEA_QUESTION_DETAIL_GET         = "/idea/question/detail/get";
    String APIPATH_IDEA_PUBLIC_QUESTION_DETAIL_GET  = "/idea/public/question/detail/get";
    String APIPATH_IDEA_ANSWER_ADD                  = "/idea/answer/add";
    String APIPATH_IDEA_ANSWER_DELETE               = "/idea/answer/delete";
    String APIPATH_IDEA_COMMENT_ADD                 = "/idea/comment/add";
    String APIPATH_IDEA_COMMENT_DELETE              = "/idea/comment/delete";
    String APIPATH_IDEA_COMMENT_LIST                = "/idea/comment/list";
    String APIPATH_IDEA_ANSWER_LIKE_UPDATE          = "/idea/answer/like/update";
    String APIPATH_IDEA_COMMENT_LIKE_UPDATE         = "/idea/comment/like/update";

    /**
     * Only this console path starts with /opt/console/ instead of /idea/; the two internal paths
     * that follow carry /internal/ right after /idea/.
     */
    String APIPATH_OPT_CONSOLE_IDEA_ACTIVE_MOTHER_LIST = "/opt/console/idea/active/mother/list";
    String APIPATH_IDEA_ACTIVE_MOTHER_JUDGE = "/idea/active/mother/judge";
    String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_URL_VERIFY = "/idea/internal/active/mother/url/verify";//内部接口-妈妈邀请码检验
    String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_ADD = "/idea/internal/active/mother/add";//内部接口 加入活动妈妈

    String APIPATH_IDEA_MINIPROGRAM_QUESTION_LIST              = "/idea/miniprogram/question/list";
    String APIPATH_IDEA_MINIPROGRAM_QUESTION_DETAIL_GET        = "/idea/miniprogram/question/detail/get";
    String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_RANK_GET = "/idea/internal/active/mother/rank/get";
    String APIPATH_IDEA_OPT_COMMENT_DELETE          = "/idea/opt/comment/delete";

    //搜索相似问题
    String APIPATH_IDEA_SEARCH_SAME_QUESTION_GET = "/idea/search/same/question/get";

    //追问
    String APIPATH_IDEA_REPLY_ADD                   = "/idea/reply/add";
    String APIPATH_IDEA_REPLY_LIST                  = "/idea/reply/list";
    /**
     * Reply deletion has an /opt/ path and a plain path, the same split that comments have with
     * APIPATH_IDEA_OPT_COMMENT_DELETE and APIPATH_IDEA_COMMENT_DELETE.
     */
    String APIPATH_IDEA_OPT_REPLY_DELETE            = "/idea/opt/reply/delete";
    String APIPATH_IDEA_REPLY_DELETE                = "/idea/reply/delete";

    /**
     * Paths under /idea/opt/ for the black user add call and for list, get by id, delete, batch
     * update and single update on questions and on answers.
     */
    String APIPATH_IDEA_OPT_BLACK_USER_ADD          = "/idea/opt/black/user/add";
    String APIPATH_IDEA_OPT_QUESTION_LIST           = "/idea/opt/question/list";
    String APIPATH_IDEA_OPT_QUESTION_GET_BY_ID      = "/idea/opt/question/get/by/id";
    String APIPATH_IDEA_OPT_QUESTION_DELETE         = "/idea/opt/question/delete";
    String APIPATH_IDEA_OPT_QUESTION_BATCH_UPDATE   = "/idea/opt/question/batch/update";
    String APIPATH_IDEA_OPT_QUESTION_UPDATE         = "/idea/opt/question/update";
    String APIPATH_IDEA_OPT_ANSWER_LIST             = "/idea/opt/answer/list";
    String APIPATH_IDEA_OPT_ANSWER_GET_BY_ID        = "/idea/opt/answer/get/by/id";
    String APIPATH_IDEA_OPT_ANSWER_DELETE           = "/idea/opt/answer/delete";
    String APIPATH_IDEA_OPT_ANSWER_BATCH_UPDATE     = "/idea/opt/answer/batch/update";
    String APIPATH_IDEA_OPT_ANSWER_UPDATE           = "/idea/opt/answer/update";


    /**
     * These two names lack OPT yet their paths sit under /idea/opt/, and their last segment
     * getByUid is camel case unlike the slash-separated words elsewhere.
     */
    String APIPATH_IDEA_COMMENT_GET_BY_UID          = "/idea/opt/comment/getByUid";
    String APIPATH_IDEA_REPLY_GET_BY_UID            = "/idea/opt/reply/getByUid";


}
