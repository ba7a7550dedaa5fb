/*
 * Setters for a share sheet's title, both rows of type codes, and font info.
 */
package com.dw.babytime.views.share;

public interface IShareView {
    void setTitle(String title);
    void setPrimaryInfo(int... types);
    void setSecondInfo(int... types);
    void setFontInfo();
}
