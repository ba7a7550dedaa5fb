/*
 * Shows a popup list of photo config options over a clickable background. show() fills the list
 * from the config data and picks the selected row. It then positions the panel and its pointer
 * triangle for LEFT or RIGHT gravity and starts the show animations. Tapping an option reports its
 * type to the listener, and any row tap or background tap hides the popup. The view only becomes
 * GONE once the hide animation ends, so isShowing() stays true while that animation runs and
 * show() does nothing during that time.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoConfigView extends RelativeLayout implements Animation.AnimationListener {
    private View bgView;
    private RecyclerListView listView;
    private View configsLl;
    private ImageView triangleIv;
    private PhotoConfigClickListener listener;
    /**
     * Index 0 holds the title item and the config rows follow it. This matches the RecyclerView
     * positions that reach handleItemClick.
     */
    private List<BaseItem> items;
    private PhotoConfigAdapter adapter;
    private Animation showAnimation;
    private Animation hideAnimation;
    private Animation bgShowAnimation;
    private Animation bgHideAnimation;
    /**
     * Decides whether the background fades with an animation or just has its alpha set to 0. The
     * panel always runs its own animation.
     */
    private boolean animated;
    /**
     * Column widths in pixels. A value of 0 means the width has not been measured yet.
     */
    private int titleWidth = 0;
    private int desWidth = 0;

    public PhotoConfigView(Context context) {
        this(context, null);
    }

    public PhotoConfigView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgView = findViewById(R.id.iv_bg);
        listView = (RecyclerListView) findViewById(R.id.list_photo_configs);
        configsLl = findViewById(R.id.ll_photo_configs_view);

        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder h, int position) {
                handleItemClick(position);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);

        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        triangleIv = (ImageView) findViewById(R.id.iv_triangle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The list and adapter are dropped after leaving the window; show() rebuilds them. The
        // listener is kept, since show() cannot set it again.
        items = null;
        adapter = null;
    }

    private void handleItemClick(int position){
        // items becomes null after the view leaves the window, and in that case the click also
        // skips hiding.
        if(items == null){
            return;
        }

        if(position >= 0 && position < items.size()){
            BaseItem item = items.get(position);
            // A tap on the title row at position 0, or on a position outside the list, reports
            // nothing but still hides the popup.
            if(item != null && item.itemType == PhotoConfigAdapter.TYPE_CONFIG){
                PhotoConfigItem pci = (PhotoConfigItem) item;
                if(listener != null){
                    listener.onConfigClick(pci.type);
                }
            }
        }
        hide();
    }

    public void setListener(PhotoConfigClickListener listener) {
        this.listener = listener;
    }

    /**
     * With null or empty configs nothing changes, and the previous rows (if any) stay in place.
     */
    private void setConfigs(List<ClientPhotoConfigData> configs, int defaultSelect){
        if(configs == null || configs.isEmpty()){
            return;
        }

        if(items == null){
            items = new ArrayList<>();
        }else{
            items.clear();
        }

        // newDefIndex is the index of the first config whose type equals defaultSelect. For
        // example, types [3,5,7] with defaultSelect 5 give index 1. In that case only that row is
        // selected and each config's own default choice is ignored.
        int newDefIndex = -1;
        for(int i = 0; i < configs.size(); i++){
            ClientPhotoConfigData config = configs.get(i);
            if(config != null){
                int type = config.getType() == null ? -1 : config.getType();
                if(type == defaultSelect){
                    newDefIndex = i;
                    break;
                }
            }
        }

        for(int i = 0; i < configs.size(); i++){
            ClientPhotoConfigData config = configs.get(i);
            if(config != null){
                // Used only when no type matched defaultSelect. A null flag counts as false.
                boolean selected = config.getDefaultChoice() == null ? false : config.getDefaultChoice();

                PhotoConfigItem pci = null;
                if(newDefIndex >= 0){
                    pci = new PhotoConfigItem(config, i == newDefIndex, PhotoConfigAdapter.TYPE_CONFIG);
                }else{
                    pci = new PhotoConfigItem(config, selected, PhotoConfigAdapter.TYPE_CONFIG);
                }
                // The flags are based on config indexes, so when the first or last config is null,
                // no row gets that flag.
                pci.needTopLine = i == 0;
                pci.isLast = i == configs.size() - 1;
                items.add(pci);
            }
        }

        // Measured only while still 0, capped at 48dp, and then kept for later shows.
        if(titleWidth == 0){
            titleWidth = measureTitleWidth(configs);
            if(titleWidth > ScreenUtils.dp2px(getContext(), 48)){
                titleWidth = ScreenUtils.dp2px(getContext(), 48);
            }
        }
        titleWidth = ScreenUtils.dp2px(getContext(), -2);

        // Measured once from the first config list shown, capped at 100dp, and reused even if a
        // later list has longer descriptions.
        if(desWidth == 0){
            desWidth = measureDesWidth(configs);
            if(desWidth > ScreenUtils.dp2px(getContext(), 100)){
                desWidth = ScreenUtils.dp2px(getContext(), 100);
            }
        }

        // Added after the config rows are built, so the title sits at position 0 and config i
        // (when no entries are null) is at position i+1.
        items.add(0, new BaseItem(PhotoConfigAdapter.TYPE_TITLE));

        // The adapter is created on first use and again after a detach clears it. Otherwise the
        // existing one is given the new list.
        if(adapter == null){
            adapter = new PhotoConfigAdapter(listView, getContext());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        adapter.setMaxWidth(titleWidth, desWidth);
    }

    public void show(List<ClientPhotoConfigData> configs, int gravity, boolean animated, int defaultSelect) {
        // Returns early while visible, which includes the time the hide animation is still
        // running.
        if(isShowing()) {
            return;
        }
        // Must run before setViewGravity, because the RIGHT layout computes its margin from the
        // widths measured here.
        setConfigs(configs, defaultSelect);
        this.animated = animated;
        setViewGravity(gravity);
        loadAnimations(gravity);
        setConfigsLl(gravity);
        BTViewUtils.setViewVisible(bgView);
        BTViewUtils.setViewVisible(configsLl);
        BTViewUtils.setViewVisible(this);
        startShowAnimation();
    }

    public void hide() {
        startHideAnimation();
    }

    /**
     * Picks the background and triangle drawables for each gravity. Any other gravity leaves them
     * unchanged.
     */
    public void setConfigsLl(int gravity){
        if(gravity == Gravity.LEFT){
            if(listView != null){
                listView.setBackgroundResource(R.drawable.photo_config_view_shadow_rect_bg);
            }
            if(triangleIv != null){
                triangleIv.setImageResource(R.drawable.photo_config_view_shadow_triangle_bg);
            }
        }else if(gravity == Gravity.RIGHT) {
            if(listView != null){
                listView.setBackgroundResource(R.drawable.photo_config_view_rect_bg);
            }
            if(triangleIv != null){
                triangleIv.setImageResource(R.drawable.photo_config_view_triangle_bg);
            }
        }
    }

    /**
     * Each animation is loaded only the first time it is null, so the panel keeps the show and
     * hide animations of the gravity it was first shown with.
     */
    private void loadAnimations(int gravity) {
        if(gravity == Gravity.LEFT) {
            if(showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_show_left_gravity);
            }
            if(hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_hide_left_gravity);
            }
        }else if(gravity == Gravity.RIGHT) {
            if(showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_show_right_gravity);
            }
            if(hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_hide_right_gravity);
            }
        }

        if(bgShowAnimation == null) {
            bgShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_bg_show);
        }
        if(bgHideAnimation == null) {
            bgHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.photo_config_view_bg_hide);
        }

        // Only the panel animations report to this view. That is how onAnimationEnd learns when
        // the hide has finished.
        showAnimation.setAnimationListener(this);
        hideAnimation.setAnimationListener(this);
    }

    /**
     * The rules and margins are added to the existing layout params and not cleared, so they add
     * up across calls with different gravities.
     */
    private void setViewGravity(int gravity){
        if(gravity == Gravity.LEFT){
            if(configsLl != null){
                RelativeLayout.LayoutParams lp = (LayoutParams) configsLl.getLayoutParams();
                if(lp != null){
                    lp.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_14);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    configsLl.setLayoutParams(lp);
                }
            }
            if(triangleIv != null){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) triangleIv.getLayoutParams();
                if(lp != null){
                    lp.gravity = Gravity.LEFT;
                    lp.topMargin = ScreenUtils.dp2px(getContext(), -2);
                    lp.leftMargin = ScreenUtils.dp2px(getContext(), 6);
                    triangleIv.setLayoutParams(lp);
                }
            }
        }else if(gravity == Gravity.RIGHT){
            if(configsLl != null){
                RelativeLayout.LayoutParams lp = (LayoutParams) configsLl.getLayoutParams();
                if(lp != null){
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // The panel is centred about 128dp from the right edge. For example, a width
                    // of 240px at density 2 gives a right margin of 256 - 120 = 136px.
                    int width = desWidth + titleWidth + ScreenUtils.dp2px(getContext(), 26);
                    lp.rightMargin = ScreenUtils.dp2px(getContext(), 128) - width /2;
                    configsLl.setLayoutParams(lp);
                }
            }
            if(triangleIv != null){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) triangleIv.getLayoutParams();
                if(lp != null){
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    triangleIv.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the panel's hide animation collapses the background, the panel and this
        // view.
        if(animation == hideAnimation) {
            BTViewUtils.setViewGone(bgView);
            BTViewUtils.setViewGone(configsLl);
            BTViewUtils.setViewGone(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    private void startShowAnimation() {
        // Clears any animation still running on the panel and background before starting the show
        // animations.
        clearAnimations();
        if(configsLl != null) {
            configsLl.startAnimation(showAnimation);
        }
        if(bgView != null) {
            if(animated) {
                bgView.startAnimation(bgShowAnimation);
            }else {
                bgView.setAlpha(0.f);
            }
        }
    }

    private void startHideAnimation() {
        // Runs even when the popup is already hidden. The hide animation must already be loaded by
        // an earlier show().
        if(configsLl != null) {
            configsLl.startAnimation(hideAnimation);
        }
        if(bgView != null) {
            if(animated) {
                bgView.startAnimation(bgHideAnimation);
            }else {
                bgView.setAlpha(0.f);
            }
        }
    }

    private void clearAnimations() {
        if(configsLl != null) {
            configsLl.clearAnimation();
        }
        if(bgView != null) {
            bgView.clearAnimation();
        }
    }

    /**
     * Uses the paint of a scratch TextView at 13sp to measure each title, keeps the widest, and
     * adds 4dp. An empty list gives just 4dp.
     */
    private int measureTitleWidth(List<ClientPhotoConfigData> configs){
        if(configs == null){
            return 0;
        }

        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int w = 0;
        for(int i = 0; i < configs.size(); i++){
            ClientPhotoConfigData config = configs.get(i);
            if(config != null){
                String text = config.getTitle() == null ? "" : config.getTitle();
                tv.setText(text);
                TextPaint tp = tv.getPaint();
                int width = (int) tp.measureText(text);
                if(width > w){
                    w = width;
                }
            }
        }

        return w + ScreenUtils.dp2px(getContext(), 4);
    }

    /**
     * Same method as measureTitleWidth, but for descriptions at 12sp.
     */
    private int measureDesWidth(List<ClientPhotoConfigData> configs){
        if(configs == null){
            return 0;
        }

        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int w = 0;
        for(int i = 0; i < configs.size(); i++){
            ClientPhotoConfigData config = configs.get(i);
            if(config != null){
                String text = config.getDes() == null ? "" : config.getDes();
                tv.setText(text);
                TextPaint tp = tv.getPaint();
                int width = (int) tp.measureText(text);
                if(width > w){
                    w = width;
                }
            }
        }

        return w + ScreenUtils.dp2px(getContext(), 4);
    }

    public interface PhotoConfigClickListener{
        void onConfigClick(int type);
    }
}
