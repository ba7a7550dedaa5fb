/*
 * Abstract RecyclerView adapter for a hot-ideas list with three row kinds: idea rows, a load-more
 * footer and a divider. onCreateViewHolder inflates one layout per view type. onBindViewHolder
 * fills idea rows from an IdeaQuestionItem, sizes the answer photo and author avatar before
 * passing them to BTImageLoader, and routes the holder's taps to abstract hooks that subclasses
 * implement. The context captured from the parent during view creation is reused while binding, so
 * binding relies on an earlier onCreateViewHolder call.
 */
package com.dw.babytime.goodidea.hot;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.goodidea.IdeaAnswerItem;
import com.dw.babytime.goodidea.IdeaItemHolder;
import com.dw.babytime.goodidea.IdeaQuestionItem;
import com.dw.babytime.goodidea.OnParentingIdeaListener;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.RecyclerMoreHolder;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.HashMap;
import java.util.List;

public abstract class HotIdeaAdapter extends BaseRecyclerAdapter {

    /**
     * View-type ids that onCreateViewHolder and onBindViewHolder branch on; resumeRecyclerView
     * also compares items' itemType against TYPE_IDEA.
     */
    public static final int TYPE_IDEA = 1;

    public static final int TYPE_MORE = 3;

    public static final int TYPE_DIV = 4;

    /**
     * Taken from the parent in onCreateViewHolder and used in onBindViewHolder for dimension
     * lookups and image loading.
     */
    private  Context context;
    private HashMap<String, String> extraParams;

    public HotIdeaAdapter(RecyclerView recyclerView, HashMap<String, String> params) {
        super(recyclerView);
        extraParams = params;
    }


    @Override
    public String getCacheDir() {
        return FileConfig.getIdeaCachePath();
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof IdeaItemHolder) {
            IdeaItemHolder itemHolder = (IdeaItemHolder) holder;
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because the binding path has no other source for it.
        context = parent.getContext();
        if (viewType == TYPE_IDEA) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.idea_item_view,
                    parent, false);
            return new IdeaItemHolder(itemView, parent.getContext());
        }  else if (viewType == TYPE_MORE) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_load_more,
                    parent, false);
            // The footer is forced to full width and wrap-content height, whatever params the
            // inflated layout carries.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(itemView);
        } else if (viewType == TYPE_DIV) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.idea_div,
                    parent, false);
            return new BaseRecyclerHolder(itemView);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        // Base binding runs first; only idea rows need more, while footer and divider rows rely on
        // the base class alone.
        super.onBindViewHolder(holder, position);
        final int viewType = getItemViewType(position);
        final Object itemObj = getItem(position);
        if (viewType == TYPE_IDEA) {
            if (holder instanceof IdeaItemHolder) {
                if (itemObj instanceof IdeaQuestionItem) {
                    IdeaItemHolder itemHolder = (IdeaItemHolder) holder;
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) itemObj;
                    itemHolder.setInfo(questionItem);
                    itemHolder.setOnParentingIdeaListener(new OnParentingIdeaListener() {
                        @Override
                        public void onQuestionTitleClick(long questionId, String title, String logTrackInfo, List<AdTrackApi> trackApis) {
                            // The position is read at tap time rather than at bind time, so it
                            // stays correct after rows above are inserted or removed; it can be
                            // NO_POSITION while a change is pending.
                            onTitleClick(holder.getAdapterPosition());
                        }

                        @Override
                        public void onAnswerClick(long answerId, String question, String logTrackInfo, List<AdTrackApi> trackApis) {
                            // Qualified with HotIdeaAdapter.this because the listener has its own
                            // onAnswerClick; the type argument passed is always 0.
                            HotIdeaAdapter.this.onAnswerClick(holder.getAdapterPosition(), 0);
                        }

                        @Override
                        public void onAddAnswerClick(final QuestionData questionData, long ideaId, String icon, String alg) {
                            // Arguments are passed through in order, so icon and alg arrive in the
                            // hook parameters named answerTitle and logTrackInfo.
                            onItemAddAnswerClick(questionData, ideaId, icon, alg);
                        }
                    });
                    if (questionItem.answerItem != null) {
                        itemHolder.setKey(questionItem.answerItem.key);
                    }
                    // The display size is written onto the FileItem before loading, so the loader
                    // knows the idea thumbnail dimensions; with no answer or photo, null is handed
                    // to the loader for that view.
                    FileItem fileItem = null;
                    if (questionItem.answerItem != null) {
                        fileItem = questionItem.answerItem.answerPhoto;
                        if (fileItem != null) {
                            fileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
                            fileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_height);
                        }
                    }
                    BTImageLoader.loadImage(context, fileItem, itemHolder.getAnswerThumb());
                    if (questionItem.answerItem != null) {
                        itemHolder.setKey(questionItem.answerItem.key);
                    }
                    // The avatar is sized from the parenting-idea avatar dimensions and flagged
                    // with isAvatar before it is loaded into the holder's avatar view.
                    FileItem avatarItem = null;
                    if (questionItem.answerItem != null) {
                        avatarItem = questionItem.answerItem.avatarItem;
                        if (avatarItem != null) {
                            avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height);
                            avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width);
                            avatarItem.isAvatar = true;
                        }
                    }
                    BTImageLoader.loadImage(context, avatarItem, itemHolder.getAvatar(), true);
                }
            }
        }
    }

    /**
     * Visits rows from the first to the last visible position, but only when both are valid
     * indexes into items. Every row typed TYPE_IDEA is cast to IdeaQuestionItem, which requires
     * such rows to hold that class.
     */
    public void resumeRecyclerView() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (items != null && !items.isEmpty() && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int firstPos = llm.findFirstVisibleItemPosition();
            int lastPos = llm.findLastVisibleItemPosition();
            if (firstPos >= 0 && firstPos < items.size() && lastPos >= 0 &&  lastPos < items.size()) {
                for (int i = firstPos; i <= lastPos; i++) {
                    BaseItem viewItem = items.get(i);
                    if (viewItem != null && viewItem.itemType == TYPE_IDEA) {
                        IdeaQuestionItem questionItem = (IdeaQuestionItem) viewItem;
                    }
                }
            }
        }
    }

    /**
     * Hooks for subclasses: a title tap with the row position, an answer tap with the position and
     * a type code, and an add-answer tap with the question data.
     */
    public abstract void onTitleClick(int position);

    public abstract void onAnswerClick(int pos, int type);

    public abstract void onItemAddAnswerClick(QuestionData questionData, long answerId, String answerTitle, String logTrackInfo);
}
