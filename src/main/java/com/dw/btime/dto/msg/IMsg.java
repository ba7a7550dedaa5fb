/*
 * Constant holder for the messaging DTOs: nested classes group int and long codes for message
 * groups, menus, statuses, styles, message types and errors, and string fields give request paths.
 * Interface fields are implicitly public static final and nested classes implicitly public static,
 * so callers write forms such as IMsg.MsgType.LitClassNoticeReceive. Several nested classes reuse
 * the same small numbers with different meanings, so a code only makes sense together with the
 * class it came from.
 */
package com.dw.btime.dto.msg;

public interface IMsg {

	/**
	 * This is the only nested class declared final; it holds two menu level numbers.
	 */
	final class MSG_PARENT_PAPER_MENU_LEVEL {
		public static final int LEVEL1                  = 1;
		public static final int LEVEL2                  = 2;
	}

	/**
	 * Reserved group ids are long, unlike the int codes elsewhere. Interaction is 2 here but 4 in
	 * GroupType, so the two sets cannot stand in for each other.
	 */
	class ReservedMsgGroup {
		public final static long IM                     = 1;
		public final static long Interaction            = 2;
		public final static long Maimai                 = 3;
		public final static long QBB                    = 4;

		public final static long ParentAssistant        = 3000;
		public final static long EVENT                  = 3001;
		public final static long NEWS                   = 3002;
		public final static long ACTIVE_MOTHER          = 3003;
		public final static long BB_HD                  = 4000;
		public final static long Activity               = 10000;
		/**
		 * Subscription is declared last, but its value 1001 falls between the 1 to 4 block and the
		 * 3000 block; all eleven values in this class are distinct.
		 */
		public final static long Subscription           = 1001;
	}
	
	/**
	 * Menu ids for the reserved groups; the values 1 and 2 overlap ReservedMsgGroup ids, so they
	 * only identify menus.
	 */
	class ReservedMsgGroupMenu {
		public final static long ASSIST_EVALUATION      = 1;
		public final static long ASSIST_TASK            = 2;
	}
	
	/**
	 * Group type codes run from 1 to 6 and are numbered separately from the ReservedMsgGroup ids.
	 */
	class GroupType {
		public static final int IM               = 1;
		public static final int Enterprise       = 2;
		public static final int Activity         = 3;
		public static final int Interaction      = 4;
		public static final int Subscription     = 5;
		public static final int LitClass         = 6;
	}

	class MsgGroupStatus {
		public static final int NORMAL     		 = 0;
		public static final int DELETE           = 1;
	}

	
	/**
	 * Shares 0 for NORMAL and 1 for DELETE with MsgGroupStatus; only this per-user status adds
	 * HIDE as 2.
	 */
	class UserMsgGroupStatus {
		public static final int NORMAL           = 0;
		public static final int DELETE           = 1;
		public static final int HIDE             = 2;
	}

	/**
	 * 0 marks a menu as read-write and 1 as read-only.
	 */
	class MsgGroupMenuType{
		public static final int READWRITE 	     = 0;
		public static final int READONLY 		 = 1;
	}

	/**
	 * Repeats the same 0 and 1 pair, with INVISIABLE as a third state at 2.
	 */
	class MsgStatus {
		public static final int NORMAL           = 0;
		public static final int DELETED          = 1;
		public static final int INVISIABLE       = 2;
	}

	/**
	 * PREPARE is the only negative code, one below NORMAL; the other states run from 0 to 3 in
	 * declaration order.
	 */
	class OptMsgStatus {
		public static final int PREPARE          = -1;
		public static final int NORMAL           = 0;
		public static final int WAIT             = 1;
		public static final int DONE             = 2;
		public static final int STOP             = 3;
	}

	/**
	 * Quantity levels count up from NORMAL at 0 to ALL at 2.
	 */
	class OptMsgQuantity {
		public static final int NORMAL           = 0;
		public static final int HUGE             = 1;
		public static final int ALL              = 2;
	}

	/**
	 * The hundreds digit gives the letter family: A styles are 101 to 105 and B styles are 201 to
	 * 203.
	 */
	class MsgStyle {
		public static final int A1                = 101;
		public static final int A2                = 102;
		public static final int A3                = 103;
		public static final int A4                = 104;
		public static final int A5                = 105;
		public static final int B1                = 201;
		public static final int B2                = 202;
		public static final int B3				  = 203;
	}

	/**
	 * The leading digits of a type code follow its name prefix: 1xxx IM, 2xxx Ent, 3xxx Acti and
	 * relative events, 41xx library, 42xx community and idea, 43xx LitClass, 44xx Assist, and 5001
	 * Sub. The LitClass block is not in numeric order: New_Teacher_Join is 4302, while
	 * LitClassActiNew, declared after it, is 4301.
	 */
	class MsgType {
		public static final int IMRoom					= 1001;//discuss
		public static final int IMUser					= 1002;//discuss
		public static final int IMService               = 1003;
		public static final int EntSystem               = 2001;
		public static final int EntMaimai               = 2002;
		public static final int ActiComment             = 3001;
		public static final int ActiNew                 = 3002;
		public static final int ActiQuicklike           = 3003;
		public static final int NEW_RELATIVE_BINDED     = 3004;
		public static final int NEW_RELATIVE_COPIED     = 3005;
        public static final int InterLibLikeComment     = 4101;
        public static final int InterLibReply2Comment   = 4102;
        public static final int InterLibReply2Reply     = 4103;
		public static final int Sub						= 5001;
        public static final int InterCommFollow         = 4201;
        public static final int InterCommLikePost       = 4202;
        public static final int InterCommLikeComment    = 4203;
        public static final int InterCommCommentPost    = 4204;
        public static final int InterCommLikeReply2Comment = 4205;
        public static final int InterCommLikeReply2Reply = 4206;
        public static final int InterIdeaReply2Reply    = 4294;
        public static final int InterIdeaReply2Comment  = 4295;
        public static final int InterIdeaComment        = 4296;
        public static final int InterIdeaLikeComment    = 4297;
        public static final int InterIdeaLikeAnswer     = 4298;
        public static final int InterIdeaAnswer         = 4299;
		public static final int New_Teacher_Join        = 4302;  //老币教师加入班级
		public static final int New_Parent_Join         = 4303;  //老币家长加入宝宝新增成功
		public static final int LitClassActiNew         = 4301;
		public static final int LitClassActiComment     = 4304;
		public static final int LitClassActiQuicklike   = 4305;
		public static final int LitClassNoticeReceive   = 4306;
		public static final int LitClassPraiseReceive   = 4307;
		public static final int LitClassPraiseRemind    = 4309;
		public static final int LitClassStudentSignIn   = 4310; //孩子入园签到
		public static final int LitClassStudentSignOut  = 4311; //孩子入园签离
		public static final int LitClassHomeWorkRemind  = 4312; //作业提醒
		public static final int LitClassHomeWorkSubmit  = 4313; //作业提交
		public static final int LitClassHomeWorkRemark  = 4314; //作业点评
		public static final int LitClassStudentCardSign = 4315; //学生卡签到
		public static final int LitClassStudentExchange = 4316; //学生卡签离

        public static final int AssistTask              = 4401;
        public static final int AssistConversationClient = 4402;//家长助手
        public static final int AssistConversationServer = 4403;//家长助手
        public static final int AssistEvaluationQuiz    = 4404; //评测开启，答案导出, 招募数据收集
	}
	/**
	 * Message error codes run from 8003 to 8007 in declaration order.
	 */
	class Error {
		public static final int USER_MSG_ADD_FAILED = 8003;//发送消息失败
		public static final int USER_MSG_CONVERSATION_NOT_EXIST = 8004;//用户消息对话错误
		public static final int MSG_DATA_CONVERSATION_ADD_FAILED = 8005;//增加消息失败
		public static final int MSG_GROUP_NOT_EXIST = 8006;//消息群不存在
		public static final int MSG_OPT_ERROR_QBB6URL = 8007;//BB运营消息QBB6地址错误
	}
	
	/**
	 * Request paths are relative strings that start with a slash; any class that implements IMsg
	 * inherits them and can use them unqualified.
	 */
	public static final String APIPATH_MSG_INTERACTION_GROUP_GET            = "/msg/interaction/group/get";
	
	public static final String APIPATH_MSG_INTERACTION_MSG_GET              = "/msg/interaction/msg/get";
 	
	public static final String APIPATH_MSG_INTERACTION_MSG_STATIS_REMOVE    = "/msg/interaction/msg/statis/remove";
	
	public static final String APIPATH_MSG_CONVERSATION_ADD			 		= "/msg/conversation/add";
	
	public static final String APIPATH_MSG_GET			 					= "/msg/get";

	public static final String APIPATH_MSG_GROUP_GET_BY_GID              	= "/msg/group/get/by/gid";

	public static final String APIPATH_MSG_GROUP_REMOVE_BY_GID              = "/msg/group/remove/by/gid";

	public static final String APIPATH_MSG_GROUP_GET              			= "/msg/group/get";
}
