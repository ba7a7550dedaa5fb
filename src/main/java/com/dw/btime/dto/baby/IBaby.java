/*
 * Collects the shared constants of the baby API: request path strings, plus plain int codes for
 * baby types, relative rights and status, relationship names, blood types, update kinds,
 * invitation states, invite channels, error results, merge progress and recommendation state. Some
 * groups are prefixed top-level fields and others are nested static classes with int fields. None
 * of them are enums, so nothing stops a value from one group being put into a field meant for
 * another. Every member is a compile-time constant, so Java copies the value into the code that
 * uses it, and that code must be recompiled when a value changes.
 */
package com.dw.btime.dto.baby;

public class IBaby {

	/**
	 * All paths here start with /baby/ except APIPATH_INVITE_TEMP_GET, which starts with
	 * /commons/, so that one cannot be built by joining a /baby/ prefix to a suffix.
	 */
	public static final String APIPATH_BABY_MEGER_CHECK = "/baby/meger/check";
	public static final String APIPATH_BABY_MEGER_START = "/baby/meger/start";
	// APIPATH_BABY_NEW
	public static final String APIPATH_BABY_NEW = "/baby/new";
	// APIPATH_BABY_LIST_GET
	public static final String APIPATH_BABY_LIST_GET = "/baby/list/get";
	// APIPATH_BABY_INFO_GET
	public static final String APIPATH_BABY_INFO_GET = "/baby/info/get";
	// APIPATH_BABY_INFO_UPDATE
	public static final String APIPATH_BABY_INFO_UPDATE = "/baby/info/update";
	// APIPATH_BABY_INVITATION_SEND
	public static final String APIPATH_BABY_INVITATION_SEND = "/baby/invitation/send";
	// APIPATH_BABY_GET_INVITATION_RESULT
	public static final String APIPATH_BABY_GET_INVITATION_RESULT = "/baby/get/invitation/result";
	// APIPATH_RELATIVE_RECOMMEND_GET
	public static final String APIPATH_RELATIVE_RECOMMEND_GET = "/baby/relative/recommend/get";
	// APIPATH_RELATIVE_RECOMMEND_CLEAN
	public static final String APIPATH_RELATIVE_RECOMMEND_CLEAN = "/baby/relative/recommend/clean";
	// APIPATH_BABY_BORN
	public static final String APIPATH_BABY_BORN = "/baby/born";
	// APIPATH_BABY_PREGNANT
	public static final String APIPATH_BABY_PREGNANT = "/baby/pregnant";
	// APIPATH_RELATIONSHIP_CODE
	public static final String APIPATH_RELATIONSHIP_CODE = "/baby/relationship/code";
	// APIPATH_RELATIVE_ADD
	public static final String APIPATH_RELATIVE_ADD = "/baby/relative/add";
	// APIPATH_RELATIVE_ADD_BATCH
	public static final String APIPATH_RELATIVE_ADD_BATCH = "/baby/relative/add/batch";
	// APIPATH_RELATIVE_ADD_CURRENT_USER
	public static final String APIPATH_RELATIVE_ADD_CURRENT_USER = "/baby/relative/add/current_user";
	// APIPATH_RELATIVE_GET_CURRENT_USER
	public static final String APIPATH_RELATIVE_GET_CURRENT_USER = "/baby/relative/get/current_user";
	// APIPATH_RELATIVE_GET_SPECIFIED_USER
	public static final String APIPATH_RELATIVE_GET_SPECIFIED_USER = "/baby/relative/get/specified_user";
	// APIPATH_RELATIVE_LIST_GET
	public static final String APIPATH_RELATIVE_LIST_GET = "/baby/relative/list/get";
	// APIPATH_RELATIVE_LIST_GET_BY_UPDATE_TIME
	public static final String APIPATH_RELATIVE_LIST_GET_BY_UPDATE_TIME = "/baby/relative/list/get/by/update/time";
	// APIPATH_RELATIVE_INFO_UPDATE
	public static final String APIPATH_RELATIVE_INFO_UPDATE = "/baby/relative/info/update";
	// APIPATH_RELATIVE_REMOVE_AND_TRANSFER_MANAGER
	public static final String APIPATH_RELATIVE_REMOVE_AND_TRANSFER_MANAGER = "/baby/relative/remove/and/transfer/manager";
	// APIPATH_RELATIVE_VISITED
	public static final String APIPATH_RELATIVE_VISITED = "/baby/relative/visited";
	// APIPATH_RELATIVE_REMOVE
	public static final String APIPATH_RELATIVE_REMOVE = "/baby/relative/remove";
	// APIPATH_RELATIVE_REMOVE_CHECK
	public static final String APIPATH_RELATIVE_REMOVE_CHECK = "/baby/relative/remove/check";
	// APIPATH_RELATIVE_INVITE_BY_PHONE
	public static final String APIPATH_RELATIVE_INVITE_BY_PHONE = "/baby/relative/invite/by/phone";
	// APIPATH_AVATAR_SET
	public static final String APIPATH_AVATAR_SET = "/baby/avatar/set";
	// APIPATH_BABY_TOP_SET
	public static final String APIPATH_BABY_TOP_SET = "/baby/top/set";
	// APIPATH_RELATIVE_INVITE_UPDATE_STATUS
	public static final String APIPATH_RELATIVE_INVITE_UPDATE_STATUS = "/baby/relative/invite/enroll";
	// APIPATH_INVITECODE_SEND
	public static final String APIPATH_INVITECODE_SEND = "/baby/invitecode/send";
	// APIPATH_BABY_AND_LITCLASS_LIST_GET
	public static final String APIPATH_BABY_AND_LITCLASS_LIST_GET = "/baby/and/litclass/list/get";
	// APIPATH_INVITE_TEMP_GET
	public static final String APIPATH_INVITE_TEMP_GET = "/commons/baby/invite/temp/get";
	// APIPATH_BABY_PCARE_VISIBLE_UPDATE
	public static final String APIPATH_BABY_PCARE_VISIBLE_UPDATE = "/baby/pcare/data/visible/update";
	// APIPATH_BABY_INFO_LIST_GET
	public static final String APIPATH_BABY_INFO_LIST_GET = "/baby/info/list/get";
	/**
	 * Names and path strings do not always match word for word: above,
	 * APIPATH_RELATIVE_INVITE_UPDATE_STATUS holds /baby/relative/invite/enroll, so search by the
	 * string itself when tracing a request to its constant.
	 */
	public static final String APIPATH_INVITATION_CODE_RESET = "/baby/invitation/code/reset";
	// APIPATH_ACTI_DATA_ASK
	public static final String APIPATH_ACTI_DATA_ASK = "/baby/acti/data/ask";

	// BabyType
	public static final int BABY_TYPE_NORMAL = 0;
	/**
	 * The baby types run 0 to 2, with BABY_TYPE_NORMAL at 0, so a plain int left at its default of
	 * 0 reads as the normal type rather than as unset.
	 */
	public static final int BABY_TYPE_PREGNANT = 1;
	public static final int BABY_TYPE_BORNED = 2;

	// RelativeRight
	public static final int RELATIVE_RIGHT_WRITE = 0;
	/**
	 * The numbers do not follow the amount of access: 0 is write, 1 is all and 2 is read-only.
	 * Checks should therefore compare for one exact value and not use greater-than or less-than.
	 */
	public static final int RELATIVE_RIGHT_ALL = 1;
	public static final int RELATIVE_RIGHT_READ_ONLY = 2;

	// RelativeGuardian
	public static class RelativeGuardian {
		/**
		 * Normal is 0 in RelativeGuardian, RelativeStatus and BabyInvitationStatus alike, so in
		 * each of these groups a zero means the default state.
		 */
		public static final int Normal = 0;
		public static final int Guardian = 1;
	}

	// RelativeStatus
	public static class RelativeStatus {
		public static final int Normal = 0; // 正常用户（已接受邀请）
		public static final int Deleted = 1; // 已被Master删除（且该用户未接受该邀请）
	}
	
	// 关系名字代码
	public static final int RELATIONSHIP_CODE_MAMA = 10;
	/**
	 * The relationship codes are not contiguous: they run 10 to 15, then 32 and 33, with
	 * RELATIONSHIP_CODE_OTHER at 1000. A range check such as 10 to 15 therefore misses the last
	 * two named codes.
	 */
	public static final int RELATIONSHIP_CODE_BABA = 11;
	public static final int RELATIONSHIP_CODE_YEYE = 12;
	public static final int RELATIONSHIP_CODE_NAINAI = 13;
	public static final int RELATIONSHIP_CODE_WAIPO = 14;
	public static final int RELATIONSHIP_CODE_WAIGONG = 15;
	public static final int RELATIONSHIP_CODE_LAOLAO = 32;
	public static final int RELATIONSHIP_CODE_LAOYE = 33;
	
	/**
	 * The number 1000 also marks BLOOD_TYPE_NONE below; the same number means different things in
	 * different groups, so read it only together with the field it came from.
	 */
	public static final int RELATIONSHIP_CODE_OTHER = 1000;
	
	// 血型
	public static final int BLOOD_TYPE_A = 1;
	/**
	 * The blood types run 1 to 4 with no 0, so a plain int left at 0 matches none of them, while
	 * 1000 is used for none.
	 */
	public static final int BLOOD_TYPE_B = 2;
	public static final int BLOOD_TYPE_AB = 3;
	public static final int BLOOD_TYPE_O = 4;
	public static final int BLOOD_TYPE_NONE = 1000;
	
	// ACRelativeUpdate
	public static class UpdateType {
		/**
		 * The update kinds start at 1, so 0 is not a valid kind.
		 */
		public static final int ADD = 1;
		public static final int DELETE = 2;
		public static final int UPDATE = 3;
	}

	public static class BabyInfoType {
		public static final int GROWTH = 0; // CFS数据变化
		public static final int VACCINE = 1; // 疫苗更新
		public static final int TASK = 2; // 干活更新
		public static final int EVALUATION = 3; // 评测数据
		public static final int CHILDBIRTH_PACKAGE = 4; // 产程记录
		public static final int PT_TASK = 5; // 进展任务

	}

	// BabyInvitationStatus
	public static class BabyInvitationStatus {
		public static final int Normal = 0; // 正常状态
		public static final int Overdue = 1; // 已过期
		public static final int Accepted = 2; // (Master 填写)
												// 根据邀请码成功添加宝宝Relative关系
	}

	// BabyInviteReturnDef
	public static class BabyInviteReturnDef {
		public static final int newUser = 0; // 新用户
		public static final int oldUser = 1; // 老用户
	}

	// 通过facebook等第三方邀请，返回消息里面的新用户消息类型
	public static class NewUserMsgType {
		/**
		 * These start at 1, as do InviteType and InviteContentType, so 0 is left unused in each of
		 * these three groups.
		 */
		public static final int newBaby = 1; // 宝宝
		public static final int relative = 2; // 亲友
	}
	
	//邀请方式
	public static class InviteType {
		public static final int FACEBOOK = 1;
		public static final int WHATSAPP = 2;
		public static final int SMS = 3;
	}
	
	//邀请消息方式
	public static class InviteContentType {
		public static final int M_F = 1;
		public static final int M_O = 2;
		public static final int F_M = 3;
		public static final int F_O = 4;
		public static final int O_A = 5;
	}
	
	// Error code
	public static final int ERR_RESPONSE = 7000;
	/**
	 * The error codes fill 7000 to 7024: ERR_RESPONSE sits at 7000 and the named errors here count
	 * up by one from 7001 through 7024.
	 */
	public static final int ERR_RELATIONSHIP_EXISTED = 7001;
	public static final int ERR_RELATIONSHIP_NOT_EXISTED = 7002;
	public static final int ERR_RELATIONSHIP_BINDED = 7003;
	public static final int ERR_BABY_NOT_EXISTED = 7004;
	public static final int ERR_SECRET_INVALID = 7005;
	public static final int ERR_INVITATION_INVALID = 7006;
	public static final int ERR_RELATIVE_RECOMMEND_ITEM_NOT_EXIT = 7007;// 个性化列表中没有该好友
	public static final int ERR_RELATIVE_CREATOR_CAN_NOT_DELETE = 7008;
	public static final int ERR_RELATIVE_CREATOR_CAN_NOT_MODIFY = 7009;
	public static final int ERR_BABY_INVITATION_NOT_EXIST = 7010;
	public static final int ERR_BABY_INVITATION_ALREADY_SEND = 7011;
	public static final int ERR_BABY_INVITATION_IS_OVERDUE = 7012;
	public static final int ERR_ADD_RELATIVE = 7013;
	public static final int ERR_GET_RELATIVE = 7014;
	public static final int ERR_UPDATE_RELATIVE_VISITED = 7015;
	public static final int ERR_GET_USER_BABY = 7016;
	public static final int ERR_UPDATE_BABY_RELATIVE_NUM = 7017;
	public static final int ERR_UPDATE_RELATIVE_INVITE = 7018;
	public static final int ERR_ACCEPT_BABY_INVITATION = 7019;
	public static final int ERR_ADD_INVITE_RELATIVE_PHONE = 7020;
	public static final int ERR_ADD_BABY = 7021;
	public static final int ERR_GET_BABY_INV = 7022;
	public static final int ERR_GET_INVITE_RELATIVE_PHONE = 7023;
	public static final int ERR_REMOVE_RELATIVE = 7024;
	public static final int ERR_UPDATE_RELATIVE = 7017;
	public static final int ERR_EGT_RELATIVE_INVITE_PHONE = 7017;

	/**
	 * Merge status uses -1 for no task, so the absence of a merge can be told apart without null.
	 * The other values, 0 doing, 1 done, 2 failed and 3 wait, are labels and not an ordered
	 * progress: wait at 3 is larger than done at 1.
	 */
	public static final int MERGE_BABY_STATUS_NO_TASK = -1;
	public static final int MERGE_BABY_STATUS_DOING = 0;
	public static final int MERGE_BABY_STATUS_DONE = 1;
	public static final int MERGE_BABY_STATUS_FAILED = 2;
	public static final int MERGE_BABY_STATUS_WAIT = 3;

	// 查询个性化推荐列表中，item是否属于普通宝宝
	public static final int RELATIVE_RECOMMEND_TYPE_NORAMAL = 0;
	// 查询个性化推荐列表中，item是否属于根据年龄算出来的宝宝（非普通宝宝）
	public static final int RELATIVE_RECOMMEND_TYPE_BY_BABY = 1;
	// 个性推荐状态：普通 0，已添加 1，已邀请 2
	public static final int RELATIVE_RECOMMEND_STATUS_NORAMAL = 0; // 关系列表中不存在该关系
	public static final int RELATIVE_RECOMMEND_STATUS_ADD = 1;// 关系列表中存在关系，为普通关系
	public static final int RELATIVE_RECOMMEND_STATUS_INVITED = 2;// 已邀请

	public static final int RELATIVES_INVITE_RAFFLESTEP_ATTEND = 0;// 执行分享动作
	public static final int RELATIVES_INVITE_RAFFLESTEP_RAFFLED = 1;// 已经抽取红包后的状态

}
