package com.dw.babytime.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.AcceptInvite;
import com.dw.babytime.babylist.AddBabyMultActivity;
import com.dw.babytime.babylist.BabyInfoActivity;
import com.dw.babytime.babylist.BabyListFragment;
import com.dw.babytime.babylist.FulfillRelativeActivity;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.btmore.BTMoreFragment;
import com.dw.babytime.bturl.BTUrl;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.goodidea.hot.HotIdeaFragment;
import com.dw.babytime.login.PleaseSelectActivity;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.timeline.ActiListContainerActivity;
import com.dw.babytime.timeline.SelectCopyRelativeActivity;
import com.dw.babytime.timeline.TimelineFragment;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.OverlayGuideView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a bottom bar of tabs for babies, the timeline, Q&A, messages and "me", each a
 * fragment. Its callers open a tab through the "main_tab_index" extra (3 messages, 4 me), a link
 * kept in TempMgr ("from_url"), or a tapped notification's extras.
 */
public class MainTabActivity extends BTUrlBaseActivity {
    public static final int TAB_BABY = 0;
    public static final int TAB_TIMELINE = 1;
    public static final int TAB_IDEA = 2;
    public static final int TAB_MSG = 3;
    public static final int TAB_MORE = 4;

    private static final int REQUEST_ADD_BABY = 25;
    private static final int[] TAB_IDS = {R.id.main_tab_baby, R.id.main_tab_timeline,
            R.id.main_tab_idea, R.id.main_tab_msg, R.id.main_tab_more};

    private final BaseFragment[] fragments = new BaseFragment[TAB_IDS.length];
    private int currentTab = -1;
    private long timelineBid;
    private boolean fromUrl;
    private CallbackManager callbackManager;
    private View bottomBar;
    private View babyTip;
    private View uploadPrompt;
    private OverlayGuideView overlayGuideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        callbackManager = CallbackManager.Factory.create();
        bottomBar = findViewById(R.id.main_tab_bar);
        babyTip = findViewById(R.id.main_tab_baby_tip);
        uploadPrompt = findViewById(R.id.main_tab_upload_prompt);
        overlayGuideView = findViewById(R.id.main_tab_overlay);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab already shown takes its list to the top and refreshes it.
                    if (index == currentTab && fragments[index] instanceof BabyListFragment) {
                        ((BabyListFragment) fragments[index]).scrollToTopAndRefresh();
                    } else if (index == currentTab && fragments[index] instanceof HotIdeaFragment) {
                        ((HotIdeaFragment) fragments[index]).refreshAndScrollToTop();
                    }
                    selectTab(index);
                }
            });
        }
        uploadPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActiListContainerActivity.buildActiIntent(MainTabActivity.this,
                        ActiListContainerActivity.ROUTER_UPLOAD_RECORDER));
            }
        });
        // After a restore the fragment manager re-adds the old fragments, but the fragments array
        // starts empty, so selectTab would add a second copy over them. Removing them first leaves
        // exactly one fragment per tab.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> restored = fm.getFragments();
            if (restored != null && !restored.isEmpty()) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : restored) {
                    if (f != null) {
                        ft.remove(f);
                    }
                }
                // This is committed now so the removals finish before selectTab adds the baby tab
                // below.
                ft.commitNowAllowingStateLoss();
            }
        }
        // The baby tab is always shown first; handleIntent may then switch to another tab.
        selectTab(TAB_BABY);
        // After a restore the intent is not handled again, so a link or a notification is not
        // opened a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This makes later getIntent calls return the newest intent rather than the one the
        // activity started with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        fromUrl = intent.getBooleanExtra("from_url", false);
        int tab = intent.getIntExtra("main_tab_index", -1);
        // Only the messages and "me" tabs are honoured here; any other index, including the -1
        // default, falls through to the flags below.
        if (tab == TAB_MSG || tab == TAB_MORE) {
            selectTab(tab);
        } else if (intent.getBooleanExtra("jump_main_tab_qbb", false)
                || intent.getBooleanExtra("have_no_baby", false)
                || intent.getBooleanExtra("jump_add_baby", false)) {
            selectTab(TAB_BABY);
        }
        // This runs after the baby tab is selected, so a valid bid ends on that baby's timeline
        // instead.
        if (intent.getBooleanExtra("jump_add_baby", false)) {
            long bid = intent.getLongExtra("bid", 0);
            if (bid > 0) {
                onSelected(bid);
            }
        }
        if (fromUrl) {
            // The link is read and cleared together, so it opens once; a later from_url intent
            // finds it empty and openUrl returns.
            String qbb6Url = BTEngine.singleton().getTempMgr().getQbb6Url();
            BTEngine.singleton().getTempMgr().setQbb6Url(null);
            openUrl(qbb6Url);
        }
        if (intent.getBooleanExtra("fromnotification", false)) {
            openNotification(intent);
        }
    }

    private void openUrl(String qbb6Url) {
        if (TextUtils.isEmpty(qbb6Url)) {
            return;
        }
        BTUrl url = BTUrl.parser(qbb6Url);
        if (url == null) {
            return;
        }
        // A timeline link opens in this screen's timeline tab. A missing or non-numeric bid makes
        // Long.valueOf throw, and the link then goes to loadBTUrl. A bid of 0 or less is dropped
        // by onSelected, and the return still skips loadBTUrl.
        if (url.is2Timeline()) {
            try {
                onSelected(Long.valueOf(url.mParams.get("bid")));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadBTUrl(url, null, 0, getPageName());
    }

    private void openNotification(Intent intent) {
        String qbb6Url = intent.getStringExtra("notification_qbb6url");
        if (!TextUtils.isEmpty(qbb6Url)) {
            openUrl(qbb6Url);
            return;
        }
        // A group type of 0 means the notification names no message group.
        int groupType = intent.getIntExtra("msg_group_type", 0);
        if (groupType != 0) {
            selectTab(TAB_MSG);
            long gid = intent.getLongExtra("msg_group_id", 0);
            // The group's list is titled with its name, as the messages tab opens it.
            UserMsgGroupInfo group = BTEngine.singleton().getMsgMgr().getMsgGroup(groupType, gid);
            Intent groupIntent = MsgGroupFragment.buildGroupIntent(this, groupType,
                    gid, group == null ? null : group.getName());
            if (groupIntent != null) {
                startActivity(groupIntent);
            }
        } else if (intent.getLongExtra("bid", 0) > 0 || intent.getLongExtra("lit_class_id", 0) > 0) {
            // An upload failure: the queue of entries waiting to upload.
            startActivity(ActiListContainerActivity.buildActiIntent(this,
                    ActiListContainerActivity.ROUTER_UPLOAD_RECORDER));
        }
    }

    private BaseFragment createFragment(int tab) {
        switch (tab) {
            case TAB_BABY:
                return new BabyListFragment();
            case TAB_TIMELINE:
                TimelineFragment timeline = TimelineFragment.newInstance();
                // Any arguments newInstance set are kept, and the bid is added to them.
                Bundle args = timeline.getArguments() != null ? timeline.getArguments() : new Bundle();
                // The bid is fixed when the fragment is created, so onSelected must recreate the
                // fragment to switch babies.
                args.putLong("bid", timelineBid);
                timeline.setArguments(args);
                return timeline;
            case TAB_IDEA:
                return HotIdeaFragment.newInstance(0);
            case TAB_MSG:
                return new MsgGroupFragment();
            default:
                return BTMoreFragment.newInstance();
        }
    }

    public void selectTab(int tab) {
        // Selecting the shown tab does nothing, which is why the tab click handler refreshes
        // before calling here. Out-of-range values are ignored as well.
        if (tab == currentTab || tab < 0 || tab >= TAB_IDS.length) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentTab >= 0 && fragments[currentTab] != null) {
            ft.hide(fragments[currentTab]);
        }
        if (fragments[tab] == null) {
            fragments[tab] = createFragment(tab);
            // The tag is the fragment's simple class name, one per tab.
            ft.add(R.id.main_tab_content, fragments[tab], fragments[tab].getClass().getSimpleName());
        } else {
            ft.show(fragments[tab]);
        }
        // The commit runs now so that hide, show and add take effect before currentTab changes.
        // State loss is allowed because onNewIntent and onActivityResult can call this after the
        // state was saved.
        ft.commitNowAllowingStateLoss();
        currentTab = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public boolean isFromURL() {
        return fromUrl;
    }

    public boolean isBabyTab() {
        return currentTab == TAB_BABY;
    }

    public boolean isMoreTab() {
        return currentTab == TAB_MORE;
    }

    public void setBottomBarVisible(boolean visible, boolean anim) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** True when a baby of the list still lacks the user's relationship to it. */
    public boolean hasRelationshipUnfinishedBaby() {
        List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
        if (babies != null) {
            for (BabyData baby : babies) {
                // A relationship of 0 or less counts as not yet chosen.
                if (baby != null && Utils.getRelativeship(baby) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBabyTipVisible(boolean visible) {
        babyTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUploadPromptVisible(boolean visible) {
        uploadPrompt.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Opens the timeline tab on the baby chosen in the baby list. */
    public void onSelected(long bid) {
        if (bid <= 0) {
            return;
        }
        timelineBid = bid;
        // The old timeline fragment holds the previous bid in its arguments, so it is removed and
        // rebuilt.
        if (fragments[TAB_TIMELINE] != null) {
            getSupportFragmentManager().beginTransaction().remove(fragments[TAB_TIMELINE])
                    .commitNowAllowingStateLoss();
            fragments[TAB_TIMELINE] = null;
            // Clearing currentTab stops selectTab from treating the timeline as already shown and
            // from hiding the removed fragment.
            if (currentTab == TAB_TIMELINE) {
                currentTab = -1;
            }
        }
        selectTab(TAB_TIMELINE);
    }

    /**
     * All three starts share REQUEST_ADD_BABY, so their results are handled in one branch of
     * onActivityResult.
     */
    public void toCreatebaby(boolean moduleSkip, int from) {
        Intent intent = new Intent(this, AddBabyMultActivity.class);
        intent.putExtra("is_module_skip", moduleSkip);
        intent.putExtra("from", from);
        startActivityForResult(intent, REQUEST_ADD_BABY);
    }

    public void toEnterCode(boolean fromLogin) {
        Intent intent = new Intent(this, AcceptInvite.class);
        intent.putExtra("from_login", fromLogin);
        startActivityForResult(intent, REQUEST_ADD_BABY);
    }

    public void toPleaseSelect() {
        startActivityForResult(new Intent(this, PleaseSelectActivity.class), REQUEST_ADD_BABY);
    }

    /** Prepares the one-time guide that points at "ask" on the Q&A tab. */
    public void setupQuoraGuide() {
        overlayGuideView.generateToAsk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayGuideView.finish();
                overlayGuideView.removeCurrent();
                overlayGuideView.setVisibility(View.GONE);
            }
        });
    }

    public void showQuoraOverlay() {
        overlayGuideView.setVisibility(View.VISIBLE);
        overlayGuideView.callNext();
    }

    /** The cover options of the timeline's baby; a choice opens that baby's profile, where the cover is set. */
    public void showCoverDlg(int[] operArr, String[] tipArr, String title) {
        showBabyInfoOptions(operArr, tipArr, title, timelineBid);
    }

    /** The avatar options of a baby; a choice opens the baby's profile, where the avatar is set. */
    public void showAvatarDlg(boolean faceTip, boolean secretTip, int[] operArr, String[] tipArr,
                              String title, String cameraTitle, long bid, boolean del) {
        showBabyInfoOptions(operArr, tipArr, title, bid);
    }

    private void showBabyInfoOptions(int[] operArr, String[] tipArr, String title, final long bid) {
        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(title)
                .withTypes(operArr)
                .withValues(tipArr)
                .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                Intent intent = new Intent(MainTabActivity.this, BabyInfoActivity.class);
                intent.putExtra("bid", bid);
                startActivity(intent);
            }
        });
    }

    /**
     * A new baby: the people of the user's other babies that /baby/new offered (BabyMgr keeps them) may
     * be copied into its family, picked in SelectCopyRelativeActivity.
     */
    private void offerCopyRelatives(final long bid) {
        final BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        final List<RelativeInfo> infos = babyMgr.getRelativeInfos();
        // The offered list is cleared before the checks, so it is offered at most once even when
        // nothing is shown.
        babyMgr.resetRelativeInfos();
        // Nothing is offered for an empty list or a baby that BabyMgr does not hold.
        if (infos == null || infos.isEmpty() || babyMgr.getBaby(bid) == null) {
            return;
        }
        BTDialogV2.showCopyRelativeInfoListDialog(this, infos, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                babyMgr.setCopyRelativeInfos(infos);
                Intent intent = new Intent(MainTabActivity.this, SelectCopyRelativeActivity.class);
                intent.putExtra("bid", bid);
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {
            }
        }, null, null);
    }

    public void showLargeAvatarView(String avatar, boolean canSave, boolean fullScreen) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(avatar);
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, null, 0, urls, urls, null, null, null);
        intent.putExtra("can_save", canSave);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook SDK callback manager for any SDK flows started
        // from this screen.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_BABY && resultCode == RESULT_OK && data != null) {
            selectTab(TAB_BABY);
            long bid = data.getLongExtra("bid", 0);
            if (bid > 0) {
                BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                // If the baby is not yet in BabyMgr, this is null and no relationship prompt
                // follows.
                BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
                if (data.getBooleanExtra("is_accept_invite", false)) {
                    // Joined by code: the user's relation to the baby is asked for first.
                    if (baby != null && Utils.getRelativeship(baby) <= 0) {
                        // This reuses REQUEST_ADD_BABY, so its result comes back through this same
                        // branch.
                        startActivityForResult(FulfillRelativeActivity.generateIntentForResult(this, bid),
                                REQUEST_ADD_BABY);
                    }
                } else {
                    offerCopyRelatives(bid);
                }
            }
        }
        // Only the shown tab's fragment gets the result; hidden tabs never see it.
        if (currentTab >= 0 && fragments[currentTab] != null) {
            fragments[currentTab].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Permission results go to the timeline fragment whenever it exists, whichever tab is
        // shown.
        if (fragments[TAB_TIMELINE] instanceof TimelineFragment) {
            ((TimelineFragment) fragments[TAB_TIMELINE]).onPermissionsAllGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllPermanentlyDenied) {
        super.onPermissionsDenied(requestCode, perms, isAllPermanentlyDenied);
        if (fragments[TAB_TIMELINE] instanceof TimelineFragment) {
            ((TimelineFragment) fragments[TAB_TIMELINE]).onPermissionsDenied(requestCode, perms,
                    isAllPermanentlyDenied);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the guide overlay, then lets the shown fragment consume it, and only
        // then leaves the screen.
        if (overlayGuideView.getVisibility() == View.VISIBLE) {
            overlayGuideView.setVisibility(View.GONE);
            return;
        }
        if (currentTab >= 0 && fragments[currentTab] != null && fragments[currentTab].onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
