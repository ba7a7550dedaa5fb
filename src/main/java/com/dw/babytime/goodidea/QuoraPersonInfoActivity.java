/*
 * Shows a user's Q&A profile: a collapsing header with a blurred cover, a circular avatar, the
 * name and the baby's age, above a ViewPager of list tabs. The answer tab is always present, and a
 * question tab is added only when the uid is the signed-in user's. onCreate reads the uid and
 * builds everything in initViews; the header is filled later from "/quora/personal/home" messages.
 * Pulling the app bar down past an offset of 150 refreshes the visible tab and spins moreButton as
 * the loading indicator. firstLoad marks a load in flight and blocks overlapping refreshes.
 * Scrolling fades the title bar in through updateTitleAlpha.
 */
package com.dw.babytime.goodidea;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.AppBarLayoutSpringBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseListFragment;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TabLayout;
import com.dw.btime.dto.commons.BabyInfo;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.quora.QuoraData;
import com.dw.btime.dto.quora.QuoraDataRes;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuoraPersonInfoActivity extends BTUrlBaseActivity {
    /**
     * Key used both for the launching intent extra and inside the data bundle of incoming
     * personal-home messages.
     */
    public static final String KEY_UID = "key_uid";

    /**
     * A value of 0 or less makes onCreate call finish().
     */
    private long uid;
    private CollapsingToolbarLayout collapsingToolbar;
    private TabLayout tabs;
    private ViewPager viewPager;

    private AppBarLayoutSpringBehavior springBehavior;
    private View titleLayout;
    private MonitorTextView titleText;
    private View titleBarLine;
    private View loadingView;
    private AppBarLayout appBar;
    private UserData userData;
    private MonitorTextView nameView;
    private MonitorTextView birthView;
    private ImageView avatarView;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView coverImage;
    private FrameLayout headFrame;
    private FragmentPagerAdapter pagerAdapter;
    private RotateAnimation refreshAnimation;
    private View headView;
    private BitmapDrawable loadingDrawable;


    /**
     * Starts at -1 so the first updateTitleAlpha(0) call is not skipped by the unchanged-alpha
     * check.
     */
    private int lastTitleAlpha = -1;
    /**
     * True while a load is in flight: at startup and after refreshCurrentPage. A refresh reply
     * sets it back to false. While it is true, a pull does not rotate the icon and cannot start
     * another refresh.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quora_person_info);
        uid = getIntent().getLongExtra(KEY_UID, -1);
        if (uid <= 0) {
            // finish() only schedules closing, so the rest of onCreate still runs with this uid.
            finish();
        }
        loadingDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.topic_tag_loading));
        initViews();
        // Starts with a fully transparent title bar and a fully opaque white back icon.
        updateTitleAlpha(0);
        setState(1, false, true, true);
    }


    private void initViews() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        titleLayout = findViewById(R.id.title_layout);
        BTViewUtils.setOnTouchListenerReturnTrue(titleLayout);
        titleText = (MonitorTextView) findViewById(R.id.tv_my_community_title);
        titleBarLine = findViewById(R.id.view_title_bar_line);
        backButton = (ImageView) findViewById(R.id.img_my_community_back);
        // The same listener closes the screen from both back buttons.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        backButton.setOnClickListener(onClickListener);
        View backButton2 = findViewById(R.id.img_my_community_back_2);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        backButton2.setOnClickListener(onClickListener);
        moreButton = (ImageView) findViewById(R.id.img_my_community_more);
        moreButton.setVisibility(View.GONE);

        // 设置加载动图的View
        loadingView = findViewById(R.id.layout_loading_view);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        BTViewUtils.setOnTouchListenerReturnTrue(mProgress);

        // title根据是否使用状态栏来设置Padding以及高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the bar grows by the status bar height and gets equal top
            // padding, so its content still sits below the status bar.
            ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
            layoutParams.height = statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
            titleLayout.setLayoutParams(layoutParams);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        } else {
            titleLayout.setPadding(0, 0, 0, 0);
        }


        // 封面背景
        coverImage = (ImageView) findViewById(R.id.img_community_own_head_view_cover);
        // 个人信息
        headView = findViewById(R.id.incl_persional_my_community_head);
        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_my_info);
        // 用户头像
        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        nameView = (MonitorTextView) findViewById(R.id.tv_user_name);
        birthView = (MonitorTextView) findViewById(R.id.tv_user_birth);

        headFrame = (FrameLayout) findViewById(R.id.fl_person_own_head);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = coordinatorLayoutParams.getBehavior();
        springBehavior = (AppBarLayoutSpringBehavior) behavior;
        if (springBehavior != null) {
            //下拉刷新
            springBehavior.setSpringOffsetCallback(new AppBarLayoutSpringBehavior.SpringOffsetCallback() {
                // Keeps the last spring offset so recover() can tell whether the pull went far
                // enough.
                int lastOffset;

                @Override
                public void springCallback(int offset) {
                    lastOffset = offset;
                    BTViewUtils.setViewVisible(moreButton);
                    // Example: offset 75 gives a rotation of 365 × 75/150 = 182.5°, and offset 150
                    // about one full turn. The icon follows the pull only when no load is running.
                    if (offset > 10 && !firstLoad) {
                        if (moreButton.getDrawable() != loadingDrawable) {
                            moreButton.setImageDrawable(loadingDrawable);
                        }
                        moreButton.setRotation(365 * (offset / 150.0f));
                    } else if (offset < 10 && (refreshAnimation == null || refreshAnimation.hasEnded())) {
                        BTViewUtils.setViewGone(moreButton);
                        moreButton.setRotation(0);
                    }
                }

                @Override
                public void onScroll() {
                    // Alpha is the collapsed distance over half the bar height. Example: height
                    // 600 and top -150 give 150 / 300 × 255 = 127, which updateTitleAlpha lowers
                    // to 107.
                    int offsetY = appBar.getTop();
                    int height = appBar.getHeight() / 2;
                    offsetY = Math.abs(offsetY);
                    int alpha = (int) (offsetY / (height * 1.0f) * 255);
                    updateTitleAlpha(alpha);
                }

                @Override
                public void recover() {
                    // A release past offset 150 triggers the refresh.
                    if (lastOffset > 150) {
                        refreshCurrentPage();
                    }
                    // The reset stops a later recover() without a new offset from refreshing
                    // again.
                    lastOffset = Integer.MIN_VALUE;
                    // While a load runs the icon is left visible so the spin stays on screen.
                    if (!firstLoad) {
                        moreButton.setRotation(0);
                        BTViewUtils.setViewGone(moreButton);
                    }
                }
            });
        }
        //根据背景设置高度
        int headHeight = getResources().getDimensionPixelOffset(R.dimen.quora_person_head_height);
        // Your own profile uses the taller header dimension and a bottom margin on headFrame;
        // other users get the smaller height and no margin.
        if (isSelf(uid)) {
            headHeight = getResources().getDimensionPixelOffset(R.dimen.quora_person_head_me_height);
        }
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = headHeight;
        appBar.setLayoutParams(layoutParams);
        // The spring behavior is given the same height as the app bar so its offsets match the
        // resized header.
        springBehavior.manualSetHeaderHeight(headHeight);
        int coverBottomMargin = 0;
        if (isSelf(uid)) {
            coverBottomMargin = getResources().getDimensionPixelOffset(R.dimen.quora_person_head_cover_bottom_margin);
        }
        ViewGroup.MarginLayoutParams frameMarginLayoutParams = (ViewGroup.MarginLayoutParams) headFrame.getLayoutParams();
        frameMarginLayoutParams.bottomMargin = coverBottomMargin;
        headFrame.setLayoutParams(frameMarginLayoutParams);

        //设置pager
        List<BaseListFragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(QuoraAnswerListFragment.newInstance(uid));
        titles.add(getString(R.string.str_quora_person_tab_answers));
        if (isSelf(uid)) {
            fragments.add(QuoraQuestionListFragment.newInstance());
            titles.add(getString(R.string.str_quora_person_tab_questions));
        }
        pagerAdapter = new QuoraPersonFragmentPager(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        //设置最小高度
        if (isSelf(uid)) {
            // Tabs appear only on your own profile, the only case with two pages, and the
            // collapsed minimum height is chosen to match.
            BTViewUtils.setViewVisible(tabs);
            collapsingToolbar.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.quora_person_head_me_min_height));
        } else {
            BTViewUtils.setViewGone(tabs);
            collapsingToolbar.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.quora_person_head_min_height));
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Fills the header from the personal-home reply that matches this uid.
        registerMessageReceiver("/quora/personal/home", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean refresh = false;
                long tmpUid = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    refresh = bundle.getBoolean("refresh", false);
                    tmpUid = bundle.getLong(KEY_UID);
                }
                // Replies for other uids are dropped. With no bundle tmpUid stays 0, which never
                // equals the positive uid this screen keeps.
                if (tmpUid != uid) {
                    return;
                }
                // The first refresh reply stops the spinner and allows pull-to-refresh again.
                if (firstLoad && refresh) {
                    stopRefreshAnimation();
                    firstLoad = false;
                }
                // Any successful reply hides the loading view. User data is taken only from
                // refresh replies, and only from the entry whose uid equals this page's.
                if (BaseActivity.isMessageOK(msg)) {
                    BTViewUtils.setViewGone(loadingView);
                    QuoraDataRes quoraDataRes = (QuoraDataRes) msg.obj;
                    if (quoraDataRes == null || quoraDataRes.getQuoraData() == null) {
                        return;
                    }
                    QuoraData quoraData = quoraDataRes.getQuoraData();
                    if (quoraData != null && quoraData.getUserDataList() != null
                            && !quoraData.getUserDataList().isEmpty() && refresh) {
                        for (UserData temp : quoraData.getUserDataList()) {
                            if (temp != null && temp.getUid() != null && temp.getUid() == uid) {
                                userData = temp;
                                break;
                            }
                        }
                        // Called even if no entry matched, in which case it redraws the earlier
                        // userData or does nothing when that is still null.
                        showUserInfo();
                    }
                } else if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    BTViewUtils.setViewGone(mProgress);
                    BTViewUtils.setEmptyViewVisible(mEmpty, QuoraPersonInfoActivity.this, true, true);
                }
            }
        });

        registerMessageReceiver("/quora/my/question/list",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The question list exists only on your own profile, so other profiles
                        // ignore these messages.
                        if (!isSelf(uid)) {
                            return;
                        }
                        boolean refresh = false;
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            refresh = bundle.getBoolean("refresh", false);
                        }
                        // Same end-of-load handling as the personal-home receiver: whichever
                        // refresh reply arrives first stops the spinner.
                        if (firstLoad && refresh) {
                            stopRefreshAnimation();
                            firstLoad = false;
                        }
                    }
                });
    }


    private void showUserInfo() {
        if (userData == null) {
            return;
        }
        // 昵称
        nameView.setText(TextUtils.isEmpty(userData.getScreenName()) ? "" : userData.getScreenName());
        // 年龄计算
        BabyInfo babyInfo = userData.getBabyInfo();
        if (babyInfo != null) {
            Date birthDay = babyInfo.getBirthday();
            // A null baby type counts as 0, and the age text is computed against the current time.
            int babyType = babyInfo.getBabyType() == null ? 0 : babyInfo.getBabyType();
            String babyAge = Utils.getBabyAge(this, birthDay, new Date(), babyType);
            if (!TextUtils.isEmpty(babyAge)) {
                birthView.setText(babyAge);
            } else {
                birthView.setText("");
            }
        } else {
            birthView.setText("");
        }

        //头像
        if (!TextUtils.isEmpty(userData.getAvatar())) {
            String avatarUrl = userData.getAvatar();
            FileItem coverItem = new FileItem(0, 0, 2, String.valueOf(System.currentTimeMillis()));
            coverItem.displayWidth = ScreenUtils.getScreenWidth(this);
            coverItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.quora_person_head_cover_height);
            if (avatarUrl.contains("http")) {
                coverItem.url = avatarUrl;
            } else {
                coverItem.gsonData = avatarUrl;
            }
            BTImageLoader.loadImage(this, coverItem, createCoverTarget());
            FileItem avatarItem = new FileItem(0, 0, 2, String.valueOf(System.currentTimeMillis()));
            avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.quora_person_head_view_avatar_width_height);
            avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.quora_person_head_view_avatar_width_height);
            if (avatarUrl.contains("http")) {
                avatarItem.url = avatarUrl;
            } else {
                avatarItem.gsonData = avatarUrl;
            }
            avatarItem.isSquare = true;
            avatarItem.isAvatar = true;
            BTImageLoader.loadImage(this, avatarItem, createAvatarTarget());
        }

        // The title is updated even when there is no avatar to load.
        updateTitle(userData);
    }

    /**
     * Cover target: an error shows a flat grey cover. The placeholder callback does nothing, so
     * the current cover stays while loading.
     */
    private ITarget<Bitmap> createCoverTarget() {
        return new ITarget<Bitmap>() {

            @Override
            public void loadResult(Bitmap bitmap, int loadFrom) {
                loadBitmap(bitmap, loadFrom);
            }

            @Override
            public void loadError(Drawable drawable, int loadFrom) {
                setThumb(null);
            }

            public void loadBitmap(Bitmap bitmap, int loadFrom) {
                setThumb(bitmap);
            }

            @Override
            public void loadPlaceholder(Drawable drawable, int loadFrom) {

            }
        };
    }

    /**
     * Box-blurs the bitmap with radii 40 and 40 before display. A null bitmap or an
     * OutOfMemoryError falls back to a flat 0xffeeeeee colour.
     */
    public void setThumb(Bitmap bitmap) {
        if (bitmap == null) {
            coverImage.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            try {
                bitmap = BTBitmapUtils.boxBlurFilter(bitmap, 40, 40);
                coverImage.setImageBitmap(bitmap);
            } catch (OutOfMemoryError error) {
                coverImage.setImageDrawable(new ColorDrawable(0xffeeeeee));
                error.printStackTrace();
            }
        }
    }

    /**
     * Avatar target: both the placeholder and error callbacks show the default avatar until a
     * bitmap arrives.
     */
    private ITarget<Bitmap> createAvatarTarget() {
        return new ITarget<Bitmap>() {

            @Override
            public void loadResult(Bitmap bitmap, int loadFrom) {
                loadBitmap(bitmap, loadFrom);
            }

            @Override
            public void loadPlaceholder(Drawable drawable, int loadFrom) {
                setAvatar(null);
            }

            @Override
            public void loadError(Drawable drawable, int loadFrom) {
                setAvatar(null);
            }

            public void loadBitmap(Bitmap bitmap, int loadFrom) {
                setAvatar(bitmap);
            }
        };
    }

    /**
     * Crops the bitmap to a circle. A null bitmap or an OutOfMemoryError shows the default avatar
     * drawable.
     */
    public void setAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            try {
                avatarView.setImageBitmap(BTBitmapUtils.getCircleBitmap(bitmap, 0));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                avatarView.setImageResource(R.drawable.ic_relative_default_f1);
            }
        }
    }


    /**
     * The uid must be positive, or the started screen closes itself in onCreate.
     */
    public static void actionStart(Context context, long uid) {
        Intent intent = new Intent(context, QuoraPersonInfoActivity.class);
        intent.putExtra(KEY_UID, uid);
        context.startActivity(intent);
    }

    /**
     * Ignored while a load is running. Otherwise it marks one as running and refreshes only the
     * visible tab.
     */
    private void refreshCurrentPage() {
        if (firstLoad) {
            return;
        }
        firstLoad = true;
        if (pagerAdapter == null || viewPager == null) {
            return;
        }
        int item = viewPager.getCurrentItem();
        if (item == 0) {
            // getItem returns the instance held in the adapter's list, so this refreshes the
            // fragment actually on screen.
            QuoraAnswerListFragment fragment = (QuoraAnswerListFragment) pagerAdapter.getItem(item);
            fragment.doRefresh();
            startRefreshAnimation();
        } else if (item == 1) {
            QuoraQuestionListFragment fragment = (QuoraQuestionListFragment) pagerAdapter.getItem(item);
            fragment.doRefresh();
            startRefreshAnimation();
        }
    }

    /**
     * Input runs from 0 upward. It is lowered by 20 and clamped to 0–255, then used for the bar
     * background and the title text colour.
     */
    private void updateTitleAlpha(int alpha) {
        //小于20都按照透明处理
        alpha -= 20;
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        // An unchanged alpha skips redrawing.
        if (lastTitleAlpha == alpha) {
            return;
        }
        lastTitleAlpha = alpha;
        if (titleLayout == null) {
            return;
        }
        if (titleLayout.getBackground() != null) {
            // mutate() keeps this alpha change from reaching other users of the same drawable.
            titleLayout.getBackground().mutate().setAlpha(alpha);
        }
        if (backButton != null) {
            // Above 127 the black icon fades in at (alpha − 127) × 2; for example 200 gives 146.
            // Values over 240 snap to 255, so 255 gives 256 and then 255.
            if (alpha > 127) {
                BTViewUtils.setViewVisible(titleBarLine);
                int tempColor = (int) ((alpha - 127) * 2);
                if (tempColor > 240) {
                    tempColor = 255;
                }
                Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebar_back_black);
                if (drawable != null) {
                    drawable.mutate().setAlpha(tempColor);
                }
                backButton.setImageDrawable(drawable);
            } else {
                BTViewUtils.setViewGone(titleBarLine);
                // At 127 or below the white icon fades out at 255 − 2 × alpha; for example 100
                // gives 55. Values under 10 snap to 0, so 127 gives 1 and then 0.
                int tempColor = 255 - (int) (alpha * (2));
                if (tempColor < 10) {
                    tempColor = 0;
                }
                Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebar_back_white);
                if (drawable != null) {
                    drawable.mutate().setAlpha(tempColor);
                }
                backButton.setImageDrawable(drawable);
            }
        }
        titleText.setTextColor(Color.argb(alpha, 50, 50, 50));
    }

    private void updateTitle(UserData userData) {
        // Your own profile always shows a fixed title. Other users show their screen name, and the
        // title is left unchanged when the name is empty.
        if (isSelf(uid)) {
            titleText.setText(R.string.str_community_me);
        } else {
            if (userData != null && !TextUtils.isEmpty(userData.getScreenName())) {
                titleText.setText(userData.getScreenName());
            }
        }
    }

    /**
     * Compares with the signed-in user's uid from the BTEngine user manager.
     */
    public static boolean isSelf(long uid) {
        return uid == BTEngine.singleton().getUserMgr().getUID();
    }

    /**
     * 旋转动画
     */
    private void startRefreshAnimation() {
        if (moreButton == null) {
            return;
        }
        // The animation is created once and reused. Each start sets a linear 500 ms turn around
        // the icon centre that repeats until cancelled.
        if (refreshAnimation == null) {
            refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        moreButton.setImageDrawable(loadingDrawable);
        refreshAnimation.setDuration(500);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.RESTART);
        moreButton.startAnimation(refreshAnimation);
        // The icon cannot be clicked while it spins; stopRefreshAnimation makes it clickable
        // again.
        moreButton.setClickable(false);
    }

    /**
     * Cancels the spin, resets the rotation and hides the icon, so it is shown only during a pull
     * or a running load.
     */
    public void stopRefreshAnimation() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (moreButton != null) {
            moreButton.clearAnimation();
            moreButton.setClickable(true);
            moreButton.setRotation(0);
            BTViewUtils.setViewGone(moreButton);
        }
    }

}
