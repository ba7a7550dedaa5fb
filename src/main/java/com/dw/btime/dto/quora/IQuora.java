/*
 * Collects constants for a question-and-answer feature: API paths for comments, answers, questions
 * and replies, plus content type, like, status, error and scope codes. Fields declared in an
 * interface are implicitly public static final, so every path and code is a compile-time constant,
 * and the nested classes are implicitly static holders of further int constants.
 */
package com.dw.btime.dto.quora;

public interface IQuora {

    String APIPATH_QUORA_COMMENT_ADD = "/quora/comment/add";
    String APIPATH_QUORA_COMMENT_DELETE = "/quora/comment/delete";
    String APIPATH_QUORA_COMMENT_LIST = "/quora/comment/list";
    String APIPATH_QUORA_COMMENT_LIKE_UPDATE = "/quora/comment/like/update";
    String APIPATH_QUORA_ANSWER_ADD = "/quora/answer/add";
    String APIPATH_QUORA_ANSWER_DELETE = "/quora/answer/delete";
    String APIPATH_QUORA_ANSWER_LIKE_UPDATE = "/quora/answer/like/update";
    String APIPATH_QUORA_PERSONAL_HOME = "/quora/personal/home";
    String APIPATH_QUORA_HOME_LIST = "/quora/home/list";
    String APIPATH_QUORA_QUESTION_DETAIL_GET = "/quora/question/detail/get";
    String APIPATH_QUORA_QUESTION_ADD = "/quora/question/add";
    String APIPATH_QUORA_MY_QUESTION_LIST = "/quora/my/question/list";
    String APIPATH_QUORA_OPT_QUESTION_LIST = "/quora/opt/question/list";
    String APIPATH_QUORA_OPT_ANSWER_LIST = "/quora/opt/answer/list";
    String APIPATH_QUORA_REPLY_ADD = "/quora/reply/add";
    String APIPATH_QUORA_REPLY_DELETE = "/quora/reply/delete";
    String APIPATH_QUORA_REPLY_LIST = "/quora/reply/list";

    /**
     * The explicit public static final adds nothing in an interface; the value is a fixed count of
     * 280 days.
     */
    public static final int PREGNANCY_TOTAL_DAY_NUM = 280;
    class ContentDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int VIDEO = 2;
    }

    class LikeStatus {
        public static final int NORMAL = 0;
        public static final int LIKE = 1;
    }

    class Status {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
        public static final int USER_DELETE = 2;
        public static final int HOST_DELETED = 3;
    }

    /**
     * QuestionStatus and AnswerStatus reuse the numbers of Status with other meanings: 1 is DELETE
     * in Status but NotRecommend here, so a status value must be read against the right class.
     */
    class QuestionStatus {
        public static final int Recommend = 0;
        public static final int NotRecommend = 1;
        public static final int UserDeleted = 2;
        public static final int AuditDeleted = 3;
    }
    class AnswerStatus {
        public static final int Recommend = 0;
        public static final int NotRecommend = 1;
        public static final int UserDeleted = 2;
        public static final int AuditDeleted = 3;
    }

    /**
     * Codes sit in the 16100 range; 16114 for a missing reply is not adjacent to the other three.
     */
    class Error {
        public static final int QUESTION_NOT_EXIST = 16101;
        public static final int ANSWER_NOT_EXIST = 16102;
        public static final int COMMENT_NOT_EXIST = 16103;

        public static final int REPLY_NOT_EXIST = 16114;
    }

    class QuotaStatus {
        public static final int QUORA_TYPE_ANSERR = 0;
        public static final int QUORA_TYPE_QUESTION = 1;

    }

    /**
     * SCOPE_HOT and SCOPE_NEW are plain interface ints, 0 and 1, declared outside any nested
     * class.
     */
    int SCOPE_HOT=0;
    int SCOPE_NEW=1;

}
