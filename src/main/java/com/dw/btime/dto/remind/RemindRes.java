/*
 * Response body for the remind calls, holding one value per reminder category on top of the shared
 * CommonRes fields. Count categories such as message, news and im are Integer, so an unset
 * category stays null rather than zero. relativeRecom, modFlag, modUpdate, modSwitch, searchKey
 * and saleTip are strings whose layout this class does not define. The field names line up with
 * the IRemind TYPE_ keys.
 */
package com.dw.btime.dto.remind;

import com.dw.btime.dto.commons.CommonRes;

//提醒信息
public class RemindRes extends CommonRes {
    //消息提醒
    private Integer message;

    //系统通知提醒
    private Integer notification;

    // 资讯提醒
    private Integer news;

    // 论坛提醒
    private Integer forum;

    //相关推荐
    private String relativeRecom;

    //百科
    private Integer library;
    //活动
    private Integer event;
    //商城
    private Integer mall;
    //热点
    private Integer coupon;
    //mod标记
    private String modFlag;
    //运营
    private String modUpdate;
    //运营服务配置项开关
    private String modSwitch;
    //搜索热词
    private String searchKey;
    //闪促
    private String saleTip;
    //社区，老论坛
    private Integer community;
    //买卖
    private Integer maimai;
    //聊天消息提醒
    private Integer im;
    //育儿消息提醒
    private Integer parenting;

    /**
     * Like every accessor here, this one only stores or returns the field. A null count is
     * distinct from 0, and unboxing a null Integer while adding counts throws a
     * NullPointerException.
     */
    public void setMessage(Integer message) {
        this.message = message;
    }

    public Integer getMessage() {
        return this.message;
    }

    public void setNotification(Integer notification) {
        this.notification = notification;
    }

    public Integer getNotification() {
        return this.notification;
    }

    public void setNews(Integer news) {
        this.news = news;
    }

    public Integer getNews() {
        return this.news;
    }

    public void setForum(Integer forum) {
        this.forum = forum;
    }

    public Integer getForum() {
        return this.forum;
    }

    /**
     * Unlike the numeric categories, relativeRecom holds text rather than an Integer count, even
     * though UnreadRelativeRecommend pairs a bid with an Integer num.
     */
    public void setRelativeRecom(String relativeRecom) {
        this.relativeRecom = relativeRecom;
    }

    public String getRelativeRecom() {
        return this.relativeRecom;
    }

    public void setLibrary(Integer library) {
        this.library = library;
    }

    public Integer getLibrary() {
        return this.library;
    }

    public void setEvent(Integer event) {
        this.event = event;
    }

    public Integer getEvent() {
        return this.event;
    }

    public void setMall(Integer mall) {
        this.mall = mall;
    }

    public Integer getMall() {
        return this.mall;
    }

    /**
     * modSwitch, modUpdate and modFlag are kept as plain strings. Nothing in this class parses
     * them into ModFlagInfo objects or IRemind.ModeUpdateType codes.
     */
    public void setModSwitch(String modSwitch) {
        this.modSwitch = modSwitch;
    }

    public String getModSwitch() {
        return this.modSwitch;
    }
    public void setModUpdate(String modUpdate) {
        this.modUpdate = modUpdate;
    }

    public String getModUpdate() {
        return this.modUpdate;
    }

    public void setCoupon(Integer coupon) {
        this.coupon = coupon;
    }

    public Integer getCoupon() {
        return this.coupon;
    }

    public String getModFlag() {
        return modFlag;
    }

    public void setModFlag(String modFlag) {
        this.modFlag = modFlag;
    }

    public String getSaleTip() {
        return saleTip;
    }

    public void setSaleTip(String saleTip) {
        this.saleTip = saleTip;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public Integer getCommunity() {
        return community;
    }

    public void setCommunity(Integer community) {
        this.community = community;
    }

    public Integer getMaimai() {
        return maimai;
    }

    public void setMaimai(Integer maimai) {
        this.maimai = maimai;
    }

    /**
     * im and parenting, like community and maimai, have matching IRemind TYPE_ keys. Adding a
     * category here without a matching key there breaks the name pairing.
     */
    public Integer getIm() {
        return im;
    }

    public void setIm(Integer im) {
        this.im = im;
    }

    public Integer getParenting() {
        return parenting;
    }

    public void setParenting(Integer parenting) {
        this.parenting = parenting;
    }
}
