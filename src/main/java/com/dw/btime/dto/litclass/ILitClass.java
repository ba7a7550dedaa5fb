/*
 * Collects the fixed values the class feature shares: API path strings, numeric error codes, one
 * bit flag, a length limit, default texts, and nested holder classes that each group the int or
 * String codes of one field. There is no state and no behaviour; callers only compare against or
 * send these exact values. Each nested group numbers its codes on its own, so one number can mean
 * different things in different groups, and a value has to be read against the group of the field
 * it came from. Several groups put the done or positive state at 0.
 */
package com.dw.btime.dto.litclass;

/**
 * Every member is static, so code reads them through the class name, for example
 * ILitClass.ActivityStatus.ACTIVITY_STATUS_DELETE, and no instance is needed.
 */
public class ILitClass {
    /**
     * Each static final String set from a literal is a compile-time constant, so javac copies its
     * text into every class that reads it. After a value changes, all those classes have to be
     * rebuilt, or they keep the old text. The same holds for the int constants below.
     */
    public static final String APIPATH_LITCLASS_CLASS_INIT = "/litclass/class/init";
    public static final String APIPATH_LITCLASS_STUDENT_LIST_GET = "/litclass/student/list/get";
    /**
     * One of two paths that begin with /internal/ instead of /litclass/; the other is
     * APIPATH_INTERNAL_LITCLASS_INFO_GET.
     */
    public static final String APIPATH_INTERNAL_LITCLASS_TEACHER_INVITE_PARENT_INFO_CREATE =
            "/internal/litclass/teacher/invite/parent/info/create";
    public static final String APIPATH_LITCLASS_TEACHER_INVITE_TEACHER_INFO_CREATE = "/litclass/teacher/invite/teacher/info/create";
    public static final String APIPATH_LITCLASS_TEACHER_JOB_LIST_GET = "/litclass/teacher/job/list/get";
    public static final String APIPATH_LITCLASS_TEACHER_SUBJECT_LIST_GET = "/litclass/teacher/subject/list/get";
    public static final String APIPATH_LITCLASS_CLASS_MEMBER_LIST_GET = "/litclass/class/member/list/get";
    /**
     * Activity paths spell the segment as acti while the constant names spell ACTIVITY, so a
     * search by path text and a search by name look for different strings.
     */
    public static final String APIPATH_LITCLASS_ACTIVITY_NEW = "/litclass/acti/new";
    public static final String APIPATH_LITCLASS_ACTIVITY_LIST_GET = "/litclass/acti/list/get";
    /**
     * The name says only STATIS, yet the path sits under /litclass/acti/, as do the ALBUM_STATIS,
     * comment, like and quicklike paths further down.
     */
    public static final String APIPATH_LITCLASS_STATIS_GET = "/litclass/acti/statis/get";
    public static final String APIPATH_LITCLASS_HOMEWORK_SUBMIT_TYPE_LIST_GET = "/litclass/homework/submit/type/list/get";
    public static final String APIPATH_LITCLASS_ACTIVITY_SEARCH_GET = "/litclass/acti/search/get";
    public static final String APIPATH_LITCLASS_ACTIVITY_DELETE = "/litclass/acti/delete";
    public static final String APIPATH_LITCLASS_ACTIVITY_SINGLE_DELETE = "/litclass/acti/single/delete";
    public static final String APIPATH_LITCLASS_ACTIVITY_UPDATE = "/litclass/acti/update";
    public static final String APIPATH_LITCLASS_ACTIVITY_GET = "/litclass/acti/get";
    public static final String APIPATH_LITCLASS_SHARED_ACTIVITY_GET = "/litclass/shared/acti/get";
    public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_SUBMIT = "/litclass/acti/homework/submit";
    public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_RECEIVE_LIST_GET =
            "/litclass/acti/homework/receive/list/get";
    public static final String APIPATH_LITCLASS_ACTIVITY_NOTICE_RECEIVE_LIST_GET =
            "/litclass/acti/notice/receive/list/get";
    public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_REMARK = "/litclass/acti/homework/remark";
    public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_REMARK_REMOVE =
            "/litclass/acti/homework/remark/remove";
    public static final String APIPATH_LITCLASS_ALBUM_STATIS_GET = "/litclass/acti/album/statis/get";
    public static final String APIPATH_LITCLASS_CLASS_PARENT_GET = "/litclass/class/parent/get";
    public static final String APIPATH_LITCLASS_CLASS_PARENT_LIST_GET = "/litclass/class/parent/list/get";
    public static final String APIPATH_LITCLASS_CLASS_TEACHER_GET = "/litclass/class/teacher/get";
    public static final String APIPATH_LITCLASS_COMMENT_DELETE = "/litclass/acti/comment/delete";
    public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_CONFIRM_READ = "/litclass/acti/homework/confirm/read";
    public static final String APIPATH_LITCLASS_ACTIVITY_NOTICE_CONFIRM = "/litclass/acti/notice/confirm";
    public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_REMIND = "/litclass/acti/homework/remind";
    public static final String APIPATH_LITCLASS_ACTIVITY_NOTICE_REMIND = "/litclass/acti/notice/remind";
    public static final String APIPATH_LITCLASS_ITEM_LIKE_ADD = "/litclass/acti/item/like/add";
    public static final String APIPATH_LITCLASS_QUICKLIKE_ADD = "/litclass/acti/quicklike/add";
    public static final String APIPATH_LITCLASS_QUICKLIKE_REMOVE = "/litclass/acti/quicklike/remove";
    public static final String APIPATH_LITCLASS_ITEM_LIKE_DEL = "/litclass/acti/item/like/del";
    /**
     * The name and the path order the words differently: REPLY_COMMENT in the name, comment/reply
     * in the path.
     */
    public static final String APIPATH_LITCLASS_REPLY_COMMENT_ADD = "/litclass/acti/comment/reply/add";
    public static final String APIPATH_LITCLASS_COMMENT_GET = "/litclass/acti/comment/get";
    public static final String APIPATH_LITCLASS_INVITE_SMS_SEND = "/litclass/invite/sms/send";
    public static final String APIPATH_LITCLASS_INVITE_TEMP_GET = "/litclass/invite/temp/get";
    public static final String APIPATH_LITCLASS_TEACHER_INFO_UPDATE = "/litclass/teacher/info/update";
    public static final String APIPATH_LITCLASS_PARENT_INFO_UPDATE = "/litclass/parent/info/update";
    public static final String APIPATH_LITCLASS_PARENT_ADD_WITH_INVITECODE = "/litclass/parent/add/with/invitecode";
    public static final String APIPATH_LITCLASS_INVITECODE_SEND = "/litclass/invitecode/send";
    public static final String APIPATH_LITCLASS_CLASS_INFO_UPDATE = "/litclass/class/info/update";
    /**
     * The name is spelled MEMEBER while the path says member; code has to refer to the name
     * exactly as written.
     */
    public static final String APIPATH_LITCLASS_MEMEBER_VISITED = "/litclass/member/visited";
    public static final String APIPATH_LITCLASS_CLASS_GET_BY_CID = "/litclass/class/get/by/cid";
    //老师退班
    public static final String APIPATH_LITCLASS_TEACHER_CLASS_QUIT = "/litclass/teacher/quit";
    //家长退班
    public static final String APIPATH_LITCLASS_PARENT_CLASS_QUIT = "/litclass/parent/quit";
    //学生退班
    public static final String APIPATH_LITCLASS_STUDENT_CLASS_QUIT = "/litclass/student/quit";
    /**
     * The name joins INVITECODE as one word, but the path splits it into invite/code.
     */
    public static final String APIPATH_LITCLASS_CLASS_INVITECODE_RESET = "/litclass/class/invite/code/reset";
    public static final String APIPATH_LITCLASS_PARENT_NEW = "/litclass/parent/new";
    public static final String APIPATH_LITCLASS_STUDENT_INIT = "/litclass/student/init";
    public static final String APIPATH_LITCLASS_STUDENT_INFO_COMPLETE = "/litclass/student/info/complete";
    public static final String APIPATH_LITCLASS_STUDENT_INFO_UPDATE = "/litclass/student/info/update";
    /**
     * First of the four paths that begin with /public/ rather than /litclass/; the next three
     * follow directly.
     */
    public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_SIGN = "/public/litclass/student/sign";
    public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_SIGN_INFO_GET_MONTH =
            "/public/litclass/student/sign/info/get/month";
    public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_SIGN_INFO_GET_DAY =
            "/public/litclass/student/sign/info/get/day";
    public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_ASK_FOR_LEAVE =
            "/public/litclass/student/ask/for/leave";

    public static final String APIPATH_INTERNAL_LITCLASS_INFO_GET = "/internal/litclass/info/get";
    public static final String APIPATH_LITCLASS_HAS_SHOWN_OVERLAY = "/litclass/has/shown/overlay";
    /**
     * The path ends in card/infos/get, with a plural, while the name says CARD_INFO.
     */
    public static final String APIPATH_LITCLASS_STUDENT_CARD_INFO_GET = "/litclass/student/card/infos/get";
    public static final String APIPATH_LITCLASS_STUDENT_CARD_BIND = "/litclass/student/card/bind";
    public static final String APIPATH_LITCLASS_STUDENT_CARD_LOSE = "/litclass/student/card/lose";

    public static final String APIPATH_LITCLASS_CLASS_TOP_SET = "/litclass/class/top/set";
    public static final String APIPATH_LITCLASS_CLASS_TYPE_LIST_GET = "/litclass/class/type/list/get";

    public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_SUBMIT_INFO_GET = "/litclass/acti/homework/submit/info/get";

    /**
     * A single-bit value, the lowest bit, so it can be combined with other flags by OR and tested
     * with a bitwise AND. For example, flags 0x5 AND this flag gives 1, meaning the bit is set.
     */
    public static final int FLAG_ACTI_CREATIME_UPDATE = 0x00000001;


    /**
     * 错误码定义
     */
    public static final int ERR_TEXT_EXCEED_LIMIT = 22000;
    /**
     * With ERR_TEXT_EXCEED_LIMIT above, these codes run from 22000 to 22009 with no gap. A new
     * code needs a number not yet taken, such as 22010, because a reused number would make two
     * errors indistinguishable to the receiver.
     */
    public static final int ERR_PHONE_HAS_INVITED_PARENT = 22001;
    public static final int ERR_PHONE_IS_LITCLASS_CREATOR = 22002;
    public static final int ERR_LITCLASS_TEACHER_NOT_EXISTED = 22003;
    public static final int ERR_LITCLASS_INVITECODE_INVILID = 22004;
    public static final int ERR_INVALID_ACTID = 22005;
    public static final int ERR_TEXT_REQUIRED = 22006;
    public static final int ERR_LITCLASS_RELATION_NOT_EXISTED = 22007;
    public static final int ERR_PHONE_IS_LITCLASS_TEACHER = 22008;
    public static final int ERR_STUDENT_ALREADY_HAS_CLOSE_PARENT = 22009;


    /**
     * One shared bound of 1800 for activity description length; because it is kept in one place,
     * every check that reads it uses the same number.
     */
    public static final int MAX_ACTIVITY_DES_LENGTH = 1800;


    /**
     * Fixed display texts stored as Chinese literals; like the paths, they are copied into reading
     * classes at compile time.
     */
    public static final String DEFAULT_CLASS_DES = "我们是有活力的班级！";
    public static final String DEFAULT_UNKNOWN_NAME = "未知用户";
    public static final String MACHINE_BIND_DEVICE_NAME = "智能考勤机";
    //云教宝机器码前缀
    public static final String YUNEDU_CARD_MACHINE_NUM_PRE = "QBB";

    /**
     * Server and Client are distinct bits, so they can be ORed into one mask. For example, 0x0001
     * | 0x0002 gives 0x0003, which carries both, and value & Client is non-zero whenever the
     * Client bit is set.
     */
    public static class OptionDataDef {
        public static final int Server                                      = 0x0001;
        public static final int Client                                      = 0x0002;
    }

    /**
     * Zero is UnShow, so an int left at its Java default of 0 reads as not shown.
     */
    public static class OverlayShowStatus {
        public static final int UnShow                                      = 0;
        public static final int Show                                        = 1;
    }

    /**
     * WaitJoin is 2 here but 1 in TeacherStatus and ParentStatus, while Delete is 10 in all three;
     * a status value has to be compared with the group its field belongs to.
     */
    public static class LitClassUidStatus {
        public static final int Normal                                      = 0;
        public static final int WaitJoin                                    = 2;
        public static final int Delete                                      = 10;
    }

    /**
     * Delete is 1 here rather than the 10 used by the member status groups, and Graduate is 2
     * whereas YunEduClassStatus uses 1 for graduate.
     */
    public static class LitClassStatus {
        public static final int Normal                                      = 0;
        public static final int Delete                                      = 1;
        public static final int Graduate                                    = 2;
    }

    /**
     * No value is 0, so a field left at 0 matches neither QBB nor YunEdu.
     */
    public static class LitClassBelong {
        public static final int QBB                                         = 1;
        public static final int YunEdu                                      = 2;
    }

    public static class TeacherStatus {
        public static final int Normal                                      = 0;
        public static final int WaitJoin                                    = 1;
        public static final int Delete                                      = 10;
    }

    /**
     * The numbers are identical to TeacherStatus, value for value.
     */
    public static class ParentStatus {
        public static final int Normal                                      = 0;
        public static final int WaitJoin                                    = 1;
        public static final int Delete                                      = 10;
    }

    /**
     * Only two states, 0 and 10; unlike the teacher and parent groups, there is no waiting value
     * here.
     */
    public static class StudentStatus {
        public static final int Normal                                      = 0;
        public static final int Delete                                      = 10;
    }

    /**
     * LitClassDelType repeats these three numbers in the same order, but RightType puts Teacher at
     * 2 and Parent at 3. A RelationShip code is therefore not a RightType code: Parent is 2 here
     * and 3 there.
     */
    public static class RelationShip {
        public static final int Teacher                                     = 1;
        public static final int Parent                                      = 2;
        public static final int Student                                     = 3;
    }

    public static class LitClassDelType {
        public static final int Teacher                                     = 1;
        public static final int Parent                                      = 2;
        public static final int Student                                     = 3;
    }

    /**
     * The codes are not contiguous (10, 11, then 1000), so a range test from 10 to 11 misses the
     * 1000 code; each value has to be matched on its own.
     */
    public static class ParentCode {
        public static final int RELATIONSHIP_CODE_MAMA                      = 10;//妈妈编码
        public static final int RELATIONSHIP_CODE_BABA                      = 11;//爸爸编码
        public static final int RELATIONSHIP_CODE_OTHER                     = 1000;//其他编码
    }

    public static class RightType {
        public static final int Creator                                     = 1;
        public static final int Teacher                                     = 2;
        public static final int Parent                                      = 3;
    }

    /**
     * Invite types start at 1, so an unset 0 matches none of them.
     */
    public static class ClassInviteType {
        public static final int T_Invite_P                                  = 1;
        public static final int P_Invite_P                                  = 2;
        public static final int T_Invite_T                                  = 3;
    }

    /**
     * WaitJoin is 0 here, while TeacherStatus and ParentStatus use 0 for Normal and 1 for
     * WaitJoin.
     */
    public static class ClassInviteStatus {
        public static final int WaitJoin                                    = 0;
        public static final int Done                                        = 1;
    }

    /**
     * Scopes are String codes, so they have to be compared with equals. == is only true when both
     * sides are the same instance, as two equal literals are, and it fails for text built or read
     * at runtime.
     */
    public static class ActivityScope {
        public static final String SCOPE_NOTICE                             = "notice";
        public static final String SCOPE_HOMEWORK                           = "homework";
        public static final String SCOPE_PRAISE                             = "praise";
        public static final String SCOPE_CLASS                              = "class";
        public static final String SCOPE_CLASS_LIKED                        = "classLiked";
    }

    /**
     * Photo, video and audio take 0, 1 and 2, the same numbers HomeWorkSubmitDataItemType uses,
     * which stops at audio; values 3 to 7 exist only in this group.
     */
    public static class ActivityItemType {
        public static final int ITEM_TYPE_PHOTO                             = 0;
        public static final int ITEM_TYPE_VIDEO                             = 1;
        public static final int ITEM_TYPE_AUDIO                             = 2;
        public static final int ITEM_TYPE_PRAISE                            = 3;
        public static final int ITEM_TYPE_NOTICE                            = 4;
        public static final int ITEM_TYPE_WELCOME                           = 5;
        public static final int ITEM_TYPE_LOCATION                          = 6;
        public static final int ITEM_TYPE_HOMEWORK                          = 7;
    }

    public static class ActivityPrivacy {
        public static final int PRIVACY_SECRET                              = 0;
        public static final int PRIVACY_OPEN                                = 1;
        public static final int PRIVACY_PUBLIC                              = 2;
    }

    /**
     * HomeWorkSubmitDataStatus uses the same four numbers: 0, 1, 2 and 10. The jump to 10 leaves 3
     * to 9 without a meaning in either group.
     */
    public static class ActivityStatus {
        public static final int ACTIVITY_STATUS_NORMAL                      = 0;
        public static final int ACTIVITY_STATUS_DELETE                      = 1;
        public static final int ACTIVITY_STATUS_INVISIBLE                   = 2;
        public static final int ACTIVITY_STATUS_CONTENT_TS                  = 10;
    }

    public static class CommentType {
        public static final int COMMENT_TYPE_TEXT                           = 0;
        public static final int COMMENT_TYPE_VOICE                          = 1;
    }

    /**
     * 0 means no quick-like; the five kinds take 1 to 5.
     */
    public static class QuickLikeType {
        public static final int QUICKLIKE_ITEM_NONE                         = 0;
        public static final int QUICKLIKE_ITEM_CUTE                         = 1;
        public static final int QUICKLIKE_ITEM_LOVE                         = 2;
        public static final int QUICKLIKE_ITEM_EMBARRASS                    = 3;
        public static final int QUICKLIKE_ITEM_RISUS                        = 4;
        public static final int QUICKLIKE_ITEM_AMAZING                      = 5;
    }

    /**
     * The numbers are reversed from a yes/no reading: 0 is received and 1 is not. An int left at
     * its default of 0 therefore reads as received.
     */
    public static class NoticeReceiveStatus {
        public static final int receive                               = 0;
        public static final int unReceive                               = 1;
    }

    /**
     * Same layout as NoticeReceiveStatus: 0 for reminded, 1 for not.
     */
    public static class NoticeRemindStatus {
        public static final int hasRemind                               = 0;
        public static final int notRemind                               = 1;
    }

    /**
     * Holds the same text as ActivityScope.SCOPE_NOTICE but as its own constant; the two compare
     * equal with equals.
     */
    public static final class UnSupportFeatureDef {
        public static final String notice                               = "notice";
    }
    /**
     * Sign states run from 1 to 4 with no 0. ArriveAnalysisStatus further down is a separate
     * scale, where 3 means leave rather than notAppear.
     */
    public static final class StudentSignStatus {
        public static final int arriveSchool                               = 1;
        public static final int leaveSchool                               = 2;
        public static final int notAppear                               = 3;
        public static final int askForLeave                               = 4;
    }

    /**
     * Submission types start at 1; 0 is not defined.
     */
    public static final class HomeWorkSubmitType {
        public static final int online                               = 1;
        public static final int parentCheck                               = 2;
    }

    /**
     * Like the notice groups, this group and the next three put the done state at 0 and the
     * pending one at 1. A default of 0 therefore reads as reminded, read, complete or remarked.
     */
    public static final class HomeWorkRemindStatus {
        public static final int hasRemind                               = 0;
        public static final int notRemind                               = 1;
    }

    public static final class HomeWorkReadStatus {
        public static final int hasRead                               = 0;
        public static final int notRead                               = 1;
    }

    public static final class HomeWorkCompleteStatus {
        public static final int hasComplete                               = 0;
        public static final int notComplete                               = 1;
    }

    public static final class HomeWorkRemarkStatus {
        public static final int hasRemark                               = 0;
        public static final int notRemark                               = 1;
    }

    public static final class HomeWorkDataInfoStatus {
        public static final int normal                                   = 0;
        public static final int outDate                                  = 1;
    }

    public static class HomeWorkSubmitDataStatus {
        public static final int HOMEWORK_STATUS_NORMAL                      = 0;
        public static final int HOMEWORK_STATUS_DELETE                      = 1;
        public static final int HOMEWORK_STATUS_INVISIBLE                   = 2;
        public static final int HOMEWORK_STATUS_CONTENT_TS                  = 10;
    }

    public static class HomeWorkSubmitDataItemType {
        public static final int ITEM_TYPE_PHOTO                             = 0;
        public static final int ITEM_TYPE_VIDEO                             = 1;
        public static final int ITEM_TYPE_AUDIO                             = 2;
    }

    /**
     * Codes in the 25000 range, kept apart from the 22000 range at the top of the class.
     */
    public static class ERROR {
        public static final int YUNEDU_PHONE_HAS_USED                            = 25001;
        public static final int YUNEDU_STUDENT_INVALID_PARAM                     = 25001;
        public static final int YUNEDU_CARD_CAN_NOT_BIND                         = 25000;
        public static final int YUNEDU_LIVE_URL_OUT_DATE                         = 25002;
    }

    public static class YunEduUserStatus {
        public static final int normal = 0;
        public static final int forbidden = 1;
    }

    public static class YunEduUserRightType {
        public static final int normal = 0;
        public static final int guardian = 1;
    }

    public static class YunEduClassSortType {
        public static final int exchange = 1;
    }

    public static class YunEduClassStatus {
        public static final int normal                   = 0;
        public static final int graduate                 = 1;
    }

    /**
     * yes is 0 and no is 1, so an int left at its default of 0 reads as yes.
     */
    public static class YunEduTeacherLoginRight {
        public static final int yes                      = 0;
        public static final int no                       = 1;
    }

    /**
     * unactive 1 and delete 10 match WaitJoin and Delete in TeacherStatus by number.
     */
    public static class YunEduTeacherStatus {
        public static final int normal                  = 0;
        public static final int unactive                = 1;
        public static final int delete                = 10;
    }

    /**
     * graduate is 1 and unactive is 2, so unactive here differs from YunEduTeacherStatus and
     * YunEduParentStatus, where it is 1.
     */
    public static class YunEduStudentStatus {
        public static final int normal = 0;
        public static final int graduate = 1;
        public static final int unactive = 2;
    }

    public static class YunEduParentStatus {
        public static final int normal                   = 0;
        public static final int unactive                 = 1;
    }

    public static class YunEduParentFrom {
        public static final int excel                    = 0;
        public static final int qbb                      = 1;
    }

    /**
     * YunEduCardFillType further down uses the same numbers: 0 for teacher and 1 for student.
     */
    public static class YunEduCardType {
        public static final int teacher                    = 0;
        public static final int student                    = 1;
    }

    /**
     * Operations start at 1. lose is 1 both here and in YunEduCardStatus, but the two groups
     * describe different fields.
     */
    public static class YunEduCardOptType {
        public static final int lose                      = 1;
        public static final int revert                  = 2;
    }

    public static class YunEduCardStatus {
        public static final int normal = 0;
        public static final int lose = 1;
        public static final int graduate = 2;
    }

    /**
     * The value is not the count in the name: two is 1 and four is 2, so it can't be used as a
     * number of sign points.
     */
    public static class YunEduCardSignType {
        public static final int two                     = 1;
        public static final int four                    = 2;
    }

    public static class YunEduCardMachineStatus {
        public static final int normal = 0;
        public static final int offline = 1;
    }

    public static class YunEduMachineBindStatus {
        public static final int normal = 0;
        public static final int bind = 1;
    }

    public static class YunEduCardMachineVoiceStatus {
        public static final int normal = 0;
        public static final int delete = 1;
    }

    /**
     * Message kinds are numbered 1 to 5, with no 0.
     */
    public static class ZhaMachineUpdateMessageType {
        public static final int card = 1;
        public static final int voice = 2;
        public static final int unbind = 3;
        public static final int updateVersion = 4;
        public static final int updateCards = 5;
    }

    public static class YunEduCardMachineVoiceType {
        public static final int DEFAULT = 0;
        public static final int EDITABLE = 1;
    }

    /**
     * String keys in snake_case among int groups; like the scopes, they have to be compared with
     * equals.
     */
    public static class CardMachineVoiceContentRule{
        public static final String teacherName = "teacher_name";
        public static final String teacherLastName = "teacher_last_name";
        public static final String studentName = "student_name";
        public static final String className = "class_name";
    }

    public static class YunEduCardFillType {
        public static final int teacher                      = 0;
        public static final int student                      = 1;
    }

    public static class YunEduCardSignPoint {
        public static final int mornArrive = 1;
        public static final int mornLeft = 2;
        public static final int noonArrive = 3;
        public static final int noonLeft = 4;
    }

    public static class YunEduCardSignMode {
        public static final int user                    = 0;
        public static final int opt                     = 1;
    }

    public static class MachineType {
        public static final int baiZha                    = 1;
        public static final int yiZha                     = 2;
    }

    /**
     * into is 0 and out is 1, whereas StudentSignStatus numbers arriveSchool 1 and leaveSchool 2,
     * so a direction code and a sign status can't stand in for one another.
     */
    public static class YunEduCardSignDirection {
        public static final int into                    = 0;
        public static final int out                     = 1;
    }

    //考勤类型
    public static class ArriveAnalysisStatus {
        public static final int in            = 1;
        public static final int notArrive     = 2;
        public static final int leave         = 3;
    };

    /**
     * A single defined type, 1; 0 matches nothing.
     */
    public static class CardSignDataType {
        public static final int photo                    = 1;
    }

    /**
     * There is no 0 code, so an unset field matches no operation.
     */
    public static class TeacherSynchroType {
        public static final int add            = 1;
        public static final int update         = 2;
        public static final int removeSingle   = 3;
        public static final int removeAll      = 4;
    }

    public static class YunEduRoleID {
        public static final int agent            = 1;
        public static final int manager          = 2;
        public static final int teacher          = 3;
        public static final int superManager     = 4;
    }
}
