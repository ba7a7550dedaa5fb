/*
 * Gathers fixed values for the activity API: request path strings, error codes, status, type,
 * item, comment, quick-like, scope, privacy and tip numbers, plus three nested holders of more
 * constants. The class holds no state and runs no logic; callers compare or send these values, so
 * changing one changes what is exchanged with any code already using the old value. Several groups
 * reuse the same small integers (0, 1, 2), so a number only has meaning together with the constant
 * group it came from.
 */
package com.dw.btime.dto.activity;

public class IActivity {

	public static final String APIAPTH_DELETE = "/acti/del";
	public static final String APIAPTH_DELETE_SINGLE = "/acti/del/single";

	public static final String APIPATH_NEW = "/acti/new";
	public static final String APIPATH_GET = "/acti/get";
	public static final String APIPATH_COMMENT_GET = "/acti/comment/get";
	public static final String APIPATH_UPDATE = "/acti/update";
	public static final String APIPATH_COMMENT_DELETE = "/acti/comment/delete";
	public static final String APIPATH_REPLY_COMMENT_ADD = "/acti/comment/reply/add";
	public static final String APIPATH_QUICKLIKE_ADD = "/acti/quicklike/add";
	public static final String APIPATH_QUICKLIKE_REMOVE = "/acti/quicklike/remove";
	public static final String APIPATH_ACTIVITY_SEARCH_GET = "/acti/search/get";
    public static final String APIPATH_STATIS_GET = "/acti/statis/get";
	public static final String APIPATH_ACTI_INFO_GET = "/acti/info/get";
	public static final String APIPATH_SHARED_ACTI_INFO_GET = "/acti/info/get/shared";
	public static final String APIPATH_ITEM_LIKE_ADD = "/acti/item/like/add";
	public static final String APIPATH_ITEM_LIKE_DEL = "/acti/item/like/del";
	public static final String APIPATH_ACTIVITY_GET_BY_INVITATION = "/acti/get/by/invitation";

	public static final int ERR_NEED_TITLE = 3001;
	public static final int ERR_MUST_OPERATED_BY_OWNER = 3002;
	public static final int ERR_INVALID_ACTID = 3003;
	public static final int ERR_NEED_ACTID = 3004;
	/**
	 * The next six codes are derived from ERR_NEED_ACTID: 3004 + 1 = 3005 for
	 * ERR_NO_ACTIVITY_ITEMS up to 3004 + 6 = 3010 for ERR_VIEW_RANGE_NOT_EXIST, so changing
	 * ERR_NEED_ACTID shifts all six, while ERR_NO_RIGHT_EDIT_ACTIVITY is fixed at 3011 and would
	 * not move with them.
	 */
	public static final int ERR_NO_ACTIVITY_ITEMS = ERR_NEED_ACTID + 1;
	public static final int ERR_NEED_FILE_ID = ERR_NEED_ACTID + 2;
	public static final int ERR_TEXT_REQUIRED = ERR_NEED_ACTID + 3;
	public static final int ERR_TEXT_EXCEED_LIMIT = ERR_NEED_ACTID + 4;
	public static final int ERR_VIEW_RANGE_NAME_ALREADY_EXIST = ERR_NEED_ACTID + 5;
	public static final int ERR_VIEW_RANGE_NOT_EXIST = ERR_NEED_ACTID + 6;

	public static final int ACTIVITY_STATUS_NORMAL = 0;
	public static final int ACTIVITY_STATUS_DELETE = 1;
	public static final int ACTIVITY_STATUS_INVISIBLE = 2;
	public static final int ACTIVITY_STATUS_CONTENT_TS = 10;

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_FIRSTTIME = 1;

	public static final int ITEM_TYPE_PHOTO = 0;
	public static final int ITEM_TYPE_VIDEO = 1;
	public static final int ITEM_TYPE_AUDIO = 2;
	public static final int ITEM_TYPE_GROWTH = 3;
	public static final int ITEM_TYPE_WELCOME = 4;
	public static final int ITEM_TYPE_BIRTHDAY = 5;
	public static final int ITEM_TYPE_LOCATION = 6;
	public static final int ITEM_TYPE_FIRSTTIME = 7;
	public static final int ITEM_TYPE_PREWEIGHT = 8;

	/**
	 * ITEM_TYPE_BBSTORY is 1000, far from the 0 to 8 run of the other item types, so a range test
	 * over 0..8 does not include it.
	 */
	public static final int ITEM_TYPE_BBSTORY = 1000;

	public static final int COMMENT_TYPE_TEXT = 0;
	public static final int COMMENT_TYPE_VOICE = 1;

	public static final int QUICKLIKE_ITEM_NONE = 0;
	public static final int QUICKLIKE_ITEM_CUTE = 1;
	public static final int QUICKLIKE_ITEM_LOVE = 2;
	public static final int QUICKLIKE_ITEM_EMBARRASS = 3;
	public static final int QUICKLIKE_ITEM_RISUS = 4;
	public static final int QUICKLIKE_ITEM_AMAZING = 5;

	public static final String SCOPE_FIRSTTIME = "firsttime";
	public static final String SCOPE_BABY = "baby";
	/**
	 * These keys are joined at compile time: SCOPE_BABY + "UpdateTime" gives "babyUpdateTime" and
	 * SCOPE_BABY + "Liked" gives "babyLiked", so changing SCOPE_BABY changes both.
	 */
	public static final String SCOPE_BABYUPDATETIME = SCOPE_BABY + "UpdateTime";
	public static final String SCOPE_BABY_LIKED = SCOPE_BABY + "Liked";

    public static final String APIPATH_ACTIVITY_GREENTING_CARD_GET = "/acti/greenting/card/get";
	public static final String APIPATH_ACTIVITY_FIRSTTIME_LIST_GET = "/acti/ft/list/get";
    public static final String APIPATH_ACTIVITY_GREENTING_CARD_MESSAGE_SEND = "/acti/greenting/card/message/send";
	public static final String APIPATH_ACTIVITY_GET_FOR_PRINT_PHOTOBOOK = "/acti/get/for/print/photobook";
    public static final String APIPATH_ALBUM_STATIS_GET= "/acti/album/statis/get";
    public static final String APIPATH_ACTIVITY_VIEW_RANGE_ADD= "/acti/view/range/add";
    public static final String APIPATH_ACTIVITY_VIEW_RANGE_DELETE= "/acti/view/range/delete";
    public static final String APIPATH_ACTIVITY_VIEW_RANGE_UPDATE= "/acti/view/range/update";
    public static final String APIPATH_ACTIVITY_VIEW_RANGE_GET= "/acti/view/range/get";

    public static final int ERR_NO_RIGHT_EDIT_ACTIVITY = 3011;

    /**
     * Nothing in this class enforces this length, so any check has to read the constant itself.
     */
    public final static int MAX_ACTIVITY_DES_LENGTH = 1800;

    public final static int PRIVACY_SECRET = 0;
    public final static int PRIVACY_OPEN = 1;
    public final static int PRIVACY_PUBLIC = 2;

    /**
     * This group and the one below both use 0 to 2: here NONE, NOT_VISBLE_TO_GUARDIAN and
     * VISBLE_TO_ALL, below VISBLE_TO_GUARDIAN, CLOSE and URL, so the same number means different
     * things depending on which group a field uses.
     */
    public final static int ACTIVITY_TIP_NONE = 0;
    public final static int ACTIVITY_TIP_NOT_VISBLE_TO_GUARDIAN = 1;
    public final static int ACTIVITY_TIP_VISBLE_TO_ALL = 2;

    public final static int ACTIVITY_TIP_VISBLE_TO_GUARDIAN = 0;
    public final static int ACTIVITY_TIP_CLOSE = 1;
    public final static int ACTIVITY_TIP_URL= 2;

    /**
     * These holders are non-static inner classes, but their static final constants can be read as
     * IActivity.ActivityTipChannel.Baby without any instance.
     */
    public class ActivityTipChannel {
        public final static int Baby = 1;
        public final static int LitClass = 2;
    }

  /**
   * Each key's string equals its field name, so renaming a field without editing its string leaves
   * the old key in use.
   */
  public class ActivityTipConfigKey {
        public static final String
                ID = "ID",
                title= "title",
                url = "url",
                pic = "pic",
                startTime = "startTime",
                endTime = "endTime",
                btnDes = "btnDes";
    }

    /**
     * Normal 0 and Deleted 1 match ACTIVITY_STATUS_NORMAL and ACTIVITY_STATUS_DELETE in value but
     * are separate constants.
     */
    public class ViewRangeStatus {
        public final static int Normal = 0;
        public final static int Deleted= 1;
    }

}
