/*
 * A row view for one phone code. onFinishInflate binds the child views and makes the code area
 * clickable. setInfo fills the country and code text from an IntelCodeItem and sets the divider
 * lines from its first and last flags. setLetterVisible shows or hides a letter header. A tap
 * reads the code back from the displayed text, strips every "+" and passes the rest to the
 * listener.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;

public class IntelCodeItemView extends RelativeLayout {

    private MonitorTextView letterView;
    private MonitorTextView countryView;
    private MonitorTextView codeView;
    private ImageView lineView;
    private ImageView lineEndView;
    private RelativeLayout codeLayout;

    private OnContentClickListener clickListener;

    public IntelCodeItemView(Context context) {
        super(context);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        codeLayout = (RelativeLayout) findViewById(R.id.rl_code);
        countryView = (MonitorTextView) findViewById(R.id.tv_country);
        codeView = (MonitorTextView) findViewById(R.id.tv_code);
        lineView = (ImageView) findViewById(R.id.line);
        lineEndView = (ImageView) findViewById(R.id.iv_line_end);
        letterView= (MonitorTextView) findViewById(R.id.tv_char);
        // The listener is read at click time, so setOnContentClickListener may be called before or
        // after inflation.
        codeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shown text, not the item, so the result depends on the str_area_code
                // formatting. For example, shown text "+86" gives "86". Empty text sends nothing.
                String sCode = codeView.getText().toString().trim();
                if (!TextUtils.isEmpty(sCode)) {
                    sCode = sCode.replace("+","");
                    if (clickListener != null) {
                        clickListener.onContentClick(sCode);
                    }
                }
            }
        });
    }

    /**
     * A null item leaves the previous contents and line visibility untouched.
     */
    public void setInfo(IntelCodeItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.countryName)) {
                countryView.setBTTextSmall(item.countryName);
            } else {
                countryView.setText("");
            }
            if (!TextUtils.isEmpty(item.code)) {
                codeView.setBTText(getResources().getString(R.string.str_area_code,item.code));
            } else {
                codeView.setText("");
            }
            // The padding is reapplied on every bind.
            int linePadding = getResources().getDimensionPixelSize(R.dimen.area_line_padding);
            lineView.setPadding(linePadding, 0, linePadding, 0);
            // Both lines are set on every bind, so a row bound again does not keep the previous
            // item's divider state.
            if (item.first) {
                lineView.setVisibility(GONE);
            } else {
                lineView.setVisibility(VISIBLE);
            }
            if (item.last) {
                lineEndView.setVisibility(VISIBLE);
            } else {
                lineEndView.setVisibility(GONE);
            }
        }
    }

    /**
     * The header shows only when asked and the letter is non-empty. Otherwise it is hidden and its
     * text cleared.
     */
    public void setLetterVisible(boolean isVisible, String sortLetter) {
        if (letterView != null) {
            if (isVisible && !TextUtils.isEmpty(sortLetter)) {
                letterView.setVisibility(VISIBLE);
                letterView.setBTText(sortLetter);
            } else {
                letterView.setVisibility(GONE);
                letterView.setBTText("");
            }
        }
    }

    public void setLineVisible(boolean isVisible) {
        // The null check guards calls made before onFinishInflate has bound lineView.
        if (lineView != null) {
            if (isVisible) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        clickListener = listener;
    }

    public interface OnContentClickListener {
        void onContentClick(String code);
    }
}
