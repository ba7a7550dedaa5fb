/*
 * Shows a placeholder relationship row with a left and a right half. Tapping either half reports
 * which side was tapped and the row position last set, and setInfo fills each half's text from the
 * two relatives of a null item.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelaListItem;

public class RelaListItemNullView extends LinearLayout{
    private TextView nullText1;
    private TextView nullText2;
    private View leftView;
    private View rightView;
    /**
     * Must be set again whenever the row is reused. The click handlers read it only when a tap
     * happens.
     */
    private int position;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(boolean isLeft, int position);
    }

    public RelaListItemNullView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the row layout into this view, so every child lookup below depends on the ids
        // in that layout.
        View contenView = (View) inflater.inflate(R.layout.relationship_null_item, this, true);
        nullText1 = (TextView) contenView.findViewById(R.id.tv_rela_null1);
        nullText2 = (TextView) contenView.findViewById(R.id.tv_rela_null2);
        leftView = contenView.findViewById(R.id.view_left);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(true, position);
                }
            }
        });

        rightView = contenView.findViewById(R.id.view_right);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(false, position);
                }
            }
        });
    }

    public void setPosition(int position){
        this.position = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setInfo(RelaListItem.RelaListNullItem nullItem){
        if(nullItem != null){
            // When relative1 is null the left text is left unchanged, so a reused row keeps its
            // earlier text.
            if(nullItem.relative1 != null){
                nullText1.setText(nullItem.relative1.getTitle());
            }
            // The right half is hidden with INVISIBLE, not GONE, so it still takes up its space.
            // Its text is not cleared, and its click handler is not removed.
            if(nullItem.relative2 != null && !TextUtils.isEmpty(nullItem.relative2.getTitle())){
                nullText2.setText(nullItem.relative2.getTitle());
                rightView.setVisibility(View.VISIBLE);
            }else {
                rightView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
