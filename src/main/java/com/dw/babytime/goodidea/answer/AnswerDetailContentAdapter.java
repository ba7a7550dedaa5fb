/*
 * Turns a mixed list of answer-detail rows into views. onCreateViewHolder picks a layout and
 * holder for each view type constant, and onBindViewHolder casts the row object by the same type
 * and fills the holder. For the answer content row, it routes the holder's clicks to abstract
 * callbacks that a subclass implements. It also sizes the avatar and the first answer photo and
 * starts their image loads into the holder's targets. Comment rows get the listener stored by
 * setListener, so only rows bound after that call forward comment actions to it.
 */
package com.dw.babytime.goodidea.answer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.goodidea.comment.CommentItem;
import com.dw.babytime.goodidea.comment.IdeaCommentItemView;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.RecyclerMoreHolder;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ScreenUtils;

import java.util.List;

public abstract class AnswerDetailContentAdapter extends BaseRecyclerAdapter {
    /**
     * View type ids that getItemViewType must return for each row. The hot and all variants of
     * comments and titles share one holder class and differ only in the id.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_COMMENT_HOT = 2;
    public static final int TYPE_COMMENT_ALL = 3;
    public static final int TYPE_COMMENT_TITLE_HOT = 4;
    public static final int TYPE_COMMENT_TITLE_ALL = 5;
    public static final int TYPE_EMPTY = 6;
    public static final int TYPE_MORE = 7;
    public static final int TYPE_DIV = 8;
    public static final int TYPE_ANSWER_DELETED = 9;

    private Context context;
    /**
     * Screen width in pixels, read once in the constructor and used to size the answer photo on
     * every bind.
     */
    private int screenWidth;
    private IdeaCommentItemView.OnCommentOperListener commentOperListener;

    public AnswerDetailContentAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(this.context);
    }

    @Override
    public String getCacheDir() {
        // Returns null rather than a cache directory path.
        return null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type that matches none of the constants leaves holder null, and that null is
        // returned.
        BaseRecyclerHolder holder = null;
        if (TYPE_CONTENT == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_content_item, parent, false);
            holder = new AnswerDetailContentHolder(view);
        } else if (TYPE_COMMENT_HOT == viewType || TYPE_COMMENT_ALL == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_comment_view, parent, false);
            holder = new CommentHolder(view);
        } else if (TYPE_COMMENT_TITLE_HOT == viewType || TYPE_COMMENT_TITLE_ALL == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_comment_title, parent, false);
            holder = new CommentTitleHolder(view);
        } else if (TYPE_EMPTY == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_comment_empty, parent, false);
            holder = new BaseRecyclerHolder(view);
        } else if (TYPE_MORE == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            holder = new RecyclerMoreHolder(view);
        } else if (TYPE_DIV == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_div, parent, false);
            holder = new BaseRecyclerHolder(view);
        } else if (TYPE_ANSWER_DELETED == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_has_been_deleted, parent, false);
            holder = new BaseRecyclerHolder(view);
        }
        return holder;
    }

    /**
     * onBindViewHolder reads this field at bind time, so rows already bound keep whatever listener
     * they were given earlier.
     */
    public void setListener(IdeaCommentItemView.OnCommentOperListener commentOperListener) {
        this.commentOperListener = commentOperListener;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        // The row object is cast by view type below, so each position's item must match its type:
        // AnswerDetailContentItem for TYPE_CONTENT, CommentItem for the comment types and
        // CommentTitleItem for the title types.
        Object item = getItem(position);
        if (type == TYPE_CONTENT) {
            final AnswerDetailContentHolder contentHolder = (AnswerDetailContentHolder) holder;
            final AnswerDetailContentItem contentItem = (AnswerDetailContentItem) item;
            contentHolder.setInfo(contentItem);
            // A fresh listener is attached on every bind so that a recycled holder forwards to
            // this adapter. The add-comment tap maps to onCommentClick, and the like tap passes
            // type and asecret through unchanged.
            contentHolder.setListener(new AnswerDetailContentHolder.OnClickListener() {
                @Override
                public void onPhotoClick(List<FileItem> fileItems) {
                    AnswerDetailContentAdapter.this.onPhotoClick(fileItems);
                }

                @Override
                public void onAvatarClick(long uid) {
                    AnswerDetailContentAdapter.this.onAvatarClick(uid);
                }

                @Override
                public void onAddCommentClick(String asecret) {
                    AnswerDetailContentAdapter.this.onCommentClick(asecret);
                }

                @Override
                public void onAddLikeClick(int type, String asecret) {
                    AnswerDetailContentAdapter.this.onLikeClick(type, asecret);
                }

                @Override
                public void onTitleClick() {
                    AnswerDetailContentAdapter.this.onTitleClick();
                }
            });
            FileItem fileItem = contentItem.avatarItem;
            if (fileItem != null) {
                // Marks the avatar as a square avatar and requests the avatar dimension resource
                // for both width and height.
                fileItem.isAvatar = true;
                fileItem.isSquare = true;
                fileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);
                fileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);
            }
            // Resets the avatar to the default drawable first, so a recycled holder does not show
            // the previous answer's avatar while the new one loads.
            contentHolder.setAvatar(null);
            BTImageLoader.loadImage(context, fileItem, contentHolder.getAvatarIv());
            final FileItem answerPhotoItem = contentItem.answerPhoto;
            if (answerPhotoItem != null) {
                //动态图片宽度
                int displayWidth = screenWidth - (ScreenUtils.dp2px(context, 14) * 2);
                answerPhotoItem.displayWidth = displayWidth;
                //动态图片高度
                float l = 0;
                // The height ratio l stays 0 unless gsonData parses to a FileData with positive
                // width and height. In that case l = height / width, clamped to 0.375..0.75: 800 x
                // 200 gives 0.25, raised to 0.375, and 600 x 1200 gives 2.0, lowered to 0.75.
                try {
                    if (!TextUtils.isEmpty(answerPhotoItem.gsonData)) {
                        FileData fd = GsonUtil.createGson().fromJson(answerPhotoItem.gsonData, FileData.class);
                        if (fd != null) {
                            float width = fd.getWidth() == null ? 0 : fd.getWidth();
                            float height = fd.getHeight() == null ? 0 : fd.getHeight();
                            if (height > 0 && width > 0) {
                                l = height / width;
                                if (l < 0.375f) {
                                    l = 0.375f;
                                } else if (l > 0.75f) {
                                    l = 0.75f;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a usable ratio the photo gets the minimum ratio 0.375, so at 996 px
                // width the height is (int) 373.5 = 373 px.
                if (l > 0) {
                    answerPhotoItem.displayHeight = (int) (displayWidth * l);
                } else {
                    answerPhotoItem.displayHeight = (int) (displayWidth * 0.375f);
                }
                // Applies the computed display size to the photo ImageView before loading, so the
                // row already has its final height while the image arrives.
                FileDataUtils.adjustViewSizeWithFileItem(contentHolder.getPhotoImageView(), answerPhotoItem);
            }

            // Loads into the holder's photo target, which shows a light gray fill for the
            // placeholder and on error.
            BTImageLoader.loadImage(context, answerPhotoItem, contentHolder.getPhotoIv());
        } else if (type == TYPE_COMMENT_HOT || type == TYPE_COMMENT_ALL) {
            CommentItem commentItem = (CommentItem) item;
            CommentHolder commentHolder = (CommentHolder) holder;
            commentHolder.setInfo(commentItem);
            commentHolder.setListener(commentOperListener);
            // The avatar comes from the comment's libUserItem. Without one, avatarItem stays null
            // and is still passed to the loader.
            FileItem avatarItem = null;
            if (commentItem.libUserItem != null) {
                avatarItem = commentItem.libUserItem.avatarItem;
            }
            if (avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
            }
            BTImageLoader.loadImage(context, avatarItem, commentHolder.getAvatar());
            FileItem thumb = null;
            // Only the first file of a comment is shown as its thumbnail; a null or empty list
            // passes a null thumb.
            if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                thumb = commentItem.fileItemList.get(0);
            }
            BTImageLoader.loadImage(context, thumb, commentHolder.getThumb());
        } else if (type == TYPE_COMMENT_TITLE_ALL || type == TYPE_COMMENT_TITLE_HOT) {
            CommentTitleItem commentTitleItem = (CommentTitleItem) item;
            CommentTitleHolder titleHolder = (CommentTitleHolder) holder;
            titleHolder.setInfo(commentTitleItem);
        } else if (type == TYPE_MORE) {
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
            // Each time the more row is bound, it is put in its loading state.
            moreHolder.setLoading(true);
        }
    }

    /**
     * Callbacks for the subclass; the content row reaches them through the listener attached in
     * onBindViewHolder.
     */
    public abstract void onAvatarClick(long uid);

    public abstract void onCommentClick(String asecret);

    public abstract void onLikeClick(int type, String asecret);

    public abstract void onPhotoClick(List<FileItem> fileItemList);

    public abstract void onTitleClick();

}
