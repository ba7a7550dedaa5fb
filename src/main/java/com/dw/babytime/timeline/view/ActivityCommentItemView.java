/*
 * Displays one comment inside an activity list item as coloured text, in the form owner: text or
 * owner, a reply word, the replied-to name and the text. setInfo stores the comment and activity
 * ids, which the click and long-click listeners pass to the OnCommentClickListener. The static
 * getCommentText builds the styled text from colour spans that are created lazily and shared by
 * all calls.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.TextViewEx;

/**
 * Comment exist in activity list item
 * @see com.dw.babytime.timeline.view.ActiListItemView
 * @see ActiListItem.ActCommentItem
 */
public class ActivityCommentItemView extends TextViewEx {
    private ActiListItemView.OnCommentClickListener commentClickListener;
    private long commentId;
    private long actId;

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener l) {
        commentClickListener = l;
    }

    public ActivityCommentItemView(Context context) {
        super(context);
    }

    public ActivityCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listeners and the 14sp base size are applied only when the view is inflated from XML. A
     * view built directly with one of the constructors gets neither.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    // false marks a single comment, while the view-all row passes true.
                    commentClickListener.onCommentClick(actId, commentId, false);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long click only when a listener exists; otherwise normal long-click
                // handling continues.
                if (commentClickListener != null) {
                    commentClickListener.onLongCommentClick(actId, commentId);
                    return true;
                }
                return false;
            }
        });
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /**
     * Rescales only while large font is on. It does not undo an earlier rescale when the setting
     * is later turned off.
     */
    public void changeLargeTextSize() {
        if (BTEngine.singleton().getSpMgr().getSettingSp().isLargeFont()) {
            BTViewUtils.updateTextSizeAfterFontChange(this);
        }
    }

    public void setInfo(ActiListItem.ActCommentItem commentItem) {
        // A null item leaves the ids and text from any earlier bind in place.
        if (commentItem == null) {
           return;
        }
        commentId = commentItem.cid;
        actId = commentItem.actid;
        // Type 0 is a text comment. If building its text throws, the error is logged and the
        // previous text remains shown.
        if (commentItem.commentType == 0) { //text comment
            try {
                setText(getCommentText(getContext(), commentItem.ownerName, commentItem.replytoName, commentItem.text));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError soe) {
                soe.printStackTrace();
            }
        }  else {
            setText(R.string.unsupport_comment);
        }

    }

    public long getCid() {
        return commentId;
    }

    private static ForegroundColorSpan[] plainTextSpans;
    private static ForegroundColorSpan[] replyTextSpans;

    /**
     * Each segment gets its own colour span over its from/to range. For example, owner Ann with
     * text hi gives Ann：hi, coloured over 0 to 3 and 3 to 6.
     */
    public static CharSequence getCommentText(Context context, String ownerName, String replytoName, CharSequence text) {
        if (!TextUtils.isEmpty(replytoName)) {
            int[] from = new int[4];
            int[] to = new int[4];
            SpannableStringBuilder ssb = new SpannableStringBuilder(ownerName);
            from[0] = 0;
            to[0] = ssb.length();
            from[1] = ssb.length();
            ssb.append(context.getResources().getString(R.string.str_act_comment_reply));
            to[1] = ssb.length();
            from[2] = ssb.length();
            ssb.append(replytoName);
            to[2] = ssb.length();
            from[3] = ssb.length();
            // The reply form uses an ASCII colon followed by a space, while the plain form below
            // uses a full-width colon.
            ssb.append(": ").append(text);
            to[3] = ssb.length();

            initColorSpans();
            for (int i = 0; i < from.length; i++) {
                ssb.setSpan(replyTextSpans[i % replyTextSpans.length], from[i], to[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return ssb;
        } else {
            int[] from = new int[2];
            int[] to = new int[2];
            SpannableStringBuilder ssb = new SpannableStringBuilder(ownerName);
            from[0] = 0;
            to[0] = ssb.length();
            from[1] = ssb.length();

            ssb.append("：").append(text);
            to[1] = ssb.length();

            initColorSpans();
            for (int i = 0; i < from.length; i++) {
                ssb.setSpan(plainTextSpans[i % plainTextSpans.length], from[i], to[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            return ssb;
        }

    }

    /**
     * Spans are created once and reused by every call. Each array's length equals the number of
     * ranges in its form, so i % length is simply i.
     */
    private static void initColorSpans() {
        if (plainTextSpans == null) {
            plainTextSpans = new ForegroundColorSpan[2];
            plainTextSpans[0] = new ForegroundColorSpan(0xff333333);
            plainTextSpans[1] = new ForegroundColorSpan(0xff666666);
        }

        if (replyTextSpans == null) {
            replyTextSpans = new ForegroundColorSpan[4];
            replyTextSpans[0] = new ForegroundColorSpan(0xff323232);
            replyTextSpans[1] = new ForegroundColorSpan(0xff777777);
            replyTextSpans[2] = new ForegroundColorSpan(0xff323232);
            replyTextSpans[3] = new ForegroundColorSpan(0xff777777);
        }
    }
}
