/*
 * Constants for the commons part of a client–server API: request path strings, numeric error
 * codes, and nested holder classes of int and String codes for button types, life sub-tabs, photo
 * levels, update entry points, webview model names, H5 parameter keys, title bar styles and
 * platform app names. There are no methods and no mutable state; the members are static final
 * values that other code reads. Each value is sent or matched as exact text or as an exact number,
 * so editing one changes what the other side receives.
 */
package com.dw.btime.dto.commons;

public class ICommons {
	/**
	 * Most request paths below begin with "/commons"; the few that do not are noted where they
	 * appear.
	 */
	public static final String APIPATH_CITY_GET = "/commons/city/get";
	
	public static final String APIPATH_PROVINCE_GET = "/commons/province/get";
	
	public static final String APIPATH_INTLPHONECODE_GET = "/commons/intlphonecode/get";
	//从配置信息中获取
	public static final String APIPATH_CONFIG_GET = "/commons/client/config/get";
	//依赖于用户信息获取配置信息
	public static final String APIPATH_CONFIG_GET_BY_USER = "/commons/client/config/get/by/user";
	
	/**
	 * The two application deletion error codes are 23000 and 23001, so a new code added here must
	 * not reuse either value.
	 */
	public static class Error {
		public static final int APPLICATION_STATUS_NOT_CAN_DELETE = 23000;//应用状态不允许删除
		public static final int APPLICATION_NOT_LATEST_NOT_CAN_DELETE = 23001;//应用不是最新，不能删除
	}
	/**
	 * This plain feedback path is under "/commons", but the image variant right after it starts
	 * with "/feedback" instead.
	 */
	public static final String APIPATH_FEEDBACK = "/commons/feedback";
	//带图片的反馈
	public static final String APIPATH_FEEDBACK_WITH_IMAGE = "/feedback/add/with/image";
	/**
	 * There are three log event submit paths: the base one, a "v1" one, and a web one placed under
	 * "/commons/internal".
	 */
	public static final String APIPATH_LOG_EVENT_SUBMIT = "/commons/log/event/submit";
    public static final String APIPATH_LOG_EVENT_V1_SUBMIT = "/commons/log/event/v1/submit";
	public static final String APIPATH_LOG_EVENT_WEB_SUBMIT = "/commons/internal/log/event/web/submit";

	public static final String APIPATH_REPORT_FILE_WRONG_MD5 = "/commons/report/file/wrong/md5";

	/**
	 * Path strings are used verbatim, so the spelling "notexit" here and the mixed case in the
	 * ShortUrlListRes path further down must stay exactly as written to request the same route.
	 */
	public static final String APIPATH_REPORT_FILE_NOTEXIT = "/commons/report/file/notexit";

	public static final String APIPATH_REPORT_CLIENT_ERROR = "/commons/report/client/error";

	public static final String APIPATH_DEFAULT_AVATARS_GET = "/commons/default/avatars/get";

	/**
	 * The two update check paths are laid out differently ("app/update" against
	 * "check/app/update/v2"), so neither is a prefix of the other.
	 */
	public static final String APIPATH_CHECK_APPUPDATE = "/commons/app/update";
	public static final String APIPATH_CHECK_APPUPDATE_V2 = "/commons/check/app/update/v2";
	//检查版本信息
	public static final String APIPATH_COMMONS_CHECK_VERSION_INFO = "/commons/check/version/info";

	public static final String APIPATH_SHORTURLLISTRES_GET = "/commons/ShortUrlListRes/get";

	public static final String APIPATH_WEIXIN_TICKET_GET = "/commons/weixin/ticket/get";

	public static final String APIPATH_USER_TAG_GET = "/commons/user/tag/get";

	public static final String APIPATH_USER_TAG_UPDATE = "/commons/user/tag/update";

	public static final String APIPATH_COMMOM_GET_URL_BY_CODE = "/commons/get/url/by/code";
	public static final String APIPATH_COMMOM_LOCATION_INFO_GET = "/commons/location/info/get";
	//获取自定义按钮分组
	public static final String APIPATH_COMMOM_SELF_BUTTON_GROUP_GET = "/commons/self/button/group/get";

	//微信信息
	public static final String APIPATH_INTERNAL_USER_WEIXIN_ADD = "/commons/internal/user/weixin/add";


	/**
	 * Like the web log submit path, the internal paths sit under "/commons/internal" rather than
	 * directly under "/commons".
	 */
	public static final String APIPATH_INTERNAL_USER_WEIXIN_LOGIN = "/commons/internal/user/weixin/login";

	//原始url通过服务获取
	public static final String APIPATH_ORIGINALURL_GET = "/commons/originalUrl/get";

	//更新原始url
	public static final String APIPATH_ORIGINALURL_UPDATE = "/commons/originalUrl/update";

	//清除更新配置文件缓存
	public static final String APIPATH_CLEAN_CONFIGER_CACHE = "/commons/configer/cache/clean";

	//更新配置信息的值
	public static final String APIPATH_UPDATE_CONFIGER_VALUE = "/commons/configer/value/update";

	//短链url通过服务获取
	public static final String APIPATH_SHORTURL_GET = "/commons/shortUrl/get";

	//提交用户的位置信息
	public static final String APIPATH_USER_LOCATION_UPLOAD = "/commons/user/location/upload";

	//上报表情
	public static final String APIPATH_IMESSAGE_EMOJI_REPORT = "/commons/imessage/emoji/report";

	//app暂停告诉服务端
	public static final String APIPATH_APP_PAUSE = "/commons/app/pause";
	//app恢复告诉服务端
	public static final String APIPATH_APP_RESUME = "/commons/app/resume";
	//获取位置poicode
	public static final String APIPATH_LBS_LOCATION_POI = "/commons/lbs/location/poi/get";

	//获取优品首页信息
	public static final String APIPATH_SUPERIORPRODUCT_HOME_INFO_GET = "/commons/superiorProduct/home/info/get";

	//邀请码类型（邀请码类型:1-通过邀请码绑定关系）
	public static class InviteCodeType {
		/**
		 * This is the only invite code type defined, value 1, which matches the comment on its
		 * holder class.
		 */
		public static final int ADD_RELATIVE_BY_CODE = 1;
	}

	/**
	 * Button codes run from 1001 to 1010 in steps of one, and YOUPIN_OPERA is -1000, outside that
	 * range.
	 */
	public static final class SELF_BUTTON_TYPE {
		public static final int MEMBER_CENTER = 1001;//会员中心
		public static final int MY_INTEGRAL = 1002;//我的积分
		public static final int MAMIYIN = 1003;//买买印
		public static final int MALL_ORDER = 1004;//我的订单
		public static final int MALL_COUPON = 1005;//优惠券
		public static final int MY_COURSE = 1006;//我的课程
		public static final int COLLECTION = 1007;//我的收藏
		public static final int RECOMMEND_GIFT = 1008;//推荐有礼
		public static final int YOUPIN = 1009;//自营优品入口
		public static final int GOODS_CART = 1010;//购物车
		/**
		 * Because this code is negative, it cannot equal any of the positive codes 1001–1010 above
		 * it.
		 */
		public static final int YOUPIN_OPERA = -1000;//假数据,手动运营
	}
	public static final String APIPATH_LIFE_TAB_INFO_GET = "/commons/life/tab/info/get";//生活tab二级tab配置获取

	/**
	 * Sub-tab codes start at 0, and MAIMAI takes that value, so 0 here is a real tab and cannot
	 * double as an unset marker.
	 */
	public static final class LIFE_SUBTAB_TYPE {
		public static final int MAIMAI = 0;//育儿
		public static final int COMMUNITY = 1;//社区
		public static final int COMMUNITY_FOLLOW = 2;//社区关注
	}

    /**
     * The photo config levels are 1, 2 and 3, and no level uses 0.
     */
    public static final class CLIENT_PHOTO_CONFIG_TYPE {
        public static final int HD = 1;
        public static final int SUPERHD = 2;
        public static final int ORIGIN = 3;
    }

	/**
	 * Update entry 0 is the automatic upgrade and 1 is the about page, as the comments below
	 * state.
	 */
	public static final class APP_UPDATE_ENTRY {
		public static final int APP_UPDATE_ENTRY_AUTO = 0;//自动升级
		public static final int APP_UPDATE_ENTRY_ABOUT = 1;//关于页面
	}
    /**
     * Like the feedback image path, this path and the feedback extra info path further down are
     * not under "/commons".
     */
    public static final String APIPATH_WEBURL_INFO_GET = "/web/url/info/get";
    public static final String APIPATH_COMMONS_NET_CHECK_HOST_GET = "/commons/net/check/host/get";
	//直播平台码
	public static final String[] LIVE_PLATFORM_CODE = new String[]{"10000"};

	//webview的key
	public static final String APIPATH_WEBURL_MODEL_KEY = "model";
	/**
	 * The model values are bare identifiers with no leading slash. They mix underscores and camel
	 * case, as in "mall_saleTopic" and "eventH5", so they must be copied exactly.
	 */
	public static final String APIPATH_WEBURL_MODEL_MALL_YOUPIN_HOMEPAGE = "mall_youpin";
	public static final String APIPATH_WEBURL_MODEL_BAODOU = "baodou";
	public static final String APIPATH_WEBURL_MODEL_MALL_IM_BAICHUAN = "mall_im_baichuan";

	/**
	 * 云教育直播
	 */
	public static final String APIPATH_WEBURL_MODEL_YUNEDU_LIVE = "yunedu_live";
	/**
	 * "event" is a prefix of both "event_detail" and "eventH5", so code telling these apart must
	 * compare whole strings, not prefixes.
	 */
	public static final String APIPATH_WEBURL_MODEL_EVENT = "event";//webview的key
	public static final String APIPATH_WEBURL_MODEL_EVENT_DETAIL = "event_detail";//webview的key
	public static final String APIPATH_WEBURL_MODEL_EVENT_H5 = "eventH5";//webview的key
	public static final String APIPATH_WEBURL_MODEL_EVENT_H5_PAGE= "H5_page";//webview的key
	/**
	 * 商品推荐回购
	 */
	public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_REPURCHASE = "mall_recommend_repurchase";//webview的key
	/**
	 * 商品推荐过期优惠券
	 */
	public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_EXPIRECOUPON = "mall_recommend_expirecoupon";//webview的key
	public static final String APIPATH_WEBURL_MODEL_MALL_COUPON_DETAIL = "mall_coupon_detail";//webview的key
	public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_BIRTHDAY = "mall_recommend_birthday";//webview的key
	public static final String APIPATH_WEBURL_MODEL_MALL_SALE_TOPIC = "mall_saleTopic";//webview的key
	public static final String APIPATH_WEBURL_MODEL_MALL_SALE_GUIDE = "mall_saleItemGuide";
	public static final String APIPATH_WEBURL_MODEL_MEMBERSHIP_CENTER = "membership_center";
	/**
	 * This is a request path placed among the model names, and it uses a "/feedback" prefix rather
	 * than "/commons".
	 */
	public static final String APIPATH_FEEDBACK_EXTRA_INFO_GET = "/feedback/extra/info/get";
	/**
	 * BTIME内部直播平台
	 */
	public static final String APIPATH_WEBURL_MODEL_ACTIVITY_LIVE = "activity_live";//webview的key
	/**
	 * BTIME内部H5页面
	 */
	public static final String APIPATH_WEBURL_MODEL_OPT_H5 = "commonH5";//webview的key
	/**
	 * H5交互用的参数key
	 */
	public static class H5paramsTagsKey{
		/**
		 * All key values are lowercase except "qbbUID". The constant names UIDSERECT and TOEKN map
		 * to "uidsecret" and "token".
		 */
		public static final String BID = "bid";
		public static final String SCREENNAME ="screenname";
		public static final String QBBUID = "qbbUID";
		public static final String UIDSERECT="uidsecret";
		public static final String INTEGRAL = "integral";
		public static final String TOEKN = "token";
		public static final String TRACKID = "trackid";
		public static final String TRACKINFO = "trackinfo";
	}

	/**
	 * 头部样式
	 */
	public static class TitleBarStyle {
		/**
		 * Style 0 keeps the normal title bar, and style 1 turns the transparent bar white.
		 */
		public static final int Normal = 0;//正常显示
		public static final int White = 1;//透明改白色
	}
	/**
	 * 适用平台
	 */
	public static class AppName{
		/**
		 * KM and TV extend this value, "btime.android", with a dot and a suffix, so a startsWith
		 * check on ANDROID would also match "btime.android.km" and "btime.android.tv". Compare
		 * whole strings to tell them apart.
		 */
		public static final String ANDROID= "btime.android";//安卓
		/**
		 * IOS and PC share the "qbb6." prefix, while the other app names start with "btime.".
		 */
		public static final String IOS = "qbb6.iphone";
		public static final String KM = "btime.android.km";
		public static final String TV = "btime.android.tv";
		public static final String PC = "qbb6.pctools";
		/**
		 * WEAPP and PAWEAPP share "btime." but differ in everything after it, so neither is a
		 * prefix of the other.
		 */
		public static final String WEAPP = "btime.weapp";
		public static final String PAWEAPP = "btime.miniprogram";
	}

	/**
	 * This path lists bundle versions and sits under "/commons" like most paths above.
	 */
	public static final String APIPATH_REACTNATIVE_BUNDLE_VERSION_LIST_GET = "/commons/reactnative/bundle/version/list/get";

}
