/*
 * RecyclerView adapter that shows each BabyItem of the inherited items list in a babylist_item row
 * held by a BabyViewHolder. It loads each avatar through BTImageLoader, bound to the given
 * fragment.
 */
package com.dw.babytime.babylist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.BabyViewHolder;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common.BabyItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;

public class DefaultBabyListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_BABY = 1;

    private BaseFragment fragment;

    /**
     * The fragment is kept only to scope avatar loads in onBindViewHolder.
     */
    DefaultBabyListAdapter(BaseFragment fragment, RecyclerView recyclerView) {
        super(recyclerView);
        this.fragment = fragment;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted: every holder is a BabyViewHolder on the same layout.
        View root = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.babylist_item, parent, false);
        BabyViewHolder holder = new BabyViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Positions outside the list, non-BabyItem entries and holders of another class are left
        // unbound, so they keep whatever the recycled holder showed before.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            if (item instanceof BabyItem) {
                if (holder instanceof BabyViewHolder) {
                    BabyItem baby = (BabyItem) item;
                    BabyViewHolder babyHolder = (BabyViewHolder) holder;
                    babyHolder.setInfo(baby, false, baby.isParent, true);
                    babyHolder.setBottomLineStyle(position == getItemCount() - 1);
                    // The avatar is marked square and sized from the list_headicon dimensions
                    // before the loader receives it; these are read from the engine context on
                    // every bind. A null avatarItem is still passed to loadImage.
                    if (item.avatarItem != null) {
                        item.avatarItem.isSquare = true;
                        item.avatarItem.displayWidth = BTEngine.singleton().getContext().
                                getResources().getDimensionPixelOffset(R.dimen.list_headicon_width);
                        item.avatarItem.displayHeight = BTEngine.singleton().getContext().
                                getResources().getDimensionPixelOffset(R.dimen.list_headicon_height);
                    }
                    BTImageLoader.loadImage(fragment, item.avatarItem, babyHolder.getAvatarView());
                }
            }
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }
}
