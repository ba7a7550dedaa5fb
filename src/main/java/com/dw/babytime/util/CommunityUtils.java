/*
 * Turns a list of community FileItem objects into parallel lists of file paths, display sizes, fit
 * types and upload data, and also formats counts and styles a TextView for community screens. The
 * list helpers share one pattern: null input gives null, null items are skipped, and the result
 * list is created only at the first non-null item, so an empty or all-null input also returns
 * null. The path helpers use the cached file for items with a url. They resolve local items
 * through their LocalFileData and store that object back on the item.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommunityUtils {
    /**
     * 获取视频信息
     * @param items
     * @return
     */
    public static FileItem getVideoFileItem(List<FileItem> items) {
        // Returns only the first item and ignores any later ones; null or empty input gives null.
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }
        return null;
    }

    /**
     * 获取本地视频文件路径的方法
     * @param items
     * @return
     */
    public static ArrayList<String> getFiles(List<FileItem> items) {
        // Collects one path per item: the cached file when the item has a url, the existing file
        // for local items, or the cached file otherwise. Items whose path is empty or cannot be
        // resolved are dropped, so indices need not line up with getWidths or getHeights for the
        // same input.
        if (items == null) {
            return null;
        }
        ArrayList<String> list = null;
        for (FileItem item : items) {
            if (item == null) {
                continue;
            }
            // Created lazily, so an input with no non-null items returns null rather than an empty
            // list.
            if (list == null) {
                list = new ArrayList<>();
            }
            try {
                if (!TextUtils.isEmpty(item.url)) {//如果有url，添加cachedfile，缓存路径
                    if (!TextUtils.isEmpty(item.cachedFile)) {
                        list.add(item.cachedFile);
                    }
                } else {//如果url为空，判断是否是本地文件，如果是，判断fileData是否为空，不为空获取FileData里面对应的文件路径，如果不是本地文件，直接添加缓存文件路径
                    if (item.local) {
                        if (item.fileData == null) {
                            // Builds the file data from the item's stored JSON on first use and
                            // keeps it on the item, so later calls reuse it.
                            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                        }
                        if (item.fileData != null) {
                            // Casts the file data to LocalFileData. Any exception here, including
                            // a failed cast, is caught below and drops only this item.
                            String filePath = ((LocalFileData) item.fileData).getExistFilePath();
                            if (!TextUtils.isEmpty(filePath)) {
                                list.add(filePath);
                            }
                        }
                    } else {
                        list.add(item.cachedFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    /**
     * 获取视频宽度方法
     * @param items
     * @return
     */
    public static ArrayList<Integer> getWidths(List<FileItem> items) {
        // Adds one width per non-null item, in input order, with no filtering.
        if (items == null) {
            return null;
        }
        ArrayList<Integer> list = null;
        for (FileItem item : items) {
            if (item == null) {
                continue;
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(item.displayWidth);
        }
        return list;
    }

    /**
     * 获取视频高度方法
     * @param items
     * @return
     */
    public static ArrayList<Integer> getHeights(List<FileItem> items) {
        // Adds heights in the same order as getWidths for the same input.
        if (items == null) {
            return null;
        }
        ArrayList<Integer> list = null;
        for (FileItem item : items) {
            if (item == null) {
                continue;
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(item.displayHeight);
        }
        return list;
    }

    /**
     * 获取视频类型方法
     * @param items
     * @return
     */
    public static ArrayList<Integer> getFitType(List<FileItem> items) {
        // Adds one fit type per non-null item, in input order.
        if (items == null) {
            return null;
        }
        ArrayList<Integer> list = null;
        for (FileItem item : items) {
            if (item == null) {
                continue;
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(item.fitType);
        }
        return list;
    }

    /**
     * 获取声音文件方法
     * @param items
     * @return
     */
    public static ArrayList<String> getRadioFiles(List<FileItem> items) {
        // Uses the same path rules as getFiles, except that a non-local item without a url
        // contributes its gsonData string instead of its cached file.
        if (items == null) {
            return null;
        }
        ArrayList<String> list = null;
        for (FileItem item : items) {
            if (item == null) {
                continue;
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            try {
                if (!TextUtils.isEmpty(item.url)) {
                    if (!TextUtils.isEmpty(item.cachedFile)) {
                        list.add(item.cachedFile);//如果缓存文件路径不为空，添加缓存路径
                    }
                } else {
                    if (item.local) {//如果有本地文件，判断fileData是否为空，不为空的话获取FileData里面对应的文件路径
                        if (item.fileData == null) {
                            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                        }
                        if (item.fileData != null) {
                            String filePath = ((LocalFileData) item.fileData).getExistFilePath();
                            if (!TextUtils.isEmpty(filePath)) {
                                list.add(filePath);
                            }
                        }
                    } else {//不是本地文件，添加gsonData(用于暂存文件的数据)
                        list.add(item.gsonData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    /**
     * 获取文件url或gsonData列表
     * @param items
     * @return
     */
    public static ArrayList<String> getGsonList(List<FileItem> items) {
        // Adds the url for items that have one and the gsonData otherwise, one entry per non-null
        // item. An entry can be null when the url is empty and gsonData is null.
        if (items == null) {
            return null;
        }
        ArrayList<String> list = null;
        for (FileItem item : items) {
            if (item == null) {
                continue;
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            try {
                if (!TextUtils.isEmpty(item.url)) {//如果url不为空，把url添加进列表
                    list.add(item.url);
                } else {//如果url为空，那么把gsonData数据（用于保存文件的数据）添加列表
                    list.add(item.gsonData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**类型化数字格式
     * 0-999显示为0-999
     * 1000-999999显示为1K-999K，如1500显示为1.5K
     * 1000000-999999999 显示为1M-999M
     * 1000000000-+∞ 显示为1B-+∞
     * 负数返回空串
     * @param context
     * @param num
     * @return
     */
    public static String getCommunityFormatNum(Context context, long num) {
        // A null context gives an empty string even for valid counts; the context is not otherwise
        // used.
        if (context == null) {
            return "";
        }
        if (num >= 0 && num < 1000) {
            return String.valueOf(num);
        } else if (num >= 1000 && num < 1000000) {
            String format = "%.1fK";
            // Exact multiples drop the decimal: 2000 gives 2K, while 1500 gives 1.5K and 2340
            // gives 2.3K.
            if (num % 1000 == 0) {
                format = "%.0fK";
            }
            // The default locale sets the decimal separator, so some locales print 1,5K.
            return String.format(Locale.getDefault(), format, num * 1f / 1000);
        } else if (num >= 1000000 && num < 1000000000) {
            String format = "%.1fM";
            if (num % 1000000 == 0) {
                format = "%.0fM";
            }
            // Example: 2500000 gives 2.5M and 3000000 gives 3M.
            return String.format(Locale.getDefault(), format, num * 1f / 1000000);
        } else if (num >= 1000000000) {
            String format = "%.1fB";
            if (num % 1000000000 == 0) {
                format = "%.0fB";
            }
            // Uses float division at this scale as well: 1500000000 gives 1.5B and 2000000000
            // gives 2B.
            return String.format(Locale.getDefault(), format, num * 1f / 1000000000);
        }
        // Only negative numbers reach this point.
        return "";
    }

    /**测量TextView
     * @param context
     * @param tv
     * @param isDark
     */
    public static void fitTextView(Context context, TextView tv, boolean isDark) {
        // Configures a fresh helper on every call: a single line, sub-text size 12 in opaque grey,
        // and a dark or light background chosen by isDark. It then applies these settings to tv.
        BTFixedTextViewHelper helper = new BTFixedTextViewHelper(context);
        helper.setSingleLine(true);
        if (isDark) {
            helper.setSubTextBg(R.drawable.bg_community_fixed_text_dark);
        } else {
            helper.setSubTextBg(R.drawable.bg_community_fixed_text);
        }
        helper.setSubTextSize(12);
        helper.setSubTextColor(0xFF969696);
        helper.fixTextView(tv);
    }
}
