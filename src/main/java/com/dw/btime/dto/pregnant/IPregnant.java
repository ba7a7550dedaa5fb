/*
 * Constants for pregnancy features: API paths for posts, weight records, care info and childbirth
 * packages, along with pregnancy week boundaries, post status and ordering codes and export
 * settings. Nested classes group the status and type codes for packages, care report items and
 * weight records. Everything is static final, so callers compare stored ints against these values
 * or build request paths from the strings.
 */
package com.dw.btime.dto.pregnant;

public class IPregnant {

    //post/list/get
    public static final String APIPATH_PREGNANT_OPT_POST_LIST_GET = "/pregnant/post/list/get";
    //WtPregnancyReportService.getPostStatus(UPDATE)
    public static final String APIPATH_PREGNANT_OPT_POST_STATUS_UPDATE = "/pregnant/post/status/update";
    //WtPregnancyReportService.getPostStatus(UPDATEINFO)
    public static final String APIPATH_PREGNANT_OPT_POST_INFO_UPDATE = "/pregnant/post/info/update";
    //WtPregnancyReportService.getWeightRecordStatus
    public static final String APIPATH_PREGNANT_WEIGHT_STATUS_UPDATE = "/pregnant/weight/status/update";
    //WtPregnancyReportService.WeightSuggest
    public static final String APIPATH_PREGNANT_WEIGHT_SUGGEST_RANGE_LIST_GET = "/pregnant/weight/suggest/range/list/get";
    //WtPregnancyReportService.WeightUpdate
    public static final String APIPATH_PREGNANT_WEIGHT_UPDATE = "/pregnant/weight/update";
    //WtPregnancyReportService.WeightCreate
    public static final String APIPATH_PREGNANT_WEIGHT_ADD = "/pregnant/weight/add";
    //WtPregnancyReportService.WeightGetList
    public static final String APIPATH_PREGNANT_WEIGHT_LIST_GET = "/pregnant/weight/list/get";
    //WtPregnancyReportService.getPostStatus(UPDATE)
    public static final String APIPATH_PREGNANT_OPT_POST_LIST_STATUS_UPDATE = "/pregnant/post/list/status/update";
    //WtPregnancyReportService.getPostStatus(UPDATEEXPTIME)
    public static final String APIPATH_PREGNANT_OPT_POST_EXPTIME_UPDATE = "/pregnant/post/exptime/update";
    //WtPregnancyReportService.getPostStatus(SENDMAIL)
    public static final String APIPATH_PREGNANT_OPT_POST_EXPORT_SEND_MAIL = "/pregnant/post/export/send/mail";

    /**
     * INFO_GET_BY_INVITATION extends the INFO_GET path with a suffix, so a prefix match on
     * /pregnant/info/get would also catch it.
     */
    public static final String APIPATH_PREGNANT_INFO_GET            = "/pregnant/info/get";
    public static final String APIPATH_PREGNANT_INFO_GET_BY_INVITATION            = "/pregnant/info/get/by/invitation";
    public static final String APIPATH_PREGNANTE_CARE_INFO_GET          = "/pregnant/care/info/get";
    public static final String APIPATH_PREGNANTE_CAREITEMS_GET          = "/pregnant/care/items/get";
    public static final String APIPATH_PREGNANTE_CAREINDEXS_GET         = "/pregnant/care/indexs/get";

    //POST PARAM reportId baby age
    @Deprecated
    public static final String APIPATH_PARENTING_PREGNANT_POST_LIST_GET = "/parenting/pregnant/post/list/get";

    //POST PARAM reportId baby age
    public static final String APIPATH_PARENTING_PREGNANT_POST_LIST_GET_V2 = "/parenting/pregnant/post/list/get/v2";

    //分娩包列表
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_LIST_GET = "/pregnant/childbirth/package/list/get";
    //分娩包添加或更新
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_ADD_OR_UPDATE = "/pregnant/childbirth/package/add";
    //分娩包列表（根据宝宝确定状态）
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_LIST_FOR_BABY_GET =  "/pregnant/childbirth/package/list/for/baby/get";
    //分娩包作业列表
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_POST_LIST_GET = "/pregnant/childbirth/package/post/list/get";
    //分娩包操作（勾选）
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_LIST_OPERATE = "/pregnant/childbirth/package/list/operate";

    //孕期档案首页
    public static final String APIPATH_BABY_PREGNANTE_ITEM_ADD = "/pregnant/baby/item/add";
    /**
     * These paths share the /pregnant/baby/ prefix; the add path ends in item/add, while update,
     * list and delete use data/.
     */
    public static final String APIPATH_UPDATE_BABY_PREGNANTE_DATA = "/pregnant/baby/data/update";
    public static final String APIPATH_GET_BABY_PREGNANTE_LIST_DATA = "/pregnant/baby/data/list/get";
    public static final String APIPATH_DELETE_BABY_PREGNANTE_DATA = "/pregnant/baby/data/delete";

    /**
     * The three stages cover weeks 0 to 41 with no gaps, both ends inclusive. Week 13 is early, 14
     * and 27 are middle and 28 is late. A week of 42 or more, or below 0, falls in no stage.
     */
    public static final int PREGNANT_POST_WEEK_EARLY_START = 0;    // 孕早期开始周 包含0
    public static final int PREGNANT_POST_WEEK_EARLY_END = 13;      // 孕早期开结束周 包含13
    public static final int PREGNANT_POST_WEEK_MIDDLE_START = 14;   // 孕中期开始周 包含14
    public static final int PREGNANT_POST_WEEK_MIDDLE_END = 27;     // 孕中期结束周 包含27
    public static final int PREGNANT_POST_WEEK_OLDER_START = 28;    // 孕晚期开始周 包含28
    public static final int PREGNANT_POST_WEEK_OLDER_END = 41;      // 孕晚期结束周 包含41

    /**
     * Post status values 0 to 3 are all distinct, and 0 is new content, so an int status left at
     * its default reads as new.
     */
    public static final int PREGNANT_POST_STATUS_NEW = 0;         // 新内容
    public static final int PREGNANT_POST_STATUS_RECOMMEND = 1;   // 常看内容
    public static final int PREGNANT_POST_STATUS_CANCEL = 2;      // 不再推荐内容
    public static final int PREGNANT_POST_STATUS_EXP = 3;      // 过期内容
    /**
     * This ordering flag is separate from the status codes above, so its 0 and 1 overlap the
     * status values without meaning the same thing.
     */
    public static final int PREGNANT_POST_SEQUENCE = 0;         // 普通
    public static final int PREGNANT_POST_TOP = 1;              // 置顶
    /**
     * Report piece type 0 is a photo, the same value that PrenatalCareReportItemType uses for an
     * image item.
     */
    public static final int REPORT_PIECE_TYPE_PHOTO = 0;

	/**
	 * The comparison is strict, so a difference of exactly 2 does not qualify.
	 */
	public static final int EXPORT_WEEK_RANGE = 2;              // 导出产检报告到邮箱 （当前日期-当前怀孕周）< 2
	public static final int AREA_NATIONWIDE = 15;               // 导出产检报告到邮箱 国内
	public static final int AREA_OVERSEAS = 16;                 // 导出产检报告到邮箱 海外

    /**
     * 分娩包 是否选中状态
     */
    public static final class ChildbirthPackageListCheckStatus {
        /**
         * An int field left at 0 reads as unchecked.
         */
        public static final int UNCHECK = 0;
        public static final int CHECKED = 1;
    }

    /**
     * 分娩包 是否新增
     */
    public static final class ChildbirthPackageListAddStatus {
        public static final int NOT_ADD = 0;
        public static final int ADDED = 1;
    }

    /**
     * 分娩包 作业状态
     */
    public static final class ChildbirthPackagePostStatus {
        /**
         * Post status uses the same three values as ChildbirthPackageStatus below: 0 normal, 1
         * deleted, 2 paused.
         */
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
    }

    /**
     * 分娩包 是否默认包
     */
    public static final class ChildbirthPackageIsDefault {
        /**
         * The flag is stored as an int rather than a boolean, and only 0 and 1 are defined.
         */
        public static final int FALSE = 0;
        public static final int TRUE = 1;
    }

    /**
     * 分娩包类型
     */
    public static final class ChildbirthPackageType {
        public static final int NORMAL = 0;
        public static final int CUSTOM = 1;
    }

    /**
     * 分娩包状态
     */
    public static final class ChildbirthPackageStatus {
        /**
         * These are the same 0, 1 and 2 values as ChildbirthPackagePostStatus, so a check for
         * deleted tests 1 on either.
         */
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
    }

    /**
     * 产检项目类型
     */
    public static final class PrenatalCareReportItemType {
        /**
         * The only item type defined is 0, an image.
         */
        public static final int PREGNANT_CARE_REPORT_ITEM_IMAGE = 0;
    }

    /**
     * 体重类型
     */
    public static final class PregnantWightType {
        /**
         * Weight type 0 is a plain weight and 1 is a BMI value.
         */
        public static final int NORMAL = 0;
        public static final int BMI = 1;
    }

    /**
     * 体重状态
     */
    public static final class PregnantWightStatus {
        /**
         * These status values match the NORMAL and DELETED codes of the childbirth package
         * classes.
         */
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    /**
     * 体重增长速度
     */
    public static final class PregnantWightRiseRate {
        /**
         * Rise rate codes run from fastest to slowest: 0 faster, 1 normal, 2 slower. Here NORMAL
         * is 1, unlike the other NORMAL codes in this file, which are 0.
         */
        public static final int FASTER = 0;
        public static final int NORMAL = 1;
        public static final int SLOWER = 2;
    }
}
