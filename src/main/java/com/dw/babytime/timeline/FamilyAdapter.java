/*
 * Shows a baby's family members as a RecyclerView of relative cards and an optional invite row at
 * the bottom. onCreateViewHolder builds a FamilyItemView for TYPE_RELA_VIEW and inflates a bottom
 * invite layout for TYPE_FAMILY_BOTTOM. onBindViewHolder fills each card, sizes its avatar and
 * loads the avatar image. The two holders forward clicks to listeners that the owning screen sets
 * on this adapter.
 */
package com.dw.babytime.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelaListItem;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.timeline.view.FamilyItemView;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.FileItem;

public class FamilyAdapter extends BaseRecyclerAdapter {
  /**
   * Rows of this type must hold a RelaListItem.RelaListRelItem, because onBindViewHolder casts the
   * item at that position to it.
   */
  public final static int TYPE_RELA_VIEW = 0;
  public final static int TYPE_FAMILY_BOTTOM = 1;
  private FamilyItemView.OnItemInviteClickListener itemInviteListener;
  private OnBottomInviteClickListener bottomInviteListener;

  public void setItemInviteClickListener(FamilyItemView.OnItemInviteClickListener listener) {
    itemInviteListener = listener;
  }

  public void setBottomInviteClickListener(OnBottomInviteClickListener listener) {
    bottomInviteListener = listener;
  }

  public FamilyAdapter(RecyclerView recyclerView) {
    super(recyclerView);
  }

  @Override
  public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    if (viewType == TYPE_RELA_VIEW) {
      FamilyItemView view = new FamilyItemView(parent.getContext());
      return new RelativeItemHolder(view);
    } else if (viewType == TYPE_FAMILY_BOTTOM) {
      View view = inflater.inflate(R.layout.item_family_bottom_invite, parent, false);
      return new BottomInviteHolder(view);
    } else {
      return super.onCreateViewHolder(parent, viewType);
    }
  }

  @Override
  public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
    // The base binding runs first, then the type-specific work. Binding on
    // holder.getItemViewType() keeps the cast below in step with the holder that was created.
    super.onBindViewHolder(holder, position);
    int type = holder.getItemViewType();
    if (type == TYPE_RELA_VIEW) {
      RelaListItem.RelaListRelItem relaItem = (RelaListItem.RelaListRelItem) getItem(position);
      RelativeItemHolder relativeHolder = (RelativeItemHolder) holder;
      // The listener is bound again on every bind because recycled holders may have been created
      // before the listener was set.
      relativeHolder.bindInviteListener(itemInviteListener);
      relativeHolder.bindItem(relaItem);
      FileItem fileItem = relaItem.getAvatarItem();
      // The avatar is marked as a square avatar and given the head dimensions from resources
      // before loading, so the loader gets a target size. loadImage is still called when there is
      // no avatar item.
      if (fileItem != null) {
        fileItem.isAvatar = true;
        fileItem.isSquare = true;
        fileItem.displayWidth = holder.itemView.getContext().getResources()
            .getDimensionPixelOffset(R.dimen.item_family_head_width);
        fileItem.displayHeight = holder.itemView.getContext().getResources()
            .getDimensionPixelOffset(R.dimen.item_family_head_height);
      }
      BTImageLoader.loadImage(holder.itemView.getContext(), fileItem, relativeHolder.getItemView());
    } else if (type == TYPE_FAMILY_BOTTOM) {
    }
  }

  @Override
  public String getCacheDir() {
    // No cache directory is supplied to the base adapter.
    return null;
  }

  class RelativeItemHolder extends BaseRecyclerHolder {
    private FamilyItemView familyItemView;

    public RelativeItemHolder(View itemView) {
      super(itemView);
      familyItemView = (FamilyItemView) itemView;
    }

    public void bindInviteListener(FamilyItemView.OnItemInviteClickListener listener) {
      familyItemView.setClickInviteListener(listener);
    }

    public void bindItem(RelaListItem.RelaListRelItem relaItem) {
      familyItemView.setInfo(relaItem);
    }

    public FamilyItemView getItemView() {
      return this.familyItemView;
    }
  }

  class BottomInviteHolder extends BaseRecyclerHolder {

    private TextView inviteTextView;

    public BottomInviteHolder(View itemView) {
      super(itemView);
      inviteTextView = (TextView) itemView.findViewById(R.id.tv_family_bottom_invite);
      // The inner holder reads the outer adapter's bottomInviteListener at click time, so a
      // listener set after the holder is created still receives the click, and a null listener is
      // ignored.
      inviteTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (null != bottomInviteListener) {
            bottomInviteListener.onBottomClickInvite();
          }
        }
      });
    }
  }

  public interface OnBottomInviteClickListener {
    public void onBottomClickInvite();
  }
}
