/*
 * Response that carries a class together with two text pairs, one for MMS and one for Weixin, each
 * made of a template and a class-specific content string, on top of CommonRes. All fields start as
 * null and are filled one by one through the setters.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class InviteTempRes extends CommonRes {
    private LitClass litClass;
    /**
     * Template and content are separate fields; this class never combines them, so a caller that
     * needs the final text has to join the two itself.
     */
    private String mmsTemplate;
    private String mmsLitClassContent;
    private String weixinTemplate;
    private String weixinLitClassContent;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public String getMmsTemplate() {
        return mmsTemplate;
    }

    public void setMmsTemplate(String mmsTemplate) {
        this.mmsTemplate = mmsTemplate;
    }

    public String getMmsLitClassContent() {
        return mmsLitClassContent;
    }

    public void setMmsLitClassContent(String mmsLitClassContent) {
        this.mmsLitClassContent = mmsLitClassContent;
    }

    public String getWeixinTemplate() {
        return weixinTemplate;
    }

    public void setWeixinTemplate(String weixinTemplate) {
        this.weixinTemplate = weixinTemplate;
    }

    public String getWeixinLitClassContent() {
        return weixinLitClassContent;
    }

    public void setWeixinLitClassContent(String weixinLitClassContent) {
        this.weixinLitClassContent = weixinLitClassContent;
    }
}
