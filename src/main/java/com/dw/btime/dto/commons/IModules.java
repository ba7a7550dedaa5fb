/*
 * String names for client modules, each a lowercase dot-separated identifier, with no methods or
 * state. Besides module names, the class holds two event parameter names, "evttid" and
 * "evtsecret", whose constants start with MODE_PRM rather than MODULE. Several families differ
 * only by a version suffix from ".v1" to ".v4". The two maimai group names are the base
 * "ml.maimai" with "even." or "odd." put in front.
 */
package com.dw.btime.dto.commons;

public class IModules {
	//家长端首页版本一
	public static final String MODULE_PARENTING = "parenting";
	//婴儿首页版本一
	public static final String MODULE_PARENTING_BABY = "parenting.baby";

	//妈妈圈
	public static final String MODULE_MAIMAI = "ml.maimai";

	//妈妈圈偶数组
	public static final String MODULE_MAIMAI_EVEN = "even.ml.maimai";

	//妈妈圈奇数组
	public static final String MODULE_MAIMAI_ODD = "odd.ml.maimai";

	//更多应用版本1
	public static final String MODULE_MAMIYIN_V1 = "more.mamiyin.v1";

	//更多应用版本2
	public static final String MODULE_MAMIYIN_V2 = "more.mamiyin.v2";

	//更多应用版本3
	public static final String MODULE_MAMIYIN_V3 = "more.mamiyin.v3";

	//社区最新内容
	public static final String MODULE_COMMUNITY_NEW_POST = "comm.new.post";

	//即时消息
	public static final String MODULE_IM = "im";

	//即时消息随程序启动
	public static final String MODULE_IM_START_WITH_APP = "im.start.with.app";

	//更多应用
	public static final String MODULE_APPS = "more.apps";

	//视频编辑
	public static final String MODULE_VIDEO_CLIP = "video.clip";

	//本地搜索 - 资料库-条目搜索
	public static final String MODULE_LIB_SEARCH_ITEM = "lib.search.item";

	//育儿广告
	public static final String MODULE_YUER_AD = "yuer.ad";

    //宝宝基本信息修改模块
    public static final String MODULE_BABY_UPDATE = "baby.update";

    //合并宝宝用户
    public static final String MODULE_BABY_MERGE = "baby.merge";

	/**
	 * 事件
	 */
	public static final String MODULE_EVENT = "yuer.event";

	/**
	 * 事件模块 事件的参数
	 */
	//事件的tid
	public static final String MODE_PRM_EVENT_TID = "evttid";

	//事件的secret
	public static final String MODE_PRM_EVENT_SECRET = "evtsecret";

	//模块 积分
    public static final String MODULE_MORE_INTEGRAL = "more.integral";

	//模块 推荐
	public static final String MODULE_MORE_RECOMMEND = "more.recommend";

	//跳转到 mamigou
	public static final String MODULE_MAMIGOU_V1 = "yuer.mamigou.v1";
	/**
	 * The mamigou modules share "yuer.mamigou." and differ only in the trailing version, so v1, v2
	 * and v3 are three separate names. A check for one does not match the others.
	 */
	public static final String MODULE_MAMIGOU_V2 = "yuer.mamigou.v2";
	/**
	 * The mall module names that follow all end in ".v4", while the mamigou and "more.mamiyin"
	 * families stop at ".v3".
	 */
	public static final String MODULE_MAMIGOU_V3 = "yuer.mamigou.v3";


	/**
	 * 跳转到商城
	 */
	public static final String MODULE_MALL_MAMIYIN_V4        = "mall.mamiyin.v4";
    /**
    * 商城商品-热销推荐
    */
	public static final String MODULE_MALL_SALE_HOT_V4       = "mall.sale.hot.v4";
	/**
	 * 商城商品-限时抢购
	 */
	public static final String MODULE_MALL_SALE_LAST_V4      = "mall.sale.last.v4";
	/**
	 * 商城商品-精品分栏
	 */
	public static final String MODULE_MALL_SALE_TOPIC_V4     = "mall.sale.topic.v4";
	/**
	 * 商城商品-自营品牌
	 */
	public static final String MODULE_MALL_SALE_V4           = "mall.sale.v4";
	/**
	 * 商城商品-海淘代购
	 */
	public static final String MODULE_MALL_GOLABLE_V4        = "mall.golable.v4";

	//TG功能
	public static final String MODULE_TG_DAZONGDP_V1 = "tg.dzdp.v1";
	//TL功能
	public static final String MODULE_TL_BAOPAI_V1 = "tl.baipai.v1";

	//广告屏幕
	public static final String MODULE_AD_SCREEN = "ad.screen";
}
