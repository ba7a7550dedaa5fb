/*
 * Lets the user invite relatives to follow one baby by SMS, WhatsApp or Facebook Messenger, by
 * copying an invite code, or through a how-to-link popup. The baby id comes from the "bid" extra
 * in initIntent, the baby record is looked up in generateIdLayout, and initViewsV1 and initDataV1
 * then wire the buttons and show the code, so every later handler relies on baby having been
 * found. Each channel builds its message from default string resources filled with the baby's
 * nickname, the share host and the invite code, and swaps in parts of a cached per-channel
 * template when one exists. The Messenger dialog's results come back through onActivityResult into
 * callbackManager.
 */
package com.dw.babytime.timeline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.util.BTAppUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.core.utils.ClipboardUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.widget.MessageDialog;

import java.util.List;

public class InviteFamilyActivity extends BaseActivity {

    public static final String COMMON_SHARE_TYPE = "text/plain";
    /**
     * Package names used to aim the share intent at WhatsApp and to check that Messenger is
     * installed before the Facebook message dialog opens.
     */
    public static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";

    private TitleBar titleBar;
    private long babyId;

    private MonitorTextView phoneInviteText;
    private MonitorTextView contactsInviteText;
    private MonitorTextView facebookInviteText;
    private MonitorTextView whatsappInviteText;
    private MonitorTextView linkInviteText;
    private MonitorTextView inviteCodeText;
    private LinearLayout inviteCodeLayout;
    private View popupBgView;

    private String shareText;
    private BabyData baby = null;
    private PopupWindow howToLinkPopup;
    private View howToLinkView;
    /**
     * Stays null until the first Facebook click and is created anew on each one; onActivityResult
     * forwards results to it only once it is set.
     */
    private CallbackManager callbackManager;

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // 0 is the fallback when the extra is absent; generateIdLayout then looks that id up like
        // any other.
        babyId = intent.getLongExtra("bid", 0l);
    }

    @Override
    public int generateIdLayout() {
        // Runs before the layout is inflated; all invite text below reads baby, so finish() is
        // requested when no baby is stored for this id.
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null) {
            finish();
        }
        return R.layout.activity_invite_family;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        // Asks the common manager for this baby's invite templates; getInviteContent later reads
        // the cached list, and while it has no entry for a channel the default strings are used.
        BTEngine.singleton().getCommonMgr().getInviteTemp(babyId);

        // Same extra as babyId, copied into a final local so the click handlers below can capture
        // it.
        final long bid = getIntent().getLongExtra("bid", 0l);
        final boolean isNewBaby = getIntent().getBooleanExtra("is_new_baby", false);
        getIntent().getBooleanExtra("from_create_baby", false);
        final boolean isInviteDad = getIntent().getBooleanExtra("is_invite_dad", false);
        final boolean isFromPgntMain = getIntent().getBooleanExtra("is_from_pgnt_main", false);


        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.str_invite_family));
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View back) {
                finish();
            }
        });
        // A new baby or an entry flagged is_from_pgnt_main turns the page into an invite for one
        // parent, with is_invite_dad choosing the dad or mom title; otherwise the generic title
        // stays.
        if (isNewBaby || isFromPgntMain) {
            if (isInviteDad) {
                titleBar.setTitle(getResources().getString(R.string.str_relative_invite_daddy));
            } else {
                titleBar.setTitle(getResources().getString(R.string.str_relative_invite_mom));
            }
        } else {
            titleBar.setTitle(R.string.str_invite_family);
        }

        phoneInviteText = findViewById(R.id.tv_invite_family_phone);
        contactsInviteText = findViewById(R.id.tv_invite_family_contacts);
        facebookInviteText = findViewById(R.id.tv_invite_family_fb);
        whatsappInviteText = findViewById(R.id.tv_invite_family_whatsapp);
        linkInviteText = findViewById(R.id.tv_invite_family_link);
        inviteCodeText = findViewById(R.id.tv_invite_family_code);
        popupBgView = findViewById(R.id.view_invite_family_dlg_bg);
        inviteCodeLayout = findViewById(R.id.ll_invite_family_code);

        phoneInviteText.setOnClickListener(new MonitorTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEngine.singleton().logEvent("Click Invite SMS");
                // Type 3 selects the SMS template in buildShareText; the invite flag is set after
                // the SMS composer has been started.
                Utils.sendSms(InviteFamilyActivity.this, buildShareText(3));
                markInviteStarted();
            }
        });
        contactsInviteText.setOnClickListener(new MonitorTextView.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        facebookInviteText.setOnClickListener(new MonitorTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEngine.singleton().logEvent("Click Invite Facebook");
                // The flag is set before the Messenger check, so it is recorded even when only the
                // not-installed tip is shown.
                markInviteStarted();
                boolean checkApkExist = BTAppUtils.checkApkExist(InviteFamilyActivity.this, MESSENGER_PACKAGE_NAME);
                if (!checkApkExist) {
                    CommonUI.showTipInfo(InviteFamilyActivity.this, R.string.str_uninstall_messenger_remind);
                    return;
                }
                ShareMessengerGenericTemplateContent linkContent = buildFbShareContent(bid);
                MessageDialog messageDialog = new MessageDialog(InviteFamilyActivity.this);
                // A fresh CallbackManager replaces any from an earlier click, so onActivityResult
                // delivers this dialog's result to the callback registered here.
                callbackManager = CallbackManager.Factory.create();
                messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        onPostResult(result);
                    }

                    public void onPostResult(Sharer.Result result) {
                        // The success tip appears only when the result carries a non-empty post
                        // id; a null result or an empty id passes silently.
                        if (result != null) {
                            String postId = result.getPostId();
                            if (!TextUtils.isEmpty(postId)) {
                                CommonUI.showTipInfo(InviteFamilyActivity.this, R.string.str_send_invite_success_tip);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        BTLog.e("Share Facebook", "caceled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        BTLog.e("Share Facebook", error.getMessage());
                        CommonUI.showTipInfo(InviteFamilyActivity.this, R.string.str_share_failed);
                    }
                });
                // When the dialog cannot show this content, nothing is shown and no tip appears.
                if (messageDialog.canShow(linkContent)) {
                    messageDialog.show(linkContent);
                }
            }
        });

        whatsappInviteText.setOnClickListener(new MonitorTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEngine.singleton().logEvent("Click Invite Whatsapp");
                markInviteStarted();
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Restricting the intent to the WhatsApp package makes startActivity throw
                // ActivityNotFoundException when WhatsApp is not installed, and that is turned
                // into a tip below.
                share.setPackage(WHATSAPP_PACKAGE_NAME);
                // Type 2 selects the WhatsApp template in buildShareText.
                share.putExtra(Intent.EXTRA_TEXT, buildShareText(2));
                share.setType(COMMON_SHARE_TYPE);
                try {
                    startActivity(share);
                } catch (ActivityNotFoundException e) {
                    CommonUI.showTipInfo(InviteFamilyActivity.this, R.string.str_uninstall_whatsapp_remind);
                }
            }
        });
        linkInviteText.setOnClickListener(new MonitorTextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToLinkPopup();
                LogEngine.singleton().logEvent("Click How To Link");
            }
        });

        inviteCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copied code is the baby id followed by the secret with no spaces, e.g. id 42
                // and secret "ab" give "42ab", unlike the spaced form shown on screen.
                String invite_code = bid + baby.getSecret();
                ClipboardUtils.setText(InviteFamilyActivity.this, invite_code);
                CommonUI.showFastTipInfo(InviteFamilyActivity.this, R.string.str_invite_code_copied);
            }
        });

        inviteCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String invite_code = bid + baby.getSecret();
                ClipboardUtils.setText(InviteFamilyActivity.this, invite_code);
                CommonUI.showFastTipInfo(InviteFamilyActivity.this, R.string.str_invite_code_copied);
            }
        });
    }

    /**
     * Builds the Messenger card from the type 1 template when one is cached; link, title, subtitle
     * and image each fall back on their own to the share host, the default title holding the
     * invite code, the default subtitle with user and baby names, or no image. For example, a
     * template with only a picture keeps the default texts and link but adds the image.
     */
    private ShareMessengerGenericTemplateContent buildFbShareContent(long bid) {
        InviteContentInfo inviteContentInfo = getInviteContent(1);
        String share_host = BTEngine.singleton().getSpMgr().getSettingSp().getSNSShareHost();
        String share_title = getString(R.string.str_send_invite_fb_default_title, bid + baby.getSecret());
        String babyName = baby.getNickName();
        // The current user must be non-null here, since its screen name fills the default
        // subtitle.
        String user_name = BTEngine.singleton().getUserMgr().getUser().getScreenName();
        String share_desc = getString(R.string.str_send_invite_fb_default_subtitle, user_name, babyName);
        String share_img_url = "";
        if (inviteContentInfo != null) {
            if (!TextUtils.isEmpty(inviteContentInfo.getWebpageUrl())) {
                share_host = inviteContentInfo.getWebpageUrl();
            }
            if (!TextUtils.isEmpty(inviteContentInfo.getTitle())) {
                share_title = inviteContentInfo.getTitle();
            }
            if (!TextUtils.isEmpty(inviteContentInfo.getDescription())) {
                share_desc = inviteContentInfo.getDescription();
            }
            if (!TextUtils.isEmpty(inviteContentInfo.getPicture())) {
                share_img_url = inviteContentInfo.getPicture();
            }
        }
        ShareMessengerURLActionButton button = new ShareMessengerURLActionButton.Builder()
                .setTitle(getString(R.string.str_send_invite_fb_default_btn))
                .setUrl(Uri.parse(share_host)).build();
        ShareMessengerGenericTemplateElement.Builder tmpBuilder = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle(share_title)
                .setSubtitle(share_desc)
                .setButton(button);
        // The image is set only when a template supplied a non-empty picture URL, because the
        // defaults carry none.
        if (!TextUtils.isEmpty(share_img_url)) {
            tmpBuilder.setImageUrl(Uri.parse(share_img_url));
        }
        ShareMessengerGenericTemplateElement actionElement = tmpBuilder.build();
        return new ShareMessengerGenericTemplateContent.Builder()
                .setPageId(" ")
                .setGenericTemplateElement(actionElement)
                .build();
    }

    /**
     * Returns the default invite sentence unless a template for the given type, looked up only for
     * 2 and 3, has a non-empty title, link or description; then those three are joined with no
     * separator and the empty ones are dropped. For example, title "Join", an empty link and
     * description "now" give "Joinnow", while a template with all three empty keeps the default.
     */
    private String buildShareText(int inviteType) {
        String babyName = baby.getNickName();
        String invite_code = babyId + baby.getSecret();
        String share_content = getString(R.string.str_send_invite_share_default, babyName, BTEngine.singleton().getSpMgr().getSettingSp().getSNSShareHost(), invite_code);
        InviteContentInfo inviteContentInfo = null;
        if (inviteType == 3) {
            inviteContentInfo = getInviteContent(inviteType);
        } else if (inviteType == 2) {
            inviteContentInfo = getInviteContent(inviteType);
        }
        if (inviteContentInfo != null) {
            String share_title = "";
            if (!TextUtils.isEmpty(inviteContentInfo.getTitle())) {
                share_title = inviteContentInfo.getTitle();
            }
            String share_host = "";
            if (!TextUtils.isEmpty(inviteContentInfo.getWebpageUrl())) {
                share_host = inviteContentInfo.getWebpageUrl();
            }
            String share_desc = "";
            if (!TextUtils.isEmpty(inviteContentInfo.getDescription())) {
                share_desc = inviteContentInfo.getDescription();
            }
            String tmp_share_content = "";
            if (!TextUtils.isEmpty(share_title) || !TextUtils.isEmpty(share_host) || !TextUtils.isEmpty(share_desc)) {
                tmp_share_content = share_title + share_host + share_desc;
            }
            if (!TextUtils.isEmpty(tmp_share_content)) {
                share_content = tmp_share_content;
            }
        }
        return share_content;
    }

    /**
     * Reads the cached template list for this baby and returns its first entry whose invite type
     * equals the argument; null entries and entries without a type are skipped, and a null or
     * empty list or no match gives null.
     */
    private InviteContentInfo getInviteContent(int inviteType) {
        InviteContentInfo inviteContentInfo = null;
        List<InviteContentInfo> inviteContentInfoList = BTEngine.singleton().getSpMgr().getCommonSp().getInviteTempList(babyId);
        if (inviteContentInfoList == null || inviteContentInfoList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < inviteContentInfoList.size(); i++) {
            InviteContentInfo content = inviteContentInfoList.get(i);
            if (content != null && content.getInviteType() != null
                    && content.getInviteType().intValue() == inviteType) {
                inviteContentInfo = content;
                break;
            }
        }
        return inviteContentInfo;
    }

    /**
     * The content view and the PopupWindow are each created on first use and then reused, so the
     * app title and invite code inside the popup are set once per activity.
     */
    private void showHowToLinkPopup() {
        if (howToLinkView == null) {
            howToLinkView = LayoutInflater.from(InviteFamilyActivity.this).inflate(R.layout.layout_how_to_link, null);
            TextView cancelDlg = howToLinkView.findViewById(R.id.tv_link_dlg_cancel);
            MonitorTextView appTitle = howToLinkView.findViewById(R.id.tv_link_dlg_app_title);
            MonitorTextView inviteCode = howToLinkView.findViewById(R.id.tv_link_dlg_invite_code);
            appTitle.setText(BTEngine.singleton().getSpMgr().getSettingSp().getInviteDlgAppTitle());
            String invite_code = babyId + baby.getSecret();
            // Inserts a space after every character for readability, e.g. "42ab" becomes "4 2 a b
            // " with a trailing space.
            invite_code = invite_code.replaceAll("(.{1})", "$1 ");
            if (!invite_code.isEmpty()) {
                inviteCode.setText(invite_code);
            }
            cancelDlg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dim view is hidden both here and in the dismiss listener, which does no
                    // harm because setPopipBgVisible changes the view only when its state differs.
                    if (howToLinkPopup != null && howToLinkPopup.isShowing()) {
                        setPopipBgVisible(false);
                        howToLinkPopup.dismiss();
                    }
                }
            });
        }
        if (howToLinkPopup == null) {
            howToLinkPopup = createPopupWindow(howToLinkView);
        }
        // A click while the popup is already open does nothing.
        if (!howToLinkPopup.isShowing()) {
            try {
                setPopipBgVisible(true);
                // Failures from showAtLocation, for example a window that is not yet attached, are
                // caught and printed so the click does not crash. The dimmed background is
                // hidden again in that case.
                howToLinkPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                setPopipBgVisible(false);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Same per-character spacing as in the popup, applied to the code shown on the page.
        String invite_code = babyId + baby.getSecret();
        invite_code = invite_code.replaceAll("(.{1})", "$1 ");
        if (!invite_code.isEmpty()) {
            inviteCodeText.setText(invite_code);
        }
        String babyName = baby.getNickName();
        String share_host = BTEngine.singleton().getSpMgr().getSettingSp().getSNSShareHost();
        String share_title = getString(R.string.str_send_invite_share, babyName, babyName, share_host, babyName, babyId + baby.getSecret());
        shareText = share_title;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    /**
     * Builds a full-width, content-height popup that is focusable and closes on outside touches;
     * its dismiss listener hides the dim view however the popup closes, including outside taps and
     * the back key.
     */
    private PopupWindow createPopupWindow(View rootView) {
        PopupWindow popupWindow = new PopupWindow(InviteFamilyActivity.this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.menu_bar_anim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setPopipBgVisible(false);
            }
        });
        return popupWindow;
    }

    /**
     * Changes the dim view only when its state differs: showing makes an INVISIBLE or GONE view
     * VISIBLE, and hiding turns only a VISIBLE view GONE. Does nothing while popupBgView is null.
     */
    public void setPopipBgVisible(boolean isVisible) {
        if (popupBgView != null) {
            if (isVisible) {
                if (popupBgView.getVisibility() == View.INVISIBLE || popupBgView.getVisibility() == View.GONE) {
                    popupBgView.setVisibility(View.VISIBLE);
                }
            } else {
                if (popupBgView.getVisibility() == View.VISIBLE) {
                    popupBgView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // callbackManager exists only after a Facebook click, so any other result goes only to the
        // superclass.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores a per-baby flag in the common preferences that an invite was started; each channel
     * sets it before the outcome of the share is known.
     */
    private void markInviteStarted() {
        BTEngine.singleton().getSpMgr().getCommonSp().setAfterAddNewInvite(babyId, true);
    }

}
