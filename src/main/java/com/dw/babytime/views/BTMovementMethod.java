/*
 * Shared LinkMovementMethod that turns short taps on clickable spans into callbacks. onTouchEvent
 * maps the touch to a text offset, records the time of ACTION_DOWN over a span, and on an
 * ACTION_UP within 500 ms calls the span's own onClick for a BTClickableSpan, then
 * dispatchLinkClick. That method sorts the span text into e-mail or web address and notifies only
 * the most recently added listener. Because the instance is static, a listener stays registered
 * across screens until it is removed.
 */
package com.dw.babytime.views;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dw.babytime.util.RegexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 链接点击
 */
public class BTMovementMethod extends LinkMovementMethod {

    static final String TAG = "BTMovementMethod";
    private static BTMovementMethod instance;

    /**
     * Kept in registration order with no duplicates; dispatchLinkClick reads only the last entry.
     */
    private List<OnBTMovementListener> listeners = new ArrayList<>();

    public void addOnBTMovementListener(OnBTMovementListener l) {
        if (l != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeOnBTMovementListener(OnBTMovementListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        return super.canSelectArbitrarily();
    }

    /**
     * Time of the last ACTION_DOWN on a span, shared by every widget that uses this singleton.
     */
    private long lastClickTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_CANCEL) {
            // Any exception during the lookup is printed and the event is reported as not handled.
            try {
                // View coordinates become layout coordinates by removing padding and adding
                // scroll; a touch at (50, 30) with left padding 10, top padding 5 and scrollY 100
                // maps to (40, 125).
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // Only spans covering that exact offset count, and only the first of them is used.
                final ClickableSpan[] ss = buffer.getSpans(off, off, ClickableSpan.class);
                if (ss.length != 0) {
                    // ACTION_DOWN only records the time and falls through to return false, so the
                    // TextView still gets its default handling.
                    if (action != MotionEvent.ACTION_UP &&
                            action != MotionEvent.ACTION_CANCEL) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        // A CANCEL within 500 ms is also consumed but fires nothing; a slower UP
                        // or CANCEL is not consumed.
                        if (System.currentTimeMillis() - lastClickTime < 500) {
                            String url = null;
                            // A URLSpan's own onClick is not called; its URL goes to the listener
                            // instead, while other span types reach the listener with a null url.
                            if (ss[0] instanceof BTClickableSpan) {
                                if (action == MotionEvent.ACTION_UP) {
                                    ss[0].onClick(widget);
                                }
                            } else if (ss[0] instanceof URLSpan) {
                                url = ((URLSpan) ss[0]).getURL();
                            }
                            if (action == MotionEvent.ACTION_UP) {
                                dispatchLinkClick(ss[0], buffer, url);
                            }
                            return true;
                        }
                    }
                } else {
                    // A touch away from any span clears the text selection.
                    Selection.removeSelection(buffer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void dispatchLinkClick(ClickableSpan clickableSpan, Spannable spannable, String url) {

        if (listeners != null && !listeners.isEmpty()) {
            String content = null;
            LinkType linkType = LinkType.NONE;
            if (TextUtils.isEmpty(url)) {
                content = getSpanText(clickableSpan, spannable);
                if (!TextUtils.isEmpty(content)) {
                    if (RegexUtils.EMAIL_ADDRESS.matcher(content).matches()) {
                        linkType = LinkType.EMAIL_ADDRESS;
                    } else if (Patterns.WEB_URL.matcher(content.toLowerCase()).matches()
                            || RegexUtils.IP_ADDRESS.matcher(content).matches()) {
                        linkType = LinkType.WEB_URL;
                        if (!content.toLowerCase().startsWith("http://")
                                && !content.toLowerCase().startsWith("https://")
                                && !content.toLowerCase().startsWith("rtsp://")) {
                            content = "http://" + content;
                        }
                    }
                }
            }
            if (listeners != null && !listeners.isEmpty()) {
                OnBTMovementListener listener = listeners.get(listeners.size() - 1);
                listener.onLinkClicked(content, linkType, url);
            }

        }
    }

    /**
     * Returns the text the span covers, or "" when either argument is null or the lookup throws,
     * as it does for a span no longer attached to the text.
     */
    private String getSpanText(ClickableSpan span, Spannable spanned) {

        String content = "";

        if (span != null && spanned != null) {
            try {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);

                CharSequence s = spanned.subSequence(start, end);
                if (s != null) {
                    content = s.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    public interface OnBTMovementListener {

        public void onLinkClicked(String title, LinkType type, String url);
    }

    /**
     * Created on first use without locking; all callers share this one instance and its listener
     * list.
     */
    public static BTMovementMethod getInstance() {
        if (instance == null) {
            instance = new BTMovementMethod();
        }
        return instance;
    }

    public enum LinkType {PHONE, WEB_URL, EMAIL_ADDRESS, NONE}

}
