/*
 * RecyclerView adapter for a question detail screen. It creates one of four holders by view type
 * (question header, answer card, empty placeholder, load-more row) and binds header and answer
 * items to them. Clicks become calls to abstract hooks that a concrete subclass implements: add an
 * answer, open an answer at its current adapter position, or tap an answer's avatar. Tapping an
 * answer image opens a full-screen gallery directly. The Context taken while creating holders is
 * shared with binding and with the gallery launch, and every bind clears an answer's avatar and
 * thumbnails before requesting them again through BTImageLoader.
 */
package com.dw.babytime.goodidea.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.goodidea.IdeaAnswerMultiImgView;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.BaseRecyclerImgHolder;
import com.dw.babytime.views.recyclerview.RecyclerMoreHolder;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.util.List;

public abstract class QuestionDetailAdapter extends BaseRecyclerAdapter {
    /**
     * View-type codes. getItemViewType must return one of these for each position, because
     * onCreateViewHolder and onBindViewHolder only act on these four values.
     */
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_ANSWER = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_MORE = 4;

    /**
     * Taken from the parent in each onCreateViewHolder call. Image loading and startLargeView use
     * it, and startLargeView does nothing while it is still null.
     */
    private Context context;
    private int padding = 0;
    private int listViewHeight = 0;

    QuestionDetailAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    @Override
    public String getCacheDir() {
        // Places this adapter's cache under the idea cache path from FileConfig.
        return FileConfig.getIdeaCachePath();
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_QUESTION) {
            QuestionHeaderView view = new QuestionHeaderView(parent.getContext());
            view.setLayoutParams(
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(view);
        } else if (viewType == TYPE_ANSWER) {
            QuestionAnswerItemView view = new QuestionAnswerItemView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // Separates answer cards with a 10dp bottom margin, converted to pixels for the
            // current screen density.
            params.bottomMargin = ScreenUtils.dp2px(context, 10.0F);
            view.setLayoutParams(params);
            return new AnswerHolder(view);
        } else if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_question_detail_empty, parent, false);
            return new EmptyHolder(view);
        } else if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_load_more, parent, false);
            view.setLayoutParams(
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The holder and the item are type-checked separately, so a mismatched holder or item at a
        // position is skipped instead of throwing a ClassCastException.
        int type = getItemViewType(position);
        Object obj = getItem(position);
        if (type == TYPE_QUESTION) {
            if (holder instanceof HeaderHolder) {
                if (obj instanceof QuestionHeaderItem) {
                    QuestionHeaderItem item = (QuestionHeaderItem) obj;
                    HeaderHolder headerHolder = (HeaderHolder) holder;
                    headerHolder.headerView.setQuestionDetail(item);
                }
            }
        } else if (type == TYPE_ANSWER) {
            if (holder instanceof AnswerHolder) {
                if (obj instanceof QuestionAnswerItem) {
                    final QuestionAnswerItem item = (QuestionAnswerItem) obj;
                    final AnswerHolder answerHolder = (AnswerHolder) holder;
                    // The gallery listener is replaced on every bind, so a recycled card opens the
                    // images of the item now bound to it. The gallery starts at currentIndex.
                    answerHolder.answerView.setMultImagesListener(new IdeaAnswerMultiImgView.MultImgListener() {
                        @Override
                        public void clickImgToGallery(int index, int currentIndex) {
                            if (item != null) {
                                startLargeView(currentIndex, item.fileItemList);
                            }
                        }
                    });
                    answerHolder.answerView.setAnswer(item);
                    answerHolder.logTrackInfo = item.logTrackInfo;
                    answerHolder.trackApiList = item.trackApiList;
                    // The position is read when the click happens, not captured at bind time, so
                    // it still matches after rows are inserted or removed above this card.
                    answerHolder.answerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAnswerClick(holder.getAdapterPosition());
                        }
                    });
                    ((AnswerHolder) holder).answerView.setListener(new QuestionAnswerItemView.OnClickListener() {
                        @Override
                        public void onAvatarClick(long uid) {
                            onHeadPicClick(uid);
                        }
                    });
                    FileItem thumb = item.avatarItem;
                    if (thumb != null) {
                        thumb.isSquare = true;
                    }
                    // Clears the avatar first so a recycled card does not keep showing the
                    // previous answer's avatar while the new one loads. A failed load also leaves
                    // it cleared, through the target's loadError.
                    answerHolder.answerView.setAvatar(null);
                    BTImageLoader.loadImage(context, thumb, answerHolder.getAvatarTarget());
                    if (item.fileItemList != null) {
                        // Each image records its list position in index, and thumbnail slot i is
                        // cleared. Null entries keep their slot number, so for [a, null, b] a gets
                        // index 0 and b gets index 2.
                        for (int i = 0; i < item.fileItemList.size(); i++) {
                            FileItem fileItem = item.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                answerHolder.setImgWithIndex(null, i);
                            }
                        }
                    }
                    // Requests every image of the answer, with the answer view as the target.
                    BTImageLoader.loadImages(context, item.fileItemList, answerHolder.getAnswerView());
                }
            }
        } else if (type == TYPE_EMPTY) {
            if (holder instanceof EmptyHolder) {

            }
        }
    }

    /**
     * Opens BaseLargeViewActivity at the given index. The files, Gson list, widths, heights and
     * fit type derived by CommunityUtils are passed as intent extras through Utils.putIntentExtra.
     * Returns without doing anything for a null or empty list, or before any holder has supplied a
     * Context.
     */
    private void startLargeView(int index, List<FileItem> list) {
        if (list == null || list.isEmpty() || context == null) {
            return;
        }
        Intent intent = new Intent(context, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, CommunityUtils.getFiles(list), index, CommunityUtils.getGsonList(list),
                CommunityUtils.getRadioFiles(list), CommunityUtils.getWidths(list), CommunityUtils.getHeights(list), CommunityUtils.getFitType(list));
        context.startActivity(intent);
    }

    /**
     * Holder for the question header. The add-answer listener is attached once, at creation,
     * because it forwards to onAddAnswerClick whatever data the header view itself stored at its
     * last bind.
     */
    class HeaderHolder extends BaseRecyclerHolder {
        QuestionHeaderView headerView;

        HeaderHolder(View itemView) {
            super(itemView);
            if (itemView instanceof QuestionHeaderView) {
                headerView = (QuestionHeaderView) itemView;
                headerView.setOnAddAnswerClickLisener(new QuestionHeaderView.AddAnswerListener() {
                    @Override
                    public void onAddAnswerListener(QuestionData data, long qid, String title, String des) {
                        onAddAnswerClick(data, qid, title, des);
                    }
                });
            }
        }
    }

    /**
     * Holder for an answer card. Its tracking fields are overwritten from the item on each bind,
     * and its image slots map to thumbnails on the answer view.
     */
    class AnswerHolder extends BaseRecyclerImgHolder {
        QuestionAnswerItemView answerView;
        public List<AdTrackApi> trackApiList;
        /**
         * Avatar load target: a loaded bitmap goes to answerView.setAvatar, and a load error
         * passes null to it. Placeholders and the flag argument are ignored.
         */
        private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

            @Override
            public void loadPlaceholder(Drawable placeHolder, int flag) {

            }

            @Override
            public void loadError(Drawable errorHolder, int flag) {
                setAvatarBitmap(null, flag);
            }

            @Override
            public void loadResult(Bitmap result, int flag) {
                setAvatarBitmap(result, flag);
            }

            public void setAvatarBitmap(Bitmap avatarBitmap, int flag) {
                if (answerView != null) {
                    answerView.setAvatar(avatarBitmap);
                }
            }
        };

        AnswerHolder(View itemView) {
            super(itemView);
            if (itemView instanceof QuestionAnswerItemView) {
                answerView = (QuestionAnswerItemView) itemView;
            }
        }

        public ITarget<Bitmap> getAvatarTarget() {
            return this.avatarTarget;
        }

        @Override
        public void setImgWithIndex(Bitmap bmp, int i) {
            if (answerView != null) {
                answerView.setThumb(bmp, i);
            }
        }

        public QuestionAnswerItemView getAnswerView() {
            return this.answerView;
        }

        @Override
        public boolean isMultImgs() {
            return true;
        }
    }

    class EmptyHolder extends BaseRecyclerHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the concrete adapter. It receives what the header view passes when its
     * add-answer button is tapped.
     */
    public abstract void onAddAnswerClick(QuestionData data, long qid, String title, String Des);

    public abstract void onAnswerClick(int position);

    /**
     * Receives the uid reported by an avatar click on an answer card.
     */
    public abstract void onHeadPicClick(long detailId);
}
