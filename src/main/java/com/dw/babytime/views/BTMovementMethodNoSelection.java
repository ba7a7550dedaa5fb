/*
 * Link tap handling like BTMovementMethod, with tighter hit testing and no selection changes.
 * onTouchEvent ignores touches below the last text line or to the right of the character under the
 * finger, never consumes ACTION_CANCEL, and on an ACTION_UP within 500 ms of the ACTION_DOWN calls
 * a BTClickableSpan's onClick, then dispatchLinkClick. That method also recognises phone numbers
 * and notifies only the most recently added listener of this static instance.
 */
package com.dw.babytime.views;

import android.text.Layout;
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
 * 链接点击,无文字选择功能
 */
public class BTMovementMethodNoSelection extends LinkMovementMethod {

    static final String TAG = "BTMovementMethodNoSelection";
    private static BTMovementMethodNoSelection instance;

    /**
     * Kept in registration order with no duplicates; only the last entry is notified.
     */
    private List<OnBTMovementListener> listeners = new ArrayList<>();

    public void addOnBTMovementListener(OnBTMovementListener l){
        if(l != null){
            if(listeners == null){
                listeners = new ArrayList<>();
            }
            if(!listeners.contains(l)){
                listeners.add(l);
            }
        }
    }

    public void removeOnBTMovementListener(OnBTMovementListener l){
        if(listeners != null){
            listeners.remove(l);
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        return super.canSelectArbitrarily();
    }
    /**
     * Time of the last ACTION_DOWN on a span, shared by all widgets using this singleton.
     */
    private long lastClickTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN||
                action == MotionEvent.ACTION_CANCEL) {
            try{
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // getLineForVertical returns the last line for any y below the text, so without
                // this check a tap in empty space under the text would hit that line.
                if (y > layout.getLineBottom(line)) {
                    //触摸点在最后一行文字下方
                    return false;
                }

                int off = layout.getOffsetForHorizontal(line, x);

                // The range covers the single character at off, or is empty when off is at the end
                // of the text.
                int start = off;
                int end = off;
                if (off < buffer.length()) {
                    end = off + 1;
                }

                float fs = layout.getPrimaryHorizontal(start);
                float fe = layout.getPrimaryHorizontal(end);
                // An end position left of the start, as when end falls at the start of the
                // following line, is replaced by the line's width as the right edge.
                if (fe < fs) {
                    //如果 end 比 start 小，让 End = 当前行的宽度
                    fe =  layout.getLineWidth(line);
                }

                final ClickableSpan[] ss = buffer.getSpans(start, end, ClickableSpan.class);
                // x must not pass the character's right edge, so a tap in blank space after a
                // short line does not trigger a span that the nearest offset covers.
                if (ss.length != 0 && x <= fe) {
                    if(action != MotionEvent.ACTION_UP&&
                            action != MotionEvent.ACTION_CANCEL){
                        lastClickTime = System.currentTimeMillis();
                    }else{
                        // Unlike BTMovementMethod, a cancel over a span is never consumed.
                        if(action == MotionEvent.ACTION_CANCEL){
                            return false;
                        }
                        if(System.currentTimeMillis() - lastClickTime < 500){
                            String url = null;
                            // A BTClickableSpan gets its own onClick and then also reaches the
                            // listener; a URLSpan only passes its URL on.
                            if(ss[0] instanceof BTClickableSpan){
                                ss[0].onClick(widget);
                            }else if(ss[0] instanceof URLSpan){
                                url = ((URLSpan) ss[0]).getURL();
                            }

                            if(action == MotionEvent.ACTION_UP){
                                dispatchLinkClick(ss[0],buffer,url);
                            }
                            return true;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * A separate enum from BTMovementMethod.LinkType, so listeners of the two classes cannot be
     * exchanged.
     */
    public enum LinkType{
        PHONE,WEB_URL,EMAIL_ADDRESS,NONE
    }

    private void dispatchLinkClick(ClickableSpan clickableSpan,Spannable spannable,String url){

       if(listeners != null && !listeners.isEmpty()){
           String content = null;
           LinkType linkType = LinkType.NONE;
           if(TextUtils.isEmpty(url)) {
               content = getSpanText(clickableSpan,spannable);
               if(!TextUtils.isEmpty(content)){
                   if(RegexUtils.EMAIL_ADDRESS.matcher(content).matches()){
                       linkType = LinkType.EMAIL_ADDRESS;
                   }else if(Patterns.WEB_URL.matcher(content.toLowerCase()).matches()
                           || RegexUtils.IP_ADDRESS.matcher(content).matches()){
                       linkType = LinkType.WEB_URL;
                       if(!content.toLowerCase().startsWith("http://")
                               &&!content.toLowerCase().startsWith("https://")
                               &&!content.toLowerCase().startsWith("rtsp://")){
                           content = "http://"+content;
                       }
                   }else if(RegexUtils.PHONE.matcher(content).matches()){
                       linkType = LinkType.PHONE;
                   }
               }
           }

           if(listeners != null && !listeners.isEmpty()){
               OnBTMovementListener listener = listeners.get(listeners.size()-1);
               listener.onLinkClicked(content,linkType,url);
           }

       }
    }

    /**
     * Returns the span's covered text, or "" when an argument is null or the lookup throws.
     */
    private String getSpanText(ClickableSpan span,Spannable spanned){

        String content = "";

        if(span != null && spanned != null){
            try {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);

                CharSequence s = spanned.subSequence(start,end);
                if(s != null){
                    content = s.toString();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return content;
    }

    public interface OnBTMovementListener{

        public void onLinkClicked(String title,LinkType type,String url);
    }

    /**
     * Created on first use without locking; every caller shares the same listeners.
     */
    public static BTMovementMethodNoSelection getInstance(){
        if(instance == null){
            instance = new BTMovementMethodNoSelection();
        }
        return instance;
    }
}
