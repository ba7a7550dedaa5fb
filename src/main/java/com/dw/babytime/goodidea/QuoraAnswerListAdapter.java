/*
 * Recycler adapter for a list of quora answer cards, with divider and load-more rows.
 * onCreateViewHolder maps the fragment's view-type constants to a layout and holder, and passes
 * any other type to the base adapter. onBindViewHolder fills answer cards from an
 * IdeaQuestionItem, wires their question tap to the AnswerClickCallback and starts the avatar
 * load. Divider and load-more rows get only the base binding.
 */
package com.dw.babytime.goodidea;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.RecyclerMoreHolder;
import com.dw.btime.module.qbb_fun.FileItem;

public class QuoraAnswerListAdapter extends BaseRecyclerAdapter {

    private AnswerClickCallback callback;

    public QuoraAnswerListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == QuoraAnswerListFragment.TYPE_QUORA_ITEM) {
            View view = inflater.inflate(R.layout.community_answer_item_view, parent, false);
            return new CommunityAnswerHolder(view);
        } else if (viewType == QuoraAnswerListFragment.TYPE_DIV) {
            View view = inflater.inflate(R.layout.idea_div, parent, false);
            return new BaseRecyclerHolder(view);
        } else if (viewType == QuoraAnswerListFragment.TYPE_MORE) {
            View view = inflater.inflate(R.layout.list_load_more, parent, false);
            // The footer spans the full width.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base binding runs for every row first; only answer cards get the extra work below.
        super.onBindViewHolder(holder, position);

        int itemType = getItemViewType(position);
        Object data = getItem(position);
        if (itemType == QuoraAnswerListFragment.TYPE_QUORA_ITEM) {
            final CommunityAnswerHolder contentViewHolder = (CommunityAnswerHolder) holder;
            IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) data;
            final IdeaQuestionItem ideaItem = (IdeaQuestionItem) data;
            contentViewHolder.setInfo(ideaQuestionItem);
            // A new operation-bar helper and question listener are attached on each bind, so a
            // recycled holder points at its current item.
            contentViewHolder.setOnAnswerOperationBarClick(new CommunityAnswerItemView.OnAnswerOperationBarClickHelper(holder.itemView.getContext()));
            contentViewHolder.setOnQuestionViewClick(new CommunityAnswerItemView.OnQuestionViewClick() {
                @Override
                public void onQuestionViewClick(long qid, String logTrackInfo) {
                    if (callback != null) {
                        // The secret and answer JSON come from the item captured when this row was
                        // bound.
                        callback.questionViewClick(qid, logTrackInfo, ideaItem.mSecret, ideaItem.mAnswerDataGson);
                    }
                }
            });

            // The avatar comes from the answer item, not from the question item's own avatarItem;
            // with no answer, null is still passed to the loader.
            FileItem fileItem = null;
            if (ideaQuestionItem.answerItem != null) {
                fileItem = ideaQuestionItem.answerItem.avatarItem;
            }
            BTImageLoader.loadImage(holder.itemView.getContext(), fileItem,
                    contentViewHolder.getAvatarTarget());
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    /**
     * Lets the host receive question taps along with the question's secret and the first answer as
     * JSON.
     */
    public interface AnswerClickCallback {
        void questionViewClick(long qid, String logTrackInfo, String secret, String answerDataGson);
    }

    /**
     * Until this is set, question taps are dropped.
     */
    public void setCallback(AnswerClickCallback callback) {
        this.callback = callback;
    }
}
