/*
 * Turns a baby's age into localized text, acts on a tapped phone, web or email link, and swaps the
 * clickable spans in a TextView's text for the app's own span types. getBirthStr picks one string
 * resource by whether year, month and days are zero or positive. operLink branches on the link
 * type to a choice dialog, the in-app web page or a mail dialog. The two span methods copy the
 * view's text, replace each matching span over the same range and set the copy back on the view.
 * The methods keep no state between calls.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.views.BTClickableSpan;
import com.dw.babytime.views.BTMovementMethod;
import com.dw.babytime.webview.Help;
import com.dw.core.utils.ClipboardUtils;

public class MsgUtils {

    public static final float DEFAULT_SCALE = 1.2f;

    /**
     * Branches first on year, then on month, then on days, each as zero or positive; a negative
     * year or month, or a negative days where a branch has no else, falls through to the empty
     * string. For example year 1, month 0, days 12 returns str_parent_task_birth7 formatted with 1
     * and 12.
     */
    public static String getBirthStr(Context context, int year, int month, long days) {
        String str1 = context.getResources().getString(R.string.str_parent_task_birth1);
        String str2 = context.getResources().getString(R.string.str_parent_task_birth2);
        String str10 = context.getResources().getString(R.string.str_parent_task_birth10);
        // 0岁
        if (year == 0) {
            if (month == 0) {
                if (days == 0) {
                    return str10;
                } else if (days > 0) {
                    // 30天
                    if (days == 30) {
                        return str1;
                        // 99天
                    } else if (days == 99) {
                        return str2;
                    } else {
                        return context.getResources().getString(R.string.str_parent_task_birth3, days);
                    }
                }
            } else if (month > 0) {// 几个月
                // 刚好
                if (days == 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth4, month);
                } else {
                    // Any nonzero days here, negative included, is formatted together with the
                    // month count.
                    return context.getResources().getString(R.string.str_parent_task_birth5, month, days);
                }
            }
        } else if (year > 0) {
            if (month == 0) {
                // 刚好
                if (days == 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth6, year);
                } else if (days > 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth7, year, days);
                }
            } else if (month > 0) {
                if (days == 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth8, year, month);
                } else if (days > 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth9, year, month, days);
                }
            }
        }
        // Reached for any combination the branches above do not cover, such as a negative year or
        // month.
        return "";
    }

    /**
     * Does nothing for a null or empty link; a null or unlisted type also falls through every
     * branch with no effect.
     */
    public static void operLink(final Context context, final String link, BTMovementMethod.LinkType type) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // 拨打电话
        if (type == BTMovementMethod.LinkType.PHONE) {
            String callPhone = context.getResources().getString(R.string.str_call_phone);
            String copyPhone = context.getResources().getString(R.string.str_copy_phone);
            String[] showItems = new String[]{callPhone, copyPhone};
            // The types S_TYPE_IM_CALL_PHONE and S_TYPE_IM_COPY_PHONE pair with showItems in the
            // same order, and the listener below tells the items apart by these types.
            BTDialogV2.showListDialogV2(context, new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTitle(context.getString(R.string.str_operation))
                    .withTypes(IListDialogConst.S_TYPE_IM_CALL_PHONE, IListDialogConst.S_TYPE_IM_COPY_PHONE)
                    .withValues(showItems)
                    .build(),
                    new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            if (type == IListDialogConst.S_TYPE_IM_CALL_PHONE) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still has to start the call.
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link));
                                context.startActivity(dialIntent);
                            } else if (type == IListDialogConst.S_TYPE_IM_COPY_PHONE) {
                                // The copied tip is shown only when the clipboard write reports
                                // success.
                                boolean b = ClipboardUtils.setText(context, link);
                                if (b) {
                                    CommonUI.showTipInfo(context, R.string.str_article_copy);
                                }
                            }
                        }
                    });

            // 网址
        } else if (type == BTMovementMethod.LinkType.WEB_URL) {
            // The URL is handed to the Help activity under the "webview_url" extra, not to an
            // outside browser.
            Intent intent = new Intent(context, Help.class);
            intent.putExtra("webview_url", link);
            context.startActivity(intent);
            // 邮箱
        } else if (type == BTMovementMethod.LinkType.EMAIL_ADDRESS) {
            String sendEmailText = context.getResources().getString(R.string.str_send_email);
            String[] items = new String[]{sendEmailText};
            BTDialogV2.showListDialog(context, null, items, true,
                    new BTDialogV2.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            // The index is range checked and the tapped item's text is compared,
                            // so only the single send option starts the mail intent.
                            if (which >= 0 && which < items.length &&
                                    sendEmailText.equals(items[which])) {
                                Intent im = new Intent(Intent.ACTION_SENDTO);
                                im.setData(Uri.parse("mailto:" + link));
                                // startActivity throws when no app handles mailto, so that failure
                                // becomes an error tip instead of a crash.
                                try {
                                    context.startActivity(im);
                                } catch (Exception e) {
                                    CommonUI.showError(context, R.string.no_found_application);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 使用BTClickableSpan替换已有的ClickableSpan
     */
    public static void replaceWithBTClickableSpan(TextView view) {
        if (view == null) {
            return;
        }

        if (view.getText() == null) {
            return;
        }

        // Works on a SpannableString copy so spans can be removed and added, and the whole text is
        // set back once at the end.
        Spannable spannable = new SpannableString(view.getText());
        ClickableSpan[] oldSpans = spannable.getSpans(0,
                spannable.length(), ClickableSpan.class);

        if (oldSpans != null && oldSpans.length > 0) {
            for (ClickableSpan span : oldSpans) {
                if (span != null) {
                    try {
                        // The range is read before removeSpan because a span that has been removed
                        // no longer reports its start or end.
                        final int begin = spannable.getSpanStart(span);
                        final int end = spannable.getSpanEnd(span);
                        spannable.removeSpan(span);
                        // Every replacement gets the same fixed color literal that
                        // replaceWithBTURLSpan uses as its default, and no span flags, whatever
                        // the old span carried.
                        BTClickableSpan mSpan = new BTClickableSpan(
                                -12490051);
                        spannable.setSpan(mSpan, begin, end, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The copy is set back even when no span matched.
        view.setText(spannable);
    }

    /**
     * 使用BTURLSpan替换已有的URLSpan，使用默认颜色
     */
    public static void replaceWithBTURLSpan(TextView view) {
        replaceWithBTURLSpan(view, -12490051);
    }

    /**
     * 使用BTURLSpan替换已有的URLSpan
     *
     * @param linkColor 链接的显示色
     */
    public static void replaceWithBTURLSpan(TextView view, int linkColor) {
        if (view == null) {
            return;
        }
        if (view.getText() == null) {
            return;
        }

        // Same copy, replace and set-back steps as replaceWithBTClickableSpan, but only URLSpan
        // instances are swapped.
        Spannable spannable = new SpannableString(view.getText());
        URLSpan[] oldSpans = spannable.getSpans(0,
                spannable.length(), URLSpan.class);
        if (oldSpans != null && oldSpans.length > 0) {
            for (URLSpan span : oldSpans) {
                if (span != null) {
                    try {
                        final int begin = spannable.getSpanStart(span);
                        final int end = spannable.getSpanEnd(span);
                        spannable.removeSpan(span);
                        // The new span keeps the old span's URL so a tap still leads to the same
                        // target, drawn in linkColor.
                        BTURLSpan mSpan = new BTURLSpan(span.getURL(), linkColor);
                        spannable.setSpan(mSpan, begin, end, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        view.setText(spannable);
    }


}
