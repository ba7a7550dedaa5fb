/*
 * Holds four nullable Long ids that tie an object to a promotion: the detail entry, the promotion
 * item, the slot it appears in, and a slot set on the operations platform. Subclasses inherit
 * these plain getters and setters, which do no checks, so any id reads back null until it is set.
 */
package com.dw.btime.dto.promotion;

import com.dw.btime.dto.base.BaseObject;

/**
 * 折扣的基础类型
 */
public class PromotionBaseObject extends BaseObject {

    /**
     * 折扣详情
     */
    private Long promotionItemDetailId;

    /**
     * 折扣
     */
    private Long promotionItemId;

    /**
     * 折扣栏位
     */
    private Long promotionSpaceId;

    /**
     * 即刻梦圆折扣栏位（运营平台设置）
     */
    private Long promotionAlId;

    public Long getPromotionItemDetailId() {
        return promotionItemDetailId;
    }

    public void setPromotionItemDetailId(Long promotionItemDetailId) {
        this.promotionItemDetailId = promotionItemDetailId;
    }

    public Long getPromotionItemId() {
        return promotionItemId;
    }

    public void setPromotionItemId(Long promotionItemId) {
        this.promotionItemId = promotionItemId;
    }

    public Long getPromotionSpaceId() {
        return promotionSpaceId;
    }

    public void setPromotionSpaceId(Long promotionSpaceId) {
        this.promotionSpaceId = promotionSpaceId;
    }

    /**
     * This slot id is stored apart from promotionSpaceId, and nothing here keeps the two
     * consistent.
     */
    public Long getPromotionAlId() {
        return promotionAlId;
    }

    public void setPromotionAlId(Long promotionAlId) {
        this.promotionAlId = promotionAlId;
    }
}
