/*
 * Holds the settings that configure the share panel, such as the title and its colors, which share
 * types and secondary actions appear, whether cancel is offered, and the font scale. An item can
 * be filled through its setters or made by the nested Builder, whose build() copies every builder
 * field into a new item. ShareBarView uses the Builder, sets only the cancel flag and primary
 * share types, and passes the result to BtShareView.setInfo.
 */
package com.dw.babytime.views.share;

public class ShareConfigItem {

    private int style;
    private String title;
    private int titleTextColor;
    /**
     * Both arrays are stored by reference, in the setters and in build(), so later changes to a
     * passed array show up in this item.
     */
    private int []primaryShareTypes;
    private int []secondActionTypes;
    private boolean showFontScaleBar;
    /**
     * False unless set, both here and in the Builder; ShareBarView sets it explicitly from its own
     * flag.
     */
    private boolean canCancel;
    private int cancelTextColor;
    private int fontScale;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces the stored reference; passing null clears the types.
     */
    public void setPrimaryShareTypes(int[] primaryShareTypes) {
        this.primaryShareTypes = primaryShareTypes;
    }

    public void setSecondActionTypes(int[] secondActionTypes) {
        this.secondActionTypes = secondActionTypes;
    }

    public int getFontScale() {
        return fontScale;
    }

    public void setShowFontScaleBar(boolean showFontScaleBar) {
        this.showFontScaleBar = showFontScaleBar;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int[] getPrimaryShareTypes() {
        return primaryShareTypes;
    }

    public int[] getSecondActionTypes() {
        return secondActionTypes;
    }

    public boolean isShowFontScaleBar() {
        return showFontScaleBar;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    /**
     * Each with method sets one field and returns this builder, so calls chain, e.g. new
     * Builder().withCanCancel(true).withPrimaryShareTypes(types).build(). Fields never set keep
     * Java defaults: zero for the ints, null for the title and arrays, false for the flags.
     */
    public static class Builder{


        private int style;
        private String title;
        private int titleTextColor;
        private int[] primaryShareTypes;
        private int[] secondActionTypes;
        private boolean showFontScaleBar;
        private boolean canCancel;
        private int cancelTextColor;
        private int fontScale;

        /**
         * The getters read back pending values before build() is called.
         */
        public String getTitle() {
            return title;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public int getTitleTextColor() {

            return titleTextColor;
        }

        public Builder withTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public int[] getPrimaryShareTypes() {
            return primaryShareTypes;
        }

        public Builder withPrimaryShareTypes(int[] primaryShareTypes) {
            this.primaryShareTypes = primaryShareTypes;
            return this;
        }

        public int[] getSecondActionTypes() {
            return secondActionTypes;
        }

        public Builder withSecondActionTypes(int[] secondActionTypes) {
            this.secondActionTypes = secondActionTypes;
            return this;
        }

        public boolean isShowFontScaleBar() {
            return showFontScaleBar;
        }

        public Builder withShowFontScaleBar(boolean showFontScaleBar) {
            this.showFontScaleBar = showFontScaleBar;
            return this;
        }

        public boolean isCanCancel() {
            return canCancel;
        }

        public Builder withCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public int getCancelTextColor() {
            return cancelTextColor;
        }

        public Builder withCancelTextColor(int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        public int getFontScale() {
            return fontScale;
        }

        public Builder withFontScale(int fontScale) {
            this.fontScale = fontScale;
            return this;
        }

        public int getStyle() {
            return style;
        }

        public Builder withStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * Each call returns a new item with the builder's current values, so one builder can
         * produce several items. The two arrays are shared, not copied, between the builder and
         * every item it built.
         */
        public ShareConfigItem build(){

            ShareConfigItem info = new ShareConfigItem();
            info.style = style;
            info.title = title;
            info.titleTextColor = titleTextColor;
            info.primaryShareTypes = primaryShareTypes;
            info.secondActionTypes = secondActionTypes;
            info.showFontScaleBar = showFontScaleBar;
            info.canCancel = canCancel;
            info.cancelTextColor = cancelTextColor;
            info.fontScale = fontScale;
            return info;
        }
    }


}
