/*
 * Holder for the load-more row. BaseRecyclerAdapter reads isUploadMore when the row is attached to
 * choose between onUpMore and onBTMore. setLoading swaps the prompt text for the progress bar and
 * loading text.
 */
package com.dw.babytime.views.recyclerview;

import android.view.View;
import android.widget.ProgressBar;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTViewUtils;

public class RecyclerMoreHolder extends BaseRecyclerHolder {
    /**
     * False by default, which makes the row trigger onBTMore; set it true before the row is
     * attached to trigger onUpMore.
     */
    public boolean isUploadMore = false;
    private MonitorTextView moreTv;
    private ProgressBar progressBar;
    private MonitorTextView loadingTv;
    public RecyclerMoreHolder(View itemView) {
        super(itemView);
        moreTv = itemView.findViewById(R.id.more_item_tv);
        progressBar = itemView.findViewById(R.id.more_item_progress);
        loadingTv = itemView.findViewById(R.id.more_item_loading);
    }

    /**
     * Toggles visibility through BTViewUtils. Loading hides moreTv and shows the progress views,
     * and not loading does the reverse.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            BTViewUtils.setViewInVisible(moreTv);
            BTViewUtils.setViewVisible(progressBar);
            BTViewUtils.setViewVisible(loadingTv);
        } else {
            BTViewUtils.setViewVisible(moreTv);
            BTViewUtils.setViewInVisible(progressBar);
            BTViewUtils.setViewInVisible(loadingTv);

        }
    }


}
