/*
 * Holds constants shared by notification code: notification type codes, action and client codes
 * for system notifications, read status values, an error code, API paths and the message-group
 * types in NotiGroupType. Nothing here has state or behaviour. Callers compare int fields against
 * these values or build request paths from the strings.
 */
package com.dw.btime.dto.notification;

public class INotification {
	//系统通知
	public static final int NT_SYS					= 1000;
	/**
	 * Type codes are grouped by leading digit: the 3000s here, the 5000s for the library ones, the
	 * 7000s for relative and baby invitations, and the 8000s and 9000s for mall and community. A
	 * new code should not reuse an existing value.
	 */
	public static final int NT_NEW_COMMENT			= 3001;
	public static final int NT_NEW_ACTIVITY			= 3002;
	public static final int NT_NEW_QUICKLIKE		= 3003;
	public static final int NT_NEW_LIB_COMMENT		= 5001;
	public static final int NT_LIBRARY_LIKE_COMMENT = 5002;
	public static final int NT_LIBRARY_REPLY2COMMENT= 5003;
	public static final int NT_LIBRARY_REPLY2REPLY	= 5004;
	public static final int NT_NEW_POST				= 4001;
	public static final int NT_SYS_EVENT			= 6000;
    //新物流提醒
    public static final int NT_NEW_MALL_LOGISTICS   = 8000;
	//麦麦
    public static final int NT_MAIMAI               = 8001;
	//社区关注，如关注用户，关注话题
	public static final int NT_COMMUNITY_FOLLOW     = 9001;
	//评论点赞
	public static final int NT_COMMUNITY_LIKE_COMMENT = 9002;
	//作业点赞
	public static final int NT_COMMUNITY_LIKE_POST      =  9003;
	//评论的回复
	public static final int NT_COMMUNITY_REPLY2COMMENT = 9004;
	//回复的回复
	public static final int NT_COMMUNITY_REPLY2REPLY    = 9005;
	//评论了作业
	public static final int NT_COMMUNITY_COMMENT_POST        = 9006;
	
	
	   //配对通知
	public static final int NT_NEW_RELATIVE_BINDED	= 7001;

	//亲友邀请通知
	public static final int NT_NEW_RELATIVE_INVITED	= 7002;
	
	//亲友邀请通知
	public static final int NT_BABY_INVITATION	= 7003;
	//系统自带escape
	public static final int NT_AVOID				= 80000000;
	
	/**
	 * Action codes are matched by value, not by declaration order: URL_BROWSER is 3, while
	 * WEBVIEW, declared after it, is 2. Values 5 through 9 are not assigned.
	 */
	public static final int SN_ACTION_NONE  			= 0;//无操作
	public static final int SN_ACTION_SHOW_TEXT  		= 1;//以文本形式显示
	public static final int SN_ACTION_SHOW_URL_BROWSER  = 3;//在浏览器中显示URL
	public static final int SN_ACTION_SHOW_URL_WEBVIEW  = 2;//以webview形式显示URL
	public static final int SN_ACTION_SHOW_URL_QBB6  	= 4;//在系统内调用URL
	public static final int SN_ACTION_SHOW_MODEL	 	= 10;//调用模块
	
	public static final int SN_CLIENT_ALL			= 0;//所有人都可见
	public static final int SN_CLIENT_IOS			= 1;
	public static final int SN_CLIENT_ANDROID		= 2;
	public static final int SN_CLIENT_PC  	 		= 3;
	
	//叮当限制的天数
	public static final int SN_FORUM_USER_LIMIT_DAYS= 20;

	/**
	 * STATUS_UNREADED is 0, so an int status that has never been set to another value reads as
	 * unread.
	 */
	public static final int STATUS_UNREADED = 0;
	public static final int STATUS_READED   = 1;

	/**
	 * Error code numbered apart from the NT_ type codes; its value 4001 equals NT_NEW_POST, so the
	 * field being read decides which of the two is meant.
	 */
	public static final int ERR_SYSTEM_NOTIFICATION_NOT_EXISTED	= 4001;

	//notification/get
	public static final String APIPATH_NOTIFICATION_GET                  = "/notification/get";
	//notification/group/get
	public static final String APIPATH_NOTIFICATION_GROUP_GET            = "/notification/group/get";
    //notification/sys/remove
	public static final String APIPATH_NOTIFICATION_SYS_REMOVE           = "/notification/sys/remove";
    //notification/remove
	public static final String APIPATH_NOTIFICATION_REMOVE               = "/notification/remove";

	/**
	 * 有消息的消息组类型
	 *
	 */
	public static class NotiGroupType {
		/**
		 * Group types start at 1, so 0 matches none of them.
		 */
		public static final int COMMUNITY = 1;
		public static final int LIBRARY   = 2;

		public static final int MAIMAI    = 3;

	}

}
