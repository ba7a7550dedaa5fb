package com.dw.btime.dto.cancellation;

/**
 * 注销流程相关接口
 *
 */
public class ICancellation {

    /**
     * 检查用户账号注销提示
     */
    public static final String APIPATH_USER_ACCOUNT_CANCELLATION_NOTICE = "/user/account/cancellation/notice";
    /**
     * 检查用户注销账号密码是否输入：检查密码，手机号是否正确
     */
    public static final String APIPATH_USER_ACCOUNT_CANCELLATION_VERIFY = "/user/account/cancellation/verify";
    /**
     * 提交账号注销和收到的是否确认注销短信验证码
     */
    public static final String APIPATH_USER_ACCOUNT_CANCELLATION_COMMIT = "/user/account/cancellation/commit";
    /**
     * 恢复已注销账号，恢复账号时需要提交手机号和验证码
     */
    public static final String APIPATH_USER_ACCOUNT_CANCELLATION_REVOKE = "/user/account/cancellation/revoke";


    /**
     * 公告类型
     */
    public static class NoticeType {
        /**
         * 标题
         */
        public static final int notice_title = 1;
        /**
         * 内容
         */
        public static final int notice_content = 2;
        /**
         * 提醒
         */
        public static final int notice_remind = 3;
    }

    /**
     * 验证状态
     */
    public static class VerifyCode {
        /**
         * 成功（没有警告）
         */
        public static final int success = 1;
        /**
         * 禁止注销
         */
        public static final int forbidden = 2;
    }

    /**
     * 用户状态
     */
    public static class UserStatus {
        /**
         * 注销中
         */
        public static final int cancle = 0;
    }

    /**
     * 警告项目类型
     */
    public static class WarningItemType {
        /**
         * 进行中的活动
         */
        public static final int activity = 1;
        /**
         * 共享关系解除
         */
        public static final int relative = 2;
    }

    /**
     * 验证项目类型
     */
    public static class VerifyItemType {
        /**
         * 登录设备管理
         */
        public static final int device = 1;
        /**
         * 登录手机号、密码
         */
        public static final int phone_pwd = 2;
        /**
         * 商城订单
         */
        public static final int mall = 5;
        /**
         * 拼团/团购活动
         */
        public static final int activity = 4;

        /**
         * 已注销宝宝，提示用户在界面操作恢复宝宝信息
         */
        public static final int baby = 6;
    }

    /**
     * 项目类型
     */
    public static class ItemType {
        /**
         * 宝宝
         */
        public static final int baby = 1;
        /**
         * 小班级
         */
        public static final int litClass = 2;
    }

}
