/*
 * Turns the fragment's item list into RecyclerView rows: a header row, question rows with a title,
 * an answer count and a divider, and a trailing loading row. onCreateViewHolder picks the layout
 * and holder from the view-type constants declared in QuoraQuestionListFragment. onBindViewHolder
 * lets the base adapter bind first and then fills only question rows. The view types must match
 * the itemType values the fragment stores, because question rows cast both the holder and the
 * item.
 */
package com.dw.babytime.goodidea;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.RecyclerMoreHolder;

public class QuoraQuestionListAdapter extends BaseRecyclerAdapter {

    public QuoraQuestionListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == QuoraQuestionListFragment.S_TYPE_QUESTION) {
            view = inflater.inflate(R.layout.item_quora_person_info_question, parent, false);
            holder = new QuoraQuestionItemHolder(view);
        } else if (viewType == QuoraQuestionListFragment.S_TYPE_HEADER) {
            view = inflater.inflate(R.layout.item_quora_person_info_question_header, parent, false);
            holder = new BaseRecyclerHolder(view);
        } else if (viewType == QuoraQuestionListFragment.S_TYPE_MORE) {
            view = inflater.inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(view);
            // The more row is created already in its loading state, since it is only added when
            // another page can be requested.
            moreHolder.setLoading(true);
            holder = moreHolder;
        }
        // Any view type not matched above falls back to the base adapter's holder instead of
        // returning null.
        return holder == null ? super.onCreateViewHolder(parent, viewType) : holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        if (type == QuoraQuestionListFragment.S_TYPE_QUESTION) {
            Object item = getItem(position);
            // Both casts depend on onCreateViewHolder building a QuoraQuestionItemHolder for
            // S_TYPE_QUESTION and on the fragment storing QuoraQuestionItem for that type.
            QuoraQuestionItemHolder quoraHolder = (QuoraQuestionItemHolder) holder;
            quoraHolder.bind((QuoraQuestionItem) item);
        }
    }

    class QuoraQuestionItemHolder extends BaseRecyclerHolder {

        private MonitorTextView titleView;
        private MonitorTextView answerNumView;
        private ImageView dividerView;

        private QuoraQuestionItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.question_title_tv);
            answerNumView = itemView.findViewById(R.id.answer_num_tv);
            dividerView = itemView.findViewById(R.id.div_iv);
        }

        public void bind(QuoraQuestionItem item) {
            if (item != null) {
                titleView.setBTText(item.title);
                // Quantity 1 is passed only when answerNum is exactly 1 and 2 otherwise, so 0 or 5
                // answers both take the plural form; the number shown is formatted separately by
                // CommunityUtils.
                String numText = getResources().getQuantityString(R.plurals.idea_answer_num,
                        item.answerNum == 1 ? 1 : 2, CommunityUtils.getCommunityFormatNum(getContext(), item.answerNum));
                answerNumView.setBTText(numText);
                // The divider is hidden under the last question and shown under every other one.
                if (item.isLast) {
                    BTViewUtils.setViewGone(dividerView);
                } else {
                    BTViewUtils.setViewVisible(dividerView);
                }
            } else {
                // A null item resets the row to an empty title, a zero count and a visible
                // divider, so a recycled view does not keep the previous row's content.
                titleView.setBTText("");
                String numText = getResources().getQuantityString(R.plurals.idea_answer_num,
                        2, CommunityUtils.getCommunityFormatNum(getContext(), 0L));
                answerNumView.setBTText(numText);
                BTViewUtils.setViewVisible(dividerView);
            }
        }
    }
}
