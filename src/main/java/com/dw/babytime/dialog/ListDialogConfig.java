/*
 * Holds the settings for a list dialog. The Builder collects parallel arrays of option types and
 * labels, a title and a cancel flag. build() pairs the arrays through mergeData into DialogItem
 * entries. The item list is null when the arrays cannot be paired.
 */
package com.dw.babytime.dialog;

import com.dw.babytime.util.BTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对话框基础参数类
 */

public class ListDialogConfig {
    private String title;
    private List<DialogItem> items;
    private boolean canCancel;

    public ListDialogConfig(Builder builder) {
        this.items = mergeData(builder.types, builder.values);
        this.title = builder.title;
        this.canCancel = builder.canCancel;
    }

    /**
     * Returns null when mergeData rejected the arrays, so callers have to check for it.
     */
    public List<DialogItem> getList() {
        return this.items;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isCanCancel() {
        return this.canCancel;
    }

    /**
     * 对话框参数构建器
     *
     */
    public static class Builder {
        private int[] types;
        private String[] values;
        private String title;
        private boolean canCancel;

        public Builder() {

        }

        public int[] getTypes() {
            return this.types;
        }

        /**
         * The varargs array reference is stored as given and is only read when build() runs.
         */
        public Builder withTypes(int... types) {
            this.types = types;
            return this;
        }

        public String[] getValues() {
            return this.values;
        }

        public Builder withValues(String... values) {
            this.values = values;
            return this;
        }

        public String getTitle() {
            return this.title;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public boolean isCanCancel() {
            return this.canCancel;
        }

        public Builder withCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public void setTypes(int[] types) {
            this.types = types;
        }

        public void setValues(String[] values) {
            this.values = values;
        }

        public ListDialogConfig build() {
            return new ListDialogConfig(this);
        }
    }

    /**
     * One option: a type code paired with its label.
     */
    public static class DialogItem {
        private int type;
        private String value;

        /**
         * Package-private, so outside code gets items only from mergeData.
         */
        DialogItem(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * 合并数据
     */
    public static List<DialogItem> mergeData(int[] types, String[] values) {
        // Null arrays, an empty types array or a length mismatch are logged and give null, not an
        // empty list.
        if (types == null || values == null || types.length == 0 || types.length != values.length) {
            BTLog.d("ListDialog", "合并数据出错");
            return null;
        }
        List<DialogItem> list = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();

        // For example, types {1, 2, 1, 3} with values {"a", null, "b", "c"} give (1, "a") and (3,
        // "c"). The null label is dropped, and a repeated type keeps its first entry. A null label
        // does not claim its type, so types {2, 2} with values {null, "x"} give (2, "x").
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            String value = values[i];
            if (value != null && !keys.contains(type)) {
                keys.add(type);
                list.add(new DialogItem(type, value));
            }

        }
        return list;
    }
}
