/*
 * Collects, in one constant-only interface, the request paths of the ad endpoints and the integer
 * and string codes that ad records, placements, targeting, tracking and orders carry. Nothing here
 * holds state or runs code: every field is implicitly public static final, and every nested class
 * is implicitly public and static, so callers write IAd.AdStatus.PAUSED or implement the interface
 * to use the top-level names directly. Most groups are short consecutive ranges starting at 0 or
 * 1, but one member name often has different values in different groups, so a code means something
 * only together with its class.
 */
package com.dw.btime.dto.ad;

public interface IAd {
    /**
     * Paths are relative, with no host, and each begins with "/ad/". Versioned variants add "/v1"
     * or "/v2" to the unversioned path, so every version stays a separate path constant.
     */
    String APIPATH_AD_AREA_GROUP_LIST_GET = "/ad/area/group/list/get";
    String APIPATH_AD_AREA_GROUP_UPDATE = "/ad/area/group/update";
    String APIPATH_AD_BANNER_LIST_GET = "/ad/banner/list/get";
    String APIPATH_AD_BANNER_LIST_GET_V1 = "/ad/banner/list/get/v1";
    String APIPATH_AD_COMMUNITY_CATEGORY_LIST_GET = "/ad/community/category/list/get";
    String APIPATH_AD_OPT_PREVIEW_ITEM_GET_BY_ID = "/ad/preview/item/get";
    String APIPATH_AD_OVERLAY_LIST_GET = "/ad/overlay/list/get";
    String APIPATH_AD_OVERLAY_LIST_GET_V1 = "/ad/overlay/list/get/v1";
    String APIPATH_AD_OVERLAY_LIST_GET_V2 = "/ad/overlay/list/get/v2";
    @Deprecated
    String APIPATH_AD_OVERLAY_VISIT = "/ad/overlay/visit";

    /**
     * AREA_NATIONWIDE equals AREA_GROUP_TYPE_MALL (both 1) but belongs to a different code space,
     * so comparing a value against both cannot tell an area from a group type.
     */
    int AREA_NATIONWIDE = 1;
    /**
     * Group types run consecutively from 0 to 7, so a range check of 0..7 covers exactly the
     * declared types.
     */
    int AREA_GROUP_TYPE_AD = 0;//广告
    int AREA_GROUP_TYPE_MALL = 1; //商城
    int AREA_GROUP_TYPE_ASSOCIATION = 2; //会员工具
    int AREA_GROUP_TYPE_LIBRARY_PLAN = 3;//育儿内容
    int AREA_GROUP_TYPE_EVENT = 4;//活动
    int AREA_GROUP_TYPE_PREGNANT_POST = 5;//孕育论坛
    int AREA_GROUP_TYPE_PARENTING = 6;//育儿引导
    int AREA_GROUP_TYPE_MSG = 7;//消息

    /**
     * LARGE is 0 and SMALL is 2, so a larger value means a smaller size, and ordering by value
     * sorts from large to small.
     */
    class AdSize {
        public static final int LARGE = 0;
        public static final int MIDDLE = 1;
        public static final int SMALL = 2;
    }

    /**
     * NO is 0 and YES is 1 here, the reverse of TrackDeviceInfo, so the two flag classes must not
     * stand in for each other.
     */
    class HotKeyHighLight {
        public static final  int NO = 0;
        public static final  int YES = 1;
    }

    /**
     * The four members here share their names with the members of the three string classes below,
     * which give a footer, an extra-info label and a display name. A lookup must pick the
     * same-named field, because those classes have no index or map tying them to these numbers.
     */
    class AdMultitypeHotKeyType {
        public static final int EVENT = 0;
        public static final int MAIMAI = 1;
        public static final int COMMUNITY = 2;
        public static final int ARTICLE = 3;
    }

    /**
     * Every member holds the same text, so the footer alone does not show which hot-key type
     * produced it.
     */
    class AdMultitypeHotKeyFooter {
        public static final String EVENT = "查看详情";
        public static final String MAIMAI = "查看详情";
        public static final String COMMUNITY = "查看详情";
        public static final String ARTICLE = "查看详情";
    }
    /**
     * EVENT has its own label, while the other three members share a single label.
     */
    class AdMultitypeHotKeyExtraInfoName {
        public static final String EVENT = "相关试用报告";
        public static final String MAIMAI = "相关评论";
        public static final String COMMUNITY = "相关评论";
        public static final String ARTICLE = "相关评论";
    }

    class AdMultitypeHotKeyTypeName {
        public static final String EVENT = "活动";
        public static final String MAIMAI = "买买";
        public static final String COMMUNITY = "社区";
        public static final String ARTICLE = "知识";
    }
    
    /**
     * Values run from 0 to 4. The trailing notes do not repeat the member names, so the value, not
     * the name or note, is what is stored and compared.
     */
    class AdStyle {
        public static final int CPA = 0;//cpv
        public static final int CPD = 1;//cpv-full
        public static final int CPC = 2;//cpc
        public static final int CPM = 3;//cpm联盟
        public static final int INNER = 4;//多类型热词
    }

    /**
     * The six statuses are consecutive from 0 to 5. NORMAL is the only value 0, so an unset int
     * field reads as NORMAL.
     */
    class AdStatus {
        public static final int NORMAL = 0;//正常
        public static final int TO_PUBLISH = 1;//待上架
        public static final int PAUSED = 2;//已暂停
        public static final int FINISHED = 3;//已结束
        public static final int CANCEL = 4;//已取消
        public static final int DISABLE = 5;//已失效
    }

    /**
     * The member that shares its name with one in AdTrackType is 2 here and 3 there, so source
     * codes and track codes cannot be swapped for each other.
     */
    class AdSource {
        public static final int QBB = 0;
        public static final int TANX = 1;//阿里妈妈
        public static final int TENCENT = 2;
    }

    /**
     * Layout codes 1 to 5 are post layouts and 6 to 10 are the community variants, with NORMAL at
     * 0. COMMUNITY_POST (10) is the last and highest value.
     */
    class AdFlowType {
        public static final int NORMAL = 0;//正常:过期活动处理
        public static final int POST_3PIC = 1; //三小图
        public static final int POST_1PIC = 2; //一大图
        public static final int POST_LEFTPIC = 3; //左小图 右大图
        public static final int POST_VIDEO = 4; //视频
        public static final int POST_TOP = 5; //置顶
        public static final int COMMUNITY_POST_MULTIPIC = 6; //社区多图
        public static final int COMMUNITY_POST_LARGEPIC = 7; //社区大图
        public static final int COMMUNITY_POST_SMALLPIC = 8; //社区小图（右边部分大图规格）
        public static final int COMMUNITY_POST_VIDEO = 9; //社区视频
        public static final int COMMUNITY_POST =10; //社区
    }

    /**
     * These values choose which group of placeholders in AdTrackApiDefine applies, matched by the
     * same name suffix.
     */
    class AdTrackType {
        public static final int MIAO_ZHEN = 0; //秒针
        public static final int AD_MASTER = 1; //AdMaster
        public static final int DONG_FENG = 2; //东风
        public static final int TENCENT = 3; //腾讯
    }

    /**
     * COMMON is 0, so a device field left at its int default targets every device.
     */
    class TargetDevice {
        public static final int COMMON = 0;  //通用
        public static final int ANDROID = 1; //安卓设备适应
        public static final int IOS = 2; //ios设备适应
        public static final int MINIPROGRAM = 3; //小程序
    }

    /**
     * COMMON is 0, so an unset relative field means no relative restriction.
     */
    class TargetRelative {
        public static final int COMMON = 0;  //通用
        public static final int PARENT = 1; //父母文章适应
        public static final int EDLER = 2; //长辈
    }

    /**
     * The values 1, 2 and 4 are distinct powers of two, so if they are combined with a bitwise OR,
     * each phase stays readable on its own. For example EARLY | LATE gives 5, and 5 & MID gives 0.
     */
    class TargetBabyPregnantPhase {
        public static final int EARLY = 1; //孕前-孕4月
        public static final int MID = 2; //孕5-孕10月
        public static final int LATE = 4;
    }

    /**
     * Tags start at 1, so 0 is no declared overlay tag. The trailing notes split tags into the
     * full-screen stretched kind (1) and the cropped kinds (2 to 6).
     */
    class AdOverlayTag {
        public static final int JPG_PAD = 1; //广告闪屏: jpg-全屏拉伸（未开启‘logo展示）
        public static final int JPG_NORMAL = 2; //内容开屏：jpg-正常裁剪（未开启‘logo展示）
        public static final int JPG_NORMAL_LOGO = 3; //内容开屏：jpg-正常裁剪（开启‘logo展示）
        public static final int GIF_NORMAL = 4; //内容开屏：gif-正常裁剪（未开启‘logo展示）
        public static final int JPG_NORMAL_LOGO_X = 5; //内容开屏：jpg-正常裁剪（未开启‘logo展示，开启了ab新版开屏）
        public static final int GIF_NORMAL_X = 6; //内容开屏：gif-正常裁剪（未开启‘logo展示，开始了ab新版开屏）

    }

    /**
     * Forms run consecutively from 0 to 4, with NORMAL as the zero default.
     */
    class AdBannerForm {
        public static final int NORMAL = 0; //大图
        public static final int PREGNANT_ARTICLE = 1; //孕期文章
        public static final int PREGNANT_KNOWLEDGE_PIC = 2; //孕期知识长图
        public static final int PARENTING_KEYPOINT = 3; //育儿知识
        public static final int PARENTING_PIC = 4; //育儿长图
    }

    /**
     * ARTICLE is 2 here, while AdSearchItemType.ARTICLE is 1. The key type and the item type
     * therefore use separate code spaces.
     */
    class AdSearchKeyType{
        public static final int COMMON = 0;
        public static final int COMMUNITY = 1;
        public static final int ARTICLE = 2;
        public static final int RECIPE = 3;
        public static final int SALE = 4;
        public static final int FOOD = 5;//辅食转GIO
    }

    /**
     * The only item type declared, with value 1.
     */
    class AdSearchItemType{
        public static final int ARTICLE = 1;
    }

    /**
     * DELETED (2) comes after HIDE, so a check for "not shown" as value != SHOW also matches
     * deleted hot keys.
     */
    class AdMultitypeHotKeyStatus {
        public static final int SHOW = 0;//显示
        public static final int HIDE = 1;//隐藏
        public static final int DELETED = 2; //已删除
    }

    /**
     * Tells ad-managed banners (0) from operations-managed ones (1). PlanType uses the same 0 and
     * 1 split for its own meaning.
     */
    class BannerManager{
        /***
         *广告
         */
        public static final int  AD = 0;
        /***
         * 运营管理
         */
        public static final int OPERATION = 1;
    }

    /**
     * The six order states are consecutive from 0 to 5. Reserved states (0, 1) come before sold
     * states (2, 3), then pending and deleted.
     */
    class AdOrderStatus{
        public static final int RESERVE_ALL = 0;//全部预约
        public static final int RESERVE_PART = 1; //部分预约
        public static final int SOLD_ALL = 2; //全部销售
        public static final int SOLE_PART = 3; //部分销售
        public static final int PENDING = 4;//客户确认中
        public static final int DELETED = 5;//已删除
    }
    /**
     * The four review elements are numbered from 0 to 3 in declaration order.
     */
    class AdOrderExamineElement {
        public static final int CONTRACT = 0;//合同
        public static final int PAID = 1;//付款明细
        public static final int EXECUTION = 2;//执行
        public static final int MATERIAL = 3;//素材
    }

    /**
     * YES is 0, so an int field left at its default already reads as reported.
     */
    class TrackDeviceInfo {
        public static final int YES = 0;//已经上报
        public static final int NO = 1;//未上报
    }

    /**
     * Placeholder tokens, each wrapped in double underscores. A tracking URL template holds them,
     * and device and request values replace them before the URL is sent.
     */
    class AdTrackApiDefine{
        /**
         * Tokens that carry the QBB marker are the in-app form. A suffixed twin such as
         * TRACKAPI_DEFINE_IDFA_MIAOZHEN holds the bare form that one tracker expects.
         */
        public static final String TRACKAPI_DEFINE_IDFA = "__QBBIDFA__";
        public static final String TRACKAPI_DEFINE_IDFA_MIAOZHEN = "__IDFA__";
        public static final String TRACKAPI_DEFINE_IMEI = "__QBBIMEI__";
        public static final String TRACKAPI_DEFINE_IMEI_MIAOZHEN = "__IMEI__";
        public static final String TRACKAPI_DEFINE_MAC = "__QBBMAC__";
        public static final String TRACKAPI_DEFINE_MAC_MIAOZHEN = "__MAC__";
        public static final String TRACKAPI_DEFINE_MAC1 = "__QBBMAC1__";
        public static final String TRACKAPI_DEFINE_MAC1_MIAOZHEN = "__MAC1__";
        public static final String TRACKAPI_DEFINE_OPENUDID = "__QBBOPENUDID__";
        public static final String TRACKAPI_DEFINE_OPENUDID_MIAOZHEN = "__OPENUDID__";
        public static final String TRACKAPI_DEFINE_ANDROIDID = "__QBBANDROIDID__";
        public static final String TRACKAPI_DEFINE_ANDROIDID_MIAOZHEN = "__ANDROIDID__";
        public static final String TRACKAPI_DEFINE_ANDROIDID1 = "__QBBANDROIDID1__";
        public static final String TRACKAPI_DEFINE_ANDROIDID1_MIAOZHEN = "__ANDROIDID1__";
        public static final String TRACKAPI_DEFINE_DUID = "__QBBDUID__";
        public static final String TRACKAPI_DEFINE_DUID_MIAOZHEN = "__DUID__";
        public static final String TRACKAPI_DEFINE_OS = "__QBBOS__";
        public static final String TRACKAPI_DEFINE_OS_MIAOZHEN = "__OS__";
        public static final String TRACKAPI_DEFINE_OSVS = "__QBBOSVS__";
        /**
         * Some QBB tokens, such as OSVS, TERM, AKEY, TS, MUID, ANAME, ADWH and ISOFFLINE, have no
         * twin in the first suffixed group, so nothing there replaces them for that tracker.
         */
        public static final String TRACKAPI_DEFINE_APP = "__QBBAPP__";
        public static final String TRACKAPI_DEFINE_APP_MIAOZHEN = "__APP__";
        public static final String TRACKAPI_DEFINE_TERM = "__QBBTERM__";
        public static final String TRACKAPI_DEFINE_IESID = "__QBBIESID__";
        public static final String TRACKAPI_DEFINE_IESID_MIAOZHEN = "__IESID__";
        public static final String TRACKAPI_DEFINE_IP = "__QBBIP__";
        public static final String TRACKAPI_DEFINE_IP_MIAOZHEN = "__IP__";
        public static final String TRACKAPI_DEFINE_AKEY = "__QBBAKEY__";
        public static final String TRACKAPI_DEFINE_TS = "__QBBTS__";
        public static final String TRACKAPI_DEFINE_MUID = "__QBBMUID__";
        public static final String TRACKAPI_DEFINE_ANAME = "__QBBANAME__";
        public static final String TRACKAPI_DEFINE_ADWH = "__QBBADWH__";
        public static final String TRACKAPI_DEFINE_ISOFFLINE = "__QBBISOFFLINE__";
        public static final String TRACKAPI_DEFINE_UPX = "__QBB_UP_X__";
        public static final String TRACKAPI_DEFINE_UPY = "__QBB_UP_Y__";
        public static final String TRACKAPI_DEFINE_DOWNX = "__QBB_DOWN_X__";
        public static final String TRACKAPI_DEFINE_DOWNY = "__QBB_DOWN_Y__";
        public static final String TRACKAPI_DEFINE_WIDTH = "__QBBWIDTH__";
        public static final String TRACKAPI_DEFINE_HEIGHT = "__QBBHEIGHT__";
        public static final String TRACKAPI_DEFINE_REQWIDTH = "__QBB_REQ_WIDTH__";
        public static final String TRACKAPI_DEFINE_REQHEIGHT = "__QBB_REQ_HEIGHT__";

        //adMaster
        public static final String TRACKAPI_DEFINE_IDFA_ADMASTER = "__IDFA__";
        /**
         * Several of these strings are identical to those in the other suffixed groups. For
         * example "__IDFA__" appears in three groups, so matching by value alone cannot show which
         * tracker a template targets.
         */
        public static final String TRACKAPI_DEFINE_IMEI_ADMASTER = "__IMEI__";
        public static final String TRACKAPI_DEFINE_MAC_ADMASTER = "__MAC__";
        public static final String TRACKAPI_DEFINE_OPENUDID_ADMASTER = "__OPENUDID__";
        public static final String TRACKAPI_DEFINE_ANDROIDID_ADMASTER = "__ANDROIDID__";
        public static final String TRACKAPI_DEFINE_AKEY_ADMASTER = "__AKEY__";
        public static final String TRACKAPI_DEFINE_TS_ADMASTER = "__TS__";
        public static final String TRACKAPI_DEFINE_MUID_ADMASTER = "__MUID__";
        public static final String TRACKAPI_DEFINE_ANAME_ADMASTER = "__ANAME__";
        public static final String TRACKAPI_DEFINE_OS_ADMASTER = "__OS__";
        public static final String TRACKAPI_DEFINE_ADWH_ADMASTER = "__ADWH__";
        public static final String TRACKAPI_DEFINE_IP_ADMASTER = "__IP__";
        public static final String TRACKAPI_DEFINE_TERM_ADMASTER = "__TERM__";
        public static final String TRACKAPI_DEFINE_MUDS_ADMASTER = "__MUDS__";
        public static final String TRACKAPI_DEFINE_OSVS_ADMASTER = "__OSVS__";
        public static final String TRACKAPI_DEFINE_ISOFFLINE_ADMASTER = "__ISOFFLINE__";
        //dongfeng
        public static final String TRACKAPI_DEFINE_MAC_DONGFENG = "__MAC__";
        /**
         * Only three device tokens are declared for this tracker, so any other placeholder in its
         * templates has no constant of its own here.
         */
        public static final String TRACKAPI_DEFINE_IMEI_DONGFENG = "__IMEI__";
        public static final String TRACKAPI_DEFINE_IDFA_DONGFENG = "__IDFA__";
        //tencent
        public static final String TRACKAPI_DEFINE_DOWNX_TENCENT = "__DOWN_X__";
        public static final String TRACKAPI_DEFINE_DOWNY_TENCENT = "__DOWN_Y__";
        public static final String TRACKAPI_DEFINE_UPX_TENCENT = "__UP_X__";
        public static final String TRACKAPI_DEFINE_UPY_TENCENT = "__UP_Y__";
        public static final String TRACKAPI_DEFINE_WIDTH_TENCENT = "__WIDTH__";
        public static final String TRACKAPI_DEFINE_HEIGHT_TENCENT = "__HEIGHT__";
        public static final String TRACKAPI_DEFINE_REQWIDTH_TENCENT = "__REQ_WIDTH__";
        public static final String TRACKAPI_DEFINE_REQHEIGHT_TENCENT = "__REQ_HEIGHT__";
    }

    /**
     * Attribute keys read from a native ad's attribute set. The image keys are numbered img_url,
     * then img_url2 to img_url4, and img_sm sits apart from them.
     */
    class TanxNativeAdAttr{
        public static final String TANX_ATTR_TITLE = "title";
        public static final String TANX_ATTR_DESCRIPTION = "description";
        public static final String TANX_ATTR_VIDEO = "video";
        public static final String TANX_ATTR_IMG_URL = "img_url";
        public static final String TANX_ATTR_IMG_URL2 = "img_url2";
        public static final String TANX_ATTR_IMG_URL3 = "img_url3";
        public static final String TANX_ATTR_IMG_URL4 = "img_url4";
        public static final String TANX_ATTR_IMG_SM = "img_sm";
        public static final String TANX_ATTR_ADV_NAME = "adv_name";
        public static final String TANX_ATTR_AD_WORDS = "ad_words";
    }
    /**
     * ERROR_CODE_SUCC is the String "200", not an int, so a response code must be compared with
     * equals on its string form.
     */
    class MeadJohnson{
        public static final String ERROR_CODE_SUCC="200";
        public static final String COMPANY_NAME = "meadJohnson";
        /**
         * Registration statuses are consecutive from 100 to 105, so a check of 100..105 matches
         * exactly these six.
         */
        public static final int REGIST_STATUS_MEMBER = 100;//是我们的会员和b端会员
        public static final int REGIST_STATUS_NUA = 101;//是我们的会员非b端会员
        public static final int REGIST_STATUS_NMANUA = 102;//不是我们的会员也不是b端会员
        public static final int REGIST_STATUS_NMA = 103;
        public static final int REGIST_STATUS_UNMEMBER = 104;//今年注册的新会员
        public static final int REGIST_STATUS_OLDMEMBER = 105;//之前注册的老会员
    }

    /**
     * Only two plan types are declared: COMMON (0) and OPERATION (1).
     */
    class PlanType{
        public static final int COMMON = 0;
        //运营活动
        public static final int OPERATION = 1;
    }

    /**
     * Placement codes are grouped by prefix: OL_ in 1001-1004, BN_ in 1100-1236, FL_ in 1300-1320,
     * TP_ at 1400, SA_ in 1510-1561 and SEARCH_ in 1601-1604. They are not declared in numeric
     * order, and deprecated codes are still declared, so a new code must be checked against the
     * whole class to keep it unique.
     */
    class Type {
        public static final int OL_STARTPAGE = 1001;//start page
        public static final int OL_MAIMAI = 1002;//maimai main page card
        public static final int OL_ACTIVITY = 1003;//更多无奖活动
        public static final int OL_YUER = 1004;//育儿
        /**
         * Several BN_PARENTING_* and SEARCH_* names reappear in TypeFrom with three-digit values.
         * For example, BN_PARENTING_DAILYNEWS is 1230 here and 705 there.
         */
        public static final int BN_PARENTING_DAILYNEWS =  1230;//最新动态
        public static final int BN_PARENTING_BANNER =  1231;//topBanner
        public static final int BN_PARENTING_TOOL =  1232;//topTool
        public static final int BN_PARENTING_EVENT =  1233;//活动干货
        public static final int BN_LIB_RECIPE_FEEDS = 1234;//FEEDS
        public static final int BN_NEWS_ATTCHED_BAR =  1235;//新闻文末浮标
        public static final int BN_PARENTING_TOOL_PREGNANCY=  1236;//孕早期 banner 本期主推
        /**
         * The BN_FLOAT_RECORD family (1220-1222) is declared after 1236, and BN_FLOAT_RECORD is
         * 601 in TypeFrom.
         */
        public static final int BN_FLOAT_RECORD = 1220;
        public static final int BN_FLOAT_RECORD_PREGNANT = 1221;
        @Deprecated
        public static final int BN_FLOAT_RECORD_LITCLASS = 1222;
        public static final int BN_LIB_ARTICLE = 1201;//图文内容
        public static final int BN_LIB_RECIPE = 1202;//食谱
        @Deprecated
        public static final int BN_LIB_AUDIO = 1203;//音频内容
        public static final int BN_LIB_AUDIO_NEW = 1204;//音频内容
        public static final int BN_LIB_AUDIO_STREAM = 1205;//音频内容
        @Deprecated
        public static final int BN_YUER = 1100;//育儿tab场景
        @Deprecated
        public static final int BN_PARENT_ASSIST = 1110;//同龄父母坊同龄父母坊
        @Deprecated
        public static final int BN_PREGNANT = 1120;//孕育tab场景
        public static final int BN_PREGNANT_ROLL = 1121;//孕育tab场景
        public static final int BN_PREGNANT_FEED_KNOWLEDGE = 1122;//孕育tab场景
        public static final int BN_COMMUNITY = 1130;//社区tab场景
        public static final int BN_NEWS = 1140;//新闻
        public static final int BN_NEWS_FULL = 1141;//新闻
        public static final int BN_NEWS_LEFT = 1142;//新闻
        public static final int TP_ORDER_PAY = 1400;//订单支付完成界面
        public static final int SA_EVENT_TOPIC = 1510;//话题答谢卡
        public static final int SA_LIB_PLAYLIST = 1530;//播单
        @Deprecated
        public static final int SA_EVENT_MODFLAGINFO = 1540;//用于通过修改主动发现运营后台活动频道的性别等属性，来强制刷新‘活动tab’的数据
        @Deprecated
        public static final int SA_NEWS_ARTICLE = 1550;//妈妈说（新）
        /**
         * These four search codes (1601-1604) line up with TypeFrom 701-704, which is a fixed
         * offset of 900 for this group only.
         */
        public static final int SEARCH_YUER_OUT_KEY = 1601; //自带词
        public static final int SEARCH_YUER_INNER_KEY = 1602; //自输入
        public static final int SEARCH_YUER_HOT_KEY = 1603; //搜索热词类型
        public static final int SEARCH_YUER_TOP = 1604; //搜索区热词类型


        /**
         * The deprecated community flow codes 1300-1303 still appear, and TypeFrom keeps
         * FLOW_ALPHA to FLOW_VIDEO at 300-303.
         */
        @Deprecated
        public static final int FL_COMMUNITY_ALPHA = 1300;//社区alpha流
        @Deprecated
        public static final int FL_COMMUNITY_BETA = 1301;//社区beta流
        @Deprecated
        public static final int FL_COMMUNITY_GAMMA = 1302;//社区gamma流
        @Deprecated
        public static final int FL_COMMUNITY_VIDEO = 1303;//社区video流
        public static final int FL_COMMUNITY_FEED = 1320;//社区feed流
        public static final int FL_PREGNANT_COMMUNITY = 1310;//孕妈讨论

        /**
         * Here IDEA_ANSWER (1560) is lower than ASSOIATION (1561), while TypeFrom has ASSOIATION
         * at 709 and IDEA_ANSWER at 710. No single offset converts one class into the other, so
         * codes must be mapped by name.
         */
        public static final int SA_PARENTING_IDEA_ANSWER = 1560;//意见回复
        public static final int SA_PARENTING_ASSOIATION = 1561;//引导卡片


    }

    /**
     * Origin codes are grouped by hundreds: 100 for overlay, 200s for banners and feeds, 300s for
     * flows, 400 and 500s for tips and software, 600s and 700s for records, search and parenting
     * slots, and 801 for the news bar.
     */
    class TypeFrom {
        public static final int OVERLAY = 100;//Overlay
        public static final int BANNER_AS_ATTACTH = 200;//banner作为主题
        public static final int BANNER_IN_LIST = 201;//列表中
        public static final int BANNER_SOLO = 202;//singal
        public static final int BANNER_NEWS = 203;//NEWS
        public static final int BANNER_AUDIO_NEW = 204;//声音的new
        public static final int BANNER_AUDIO_STREAM = 205;//声音的new
        public static final int FEED_PREGNANT_KNOWLEDGE = 207;//孕期知识
        /**
         * FLOW_FEED (206) is declared after FEED_PREGNANT_KNOWLEDGE (207), so declaration order is
         * not numeric order within the 200s.
         */
        public static final int FLOW_FEED = 206;
        public static final int FLOW_ALPHA = 300;//社区alpha流
        public static final int FLOW_BETA = 301;//社区beta流
        public static final int FLOW_GAMMA = 302;
        public static final int FLOW_VIDEO = 303;
        public static final int FEED_COMMUNITY = 304;//社区Feed
        public static final int FEED_RECIPE = 305;//食谱
        public static final int TIPS = 400;//小贴士
        public static final int SOFT = 500;//软件
        public static final int SOFT_MODFLAGINFO = 501;//通过修改主动发现成长工具和知识建议频道的性别等属性，来强制刷新‘成长工具箱’的数据
        public static final int BN_FLOAT_RECORD = 601;
        public static final int NEWS_ATTCHED_BAR = 801;
        /**
         * The 700s hold both the search codes (701-704) and the parenting slots (705-710), so the
         * hundreds digit alone does not tell these two sets apart.
         */
        public static final int SEARCH_YUER_OUT_KEY = 701; //自带词
        public static final int SEARCH_YUER_INNER_KEY = 702; //自输入
        public static final int SEARCH_YUER_HOT_KEY = 703; //搜索热词类型
        public static final int SEARCH_YUER_TOP = 704; //搜索区热词类型
        public static final int BN_PARENTING_DAILYNEWS =  705;//最新动态
        public static final int BN_PARENTING_BANNER =  706;//topBanner
        public static final int BN_PARENTING_TOOL =  707;//topTool
        public static final int BN_PARENTING_EVENT =  708;//活动干货

        public static final int SA_PARENTING_ASSOIATION = 709;//引导卡片
        public static final int SA_PARENTING_IDEA_ANSWER = 710;//意见回复


    }

    /**
     * These are boxed Integer fields, not int, so they are not compile-time constants and cannot
     * be switch case labels. Compare them with equals, because == on Integer compares references.
     */
    class OverlayMode {
        public static final Integer LAUNCH = 0;
        public static final Integer ACTIVE = 1;
        public static final Integer LAUNCH_AND_ACTIVE = 2;
    }

    /**
     * The member names are mixed case, and values start at 1, so 0 is not a declared statistic
     * type.
     */
    class OverlayStatisType{
        public static final int View = 1;
        public static final int Click = 2;
        public static final int Skip = 3;
    }
}
