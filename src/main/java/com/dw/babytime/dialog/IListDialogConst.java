package com.dw.babytime.dialog;

/**
 * 列表对话框选项类型常量
 */
public class IListDialogConst {

    public static final int S_TYPE_CANCEL = 0X01;// 取消
    public static final int S_TYPE_ADD = 0X02;// 添加
    public static final int S_TYPE_EDIT = 0X03;// 编辑
    public static final int S_TYPE_DELETE = 0X04;// 删除
    public static final int S_TYPE_SAVE = 0X05;// 保存
    public static final int S_TYPE_SAVE_TO_PHONE = 0X06;// 保存到手机

    public static final int S_TYPE_REPORT = 0X07;// 举报
    public static final int S_TYPE_SHARE = 0X08;// 分享
    public static final int S_TYPE_RESUBMIT = 0X09;// 重新提交
    public static final int S_TYPE_OPEN_REMIND = 0X0A;// 开启提醒
    public static final int S_TYPE_CLOSE_REMIND = 0X0B;// 关闭提醒
    public static final int S_TYPE_COPY = 0X0C; // 复制
    public static final int S_TYPE_VIEW_ALL = 0X0D; // 查看全部
    public static final int S_TYPE_REVOKE = 0X0E; // 撤销
    public static final int S_TYPE_COLLECT = 0X10; // 加入收藏

    /** 释放通讯录联系人 */
    public static final int S_TYPE_RELEASE_CONTACT = 0X101; // 释放

    /** 申请成为专家标签 */
    public static final int S_TYPE_APPLY_EXPERT = 0X102; // 申请成为专家

    /** 联系人聊天 */
    public static final int S_TYPE_CHAT = 0X103; // 聊天

    /** 创建聊天室聊天 */
    public static final int S_TYPE_CREATE_ROOM_CHAT = 0X104; // 聊天

    /** IM界面标签 */
    public static final int S_TYPE_IM_SET_READ = 0X105; // 设为已读
    public static final int S_TYPE_IM_SET_UNREAD = 0X106; // 设为未读
    public static final int S_TYPE_IM_CALL_PHONE = 0X107; // 呼叫手机号
    public static final int S_TYPE_IM_COPY_PHONE = 0X108; // 复制手机号

    public static final int S_TYPE_OPT_ADD_BLACK_AND_DELETE = 0X109; // 加入黑名单并删除
    public static final int S_TYPE_UNBIND_PHONE = 0X10A; // 解绑手机号
    public static final int S_TYPE_MODIFY_PHONE = 0X10B; // 修改手机号
    public static final int S_TYPE_UNBIND_EMAIL = 0X10C; // 解绑邮箱
    public static final int S_TYPE_MODIFY_EMAIL = 0X10D; // 修改邮箱

    /**
     * 0x301 starts its own range, separate from the photo ids at 0X201.
     */
    public static final int S_TYPE_IDEA_MINE = 0x301; // 我的主题

    /** 添加照片 */
    public static final int S_TYPE_TAKE_PHOTO = 0X201; // 拍照
    public static final int S_TYPE_LOCAL_ALBUM = 0X202; // 本地相册
    public static final int S_TYPE_ClOUD_ALBUM = 0X203; // 云相册

    /** 查看图片标签 */
    public static final int S_TYPE_LARGE_VIEW = 0X204; // 查看原图
}
