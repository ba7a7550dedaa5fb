/*
 * Builds and runs the user's "me" settings page: the profile header, share, language, cache,
 * upload and about entries. onCreateView inflates the layout once and keeps it in rootView;
 * onViewCreated then looks up the views, fills them through updateInfo from BTEngine's user data
 * and settings, and wires the taps in bindClickListeners. onResume refreshes the same data only
 * while the tab activity reports the more tab. Clearing the cache runs in ClearCacheTask on a
 * background thread, and the wait dialog stays up at least 1.5 seconds through a delayed message
 * on a handler created in onActivityCreated and dropped in onDestroyView. The hidden server entry
 * opens a dialog that logs out and stores another server choice.
 */
package com.dw.babytime.btmore;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileCacheMgr;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LanguageMgr;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.engine.handler.BTHandler;
import com.dw.babytime.engine.handler.BTMessage;
import com.dw.babytime.engine.handler.HandlerCallback;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.sp.LauncherSp;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.ToggleButtonH;
import com.dw.babytime.views.share.QbbShareBar;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.target.ITarget;
import com.facebook.CallbackManager;

import java.io.File;

public class BTMoreFragment extends BaseFragment  {
    private RelativeLayout topLayout;
    private ImageView avatarView;
    private MonitorTextView nickText;
    private MonitorTextView signText;
    private MonitorTextView addBabyText;
    private MonitorTextView feedbackText;
    private MonitorTextView accountText;
    private MonitorTextView recommendText;
    private MonitorTextView notificationText;
    private RelativeLayout languageLayout;
    private MonitorTextView languageText;
    private MonitorTextView clearCacheText;
    private MonitorTextView uploadText;
    private ToggleButtonH uploadToggle;
    private MonitorTextView serverText;
    private View aboutDivider;
    private MonitorTextView aboutText;
    /**
     * Rebuilt with a new FileItem on each loadAvatar call that has a non-empty URL, then handed to
     * the image loader.
     */
    private FileItem avatarItem;
    /**
     * Replaced by a fresh QbbShareBar on every updateInfo call, so the recommend tap always uses
     * the latest instance.
     */
    private QbbShareBar shareBar;
    /**
     * Borrowed lazily from the tab activity on the first Facebook or Messenger share; it stays
     * null if no tab activity exists then.
     */
    private CallbackManager callbackManager;

    /**
     * Delivers the delayed "clear finished" message; it is null before onActivityCreated and after
     * onDestroyView, and onClearFinished checks for that.
     */
    private BTHandler handler;
    private TitleBar titleBar;
    /**
     * Read by showWaitDialog to pick the argument for showBTWaittingDialog; ClearCacheTask sets it
     * before showing the dialog.
     */
    private boolean clearing = false;
    /**
     * Time in milliseconds when the cache clear started, used by onClearFinished to work out how
     * long the dialog must still stay.
     */
    private long waitStartTime;


    /**
     * The arguments bundle is empty; it only gives the fragment a non-null getArguments().
     */
    public static BTMoreFragment newInstance(){
        Bundle bundle = new Bundle();
        BTMoreFragment btMoreFragment = new BTMoreFragment();
        btMoreFragment.setArguments(bundle);
        return btMoreFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only on the first call and kept in rootView, so the title bar
        // lookup and status-bar layout run once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.layout_mime_frag, container, false);
            titleBar = (TitleBar) findViewById(R.id.title_bar);
            BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        } else {
            // A reused rootView goes through removeRootViewParent before it is returned; Android
            // throws if a view that still has a parent is added to another container.
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLayout = (RelativeLayout) findViewById(R.id.rl_mine_top);
        avatarView = (ImageView) findViewById(R.id.iv_mine_avatar);
        nickText = (MonitorTextView) findViewById(R.id.tv_mine_nick);
        signText = (MonitorTextView) findViewById(R.id.tv_mine_sign);
        addBabyText = (MonitorTextView) findViewById(R.id.tv_more_addbaby);
        feedbackText = (MonitorTextView) findViewById(R.id.tv_more_feedback);
        accountText = (MonitorTextView) findViewById(R.id.tv_mine_account);
        recommendText = (MonitorTextView) findViewById(R.id.tv_mine_recommend);
        notificationText = (MonitorTextView) findViewById(R.id.tv_mine_notification);
        languageLayout = (RelativeLayout) findViewById(R.id.rl_mine_language);
        languageText = (MonitorTextView) findViewById(R.id.tv_mine_language);
        clearCacheText = (MonitorTextView) findViewById(R.id.tv_mine_clear_cache);
        uploadText = (MonitorTextView) findViewById(R.id.tv_mine_upload);
        uploadToggle = (ToggleButtonH) findViewById(R.id.tg_mine_upload);
        aboutText = (MonitorTextView) findViewById(R.id.tv_mine_about);
        aboutDivider = findViewById(R.id.div_mine_about_bottom);
        serverText = (MonitorTextView) findViewById(R.id.tv_mine_server);
        // The server entry and the divider under "about" are hidden here, so the server dialog is
        // only reachable if this visibility is changed.
        serverText.setVisibility(View.GONE);
        aboutDivider.setVisibility(View.GONE);
        titleBar.setTitle(R.string.mine);

        // Both calls use the fields looked up above, so they must stay after the findViewById
        // block.
        updateInfo();
        bindClickListeners();

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any pending messages on an earlier handler first, so a delayed message from a
        // previous view cannot reach a fresh one.
        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }
        handler = new BTHandler(this, new HandlerCallback() {
            @Override
            public boolean handleCallback(BTMessage msg) {
                switch (msg.what) {
                    // What 1 is the message posted by onClearFinished; it closes the wait dialog
                    // and shows the "cache cleared" tip.
                    case 1:
                        hideWaitDialog();
                        CommonUI.showTipInfo(getContext(), R.string.str_mine_toast_clear);
                        break;
                    default:
                        break;
                }
                // Every message counts as handled, including unknown what values.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a tab activity, or on another tab, the refresh is skipped; onViewCreated has
        // already filled the views once.
        if (!isOnMoreTab()) {
            return;
        }
        updateInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }


    private void updateInfo() {
        if (uploadToggle != null) {
            uploadToggle.setChecked(BTEngine.singleton().getSpMgr().getSettingSp()
                    .isUploadInWifi());
        }
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        if (userData != null) {
            String nickStr = userData.getScreenName();
            if (nickText != null) {
                // A null UID shows as 0.
                long uid = 0;
                if (userData.getUID() != null) {
                    uid = userData.getUID();
                }
                // In operator mode the UID is appended even when the nickname is empty; for a
                // screen name "abc" and UID 42 the label reads "abc(42)".
                if (Utils.isOperator()) {
                    nickText.setBTTextSmall(nickStr + "(" + uid + ")");
                } else {
                    if (!TextUtils.isEmpty(nickStr)) {
                        nickText.setBTTextSmall(nickStr);
                    } else {
                        nickText.setText("");
                    }
                }
            }
            // Looks up the defAvatar parameter in the avatar string; only the value "1" selects
            // the upload-avatar tip.
            String hasDefStr = Utils.getValueByName(userData.getAvatar(),
                    "defAvatar");
            if (!TextUtils.isEmpty(hasDefStr) && hasDefStr.equals("1")) {
                if (signText != null) {
                    signText.setText(R.string.str_upload_avatar_tips);
                }
            }
            String signStr = userData.getDes();
            if (signText != null) {
                // An empty description falls back to the default_sign string.
                if (!TextUtils.isEmpty(signStr)) {
                    signText.setText(signStr);
                } else {
                    signText.setText(R.string.default_sign);
                }
            }
            String url = userData.getAvatar();
            loadAvatar(url, userData.getGender());

        }
        // Each call makes a new share bar and listener; the old one is simply replaced in the
        // field.
        shareBar = new QbbShareBar(getContext(), 4);
        shareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onShare(int where) {
                // Index 0 shares to Facebook, 1 to WhatsApp, 2 to Messenger; any other index does
                // nothing.
                if (where == 0) {
                    shareToFacebook();
                } else if (where == 1) {
                    shareToWhatsApp();
                } else if (where == 2) {
                    shareToMessenger();
                }
            }
        });

        LanguageMgr languageMgr = BTEngine.singleton().getLanguageMgr();
        // Shows the current language setting as text from LanguageMgr.
        languageText.setText(languageMgr.getLanguageModeStr(getContext()));
    }

    private void shareToFacebook() {
        // Only the Facebook and Messenger shares take a callbackManager; if no tab activity exists
        // it is passed on as null.
        if (callbackManager == null) {
            if (getTabActivity() != null) {
                callbackManager = getTabActivity().getCallbackManager();
            }
        }
        // All three share targets send the same link, the SNS share host stored in the settings.
        String sharePageUrl = BTEngine.singleton().getSpMgr().getSettingSp().getSNSShareHost();
        BTEngine.singleton().getAgencySNS().shareLinkToFacebook(getActivity(),
                sharePageUrl, callbackManager);
        LogEngine.singleton().logEvent("Click Share Recommend Facebook");
    }

    private void shareToMessenger() {
        if (callbackManager == null) {
            if (getTabActivity() != null) {
                callbackManager = getTabActivity().getCallbackManager();
            }
        }
        String sharePageUrl = BTEngine.singleton().getSpMgr().getSettingSp().getSNSShareHost();
        BTEngine.singleton().getAgencySNS().shareLinkToMessenger(getActivity(),
                sharePageUrl, callbackManager);
        LogEngine.singleton().logEvent("Click Share Recommend Messenger");
    }

    private void shareToWhatsApp() {
        String sharePageUrl = BTEngine.singleton().getSpMgr().getSettingSp().getSNSShareHost();
        BTEngine.singleton().getAgencySNS().shareLinkToWhatsApp(getActivity(),
                sharePageUrl);
        LogEngine.singleton().logEvent("Click Share Recommend WhatsApp");
    }

    private void loadAvatar(String url, String gender) {
        // Male genders get the male default drawable; every other or empty gender gets the female
        // one, and it stays visible until a bitmap arrives.
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else if ("f".equals(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }
        // With an empty URL no load starts and the default drawable set above remains.
        if (!TextUtils.isEmpty(url)) {
            // System.nanoTime() gives each load its own key string.
            avatarItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));
            // A value containing "http" is treated as a direct URL; anything else goes into
            // gsonData for the loader.
            if (url.contains("http")) {
                avatarItem.url = url;
            } else {
                avatarItem.gsonData = url;
            }
            Resources resources = getContext().getResources();
            // The requested size comes from the me_avatar dimensions so the loader can scale the
            // image to the avatar view.
            int width = resources.getDimensionPixelSize(R.dimen.me_avatar_width);
            int height = resources.getDimensionPixelSize(R.dimen.me_avatar_height);
            avatarItem.displayWidth = width;
            avatarItem.displayHeight = height;
            avatarItem.fitType = 2;
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
            // The load is asynchronous; its result reaches avatarTarget, not this method.
            BTImageLoader.loadImage(getContext(), avatarItem, avatarTarget);
        }
    }

    /**
     * Only a successful result changes the view; placeholder and error callbacks leave the default
     * drawable from loadAvatar in place.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            showBitmap(bitmap, i);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int i) {

        }

        @Override
        public void loadError(Drawable error, int i) {

        }

        // The source code passed as from is ignored.
        public void showBitmap(Bitmap bm, int from) {
            if (avatarView != null) {
                avatarView.setImageBitmap(bm);
            }
        }
    };


    private void showServerDialog() {
        // The dialog position i picks the action below, so the order of the change_server_opt
        // array must match these branches.
        String[] opts = getResources().getStringArray(R.array.change_server_opt);
        BTDialogV2.showListDialog(getContext(), R.string.str_operation, opts, true,
                new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int i) {
                        LauncherSp sp = BTEngine.singleton().getSpMgr().getLauncherSp();
                        // Options 0, 1, 2 and 6 each log out, show the wait dialog and then store
                        // a different server code with no custom URL.
                        if (i == 0) {
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                            sp.setServerUrl(1, null);
                        } else if (i == 1) {
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                            sp.setServerUrl(0, null);
                        } else if (i == 2) {
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                            sp.setServerUrl(2, null);
                        } else if (i == 3) {
                            // Options 3 and 4 switch operator mode, which makes updateInfo append
                            // the UID to the nickname.
                            Utils.setOperator(true);
                        } else if (i == 4) {
                            Utils.setOperator(false);
                        } else if (i == 5) {
                            showIpEntryDialog();
                        } else if (i == 6) {
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                            sp.setServerUrl(4, null);
                        }
                    }
                });
    }

    /**
     * Runs onPreExecute on the main thread, doInBackground on a worker thread, then onPostExecute
     * back on the main thread.
     */
    class ClearCacheTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            int result = 0;
            try {
                // The whole file-cache folder is deleted and then recreated empty, so later writes
                // still find the directory.
                File cacheDir = new File(FileConfig.getFilesCachePath());
                BTFileUtils.deleteFolder(cacheDir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // After the folder, the file cache manager and both image loader caches are
                // cleared in turn.
                FileCacheMgr.Instance().deleteAll();
                ImageCacheMgr.getInstance().clearCache();
                SimpleImageLoader.clearFileCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground returns an int, boxed to Integer.
            onClearFinished((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // Set before showWaitDialog so the overridden method sees that a clear is in progress.
            clearing = true;
            waitStartTime = System.currentTimeMillis();
            showWaitDialog();
        }
    }

    @Override
    public void showWaitDialog() {
        // Passes the inverse of clearing to the base dialog method.
        showBTWaittingDialog(!clearing);
    }

    protected void onClearFinished(Integer result) {
        // Example: start at 1000 ms and finish at 1600 ms gives 600 ms elapsed, so message 1 is
        // sent after 900 ms and the dialog closes at 2500 ms; a clear that took 2000 ms closes it
        // at once.
        long curTime = System.currentTimeMillis();
        // keep the wait dialog up for at least 1.5 seconds
        if ((curTime - waitStartTime) < 1500) {
            if (handler != null) {
                // If the view was destroyed, handler is null, no message is sent, and the dialog
                // is not closed here.
                handler.sendEmptyMessageDelayed(1,
                        (1500 - (curTime - waitStartTime)));
            }
        } else {
            hideWaitDialog();
        }

    }


    /**
     * Needs the fields set in onViewCreated; each listener dereferences its view directly.
     */
    private void bindClickListeners() {
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonInfo.class);
                // Opens the person info screen for the signed-in user's UID.
                intent.putExtra("uid", BTEngine.singleton().getUserMgr().getUID());
                startActivity(intent);
            }
        });
        addBabyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Assumes a tab activity is present; getTabActivity() is not null-checked here.
                getTabActivity().toPleaseSelect();
                LogEngine.singleton().logEvent("Click Add Baby From Me");
            }
        });

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Feedback.class);
                startActivity(intent);
            }
        });
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountInfoActivity.class);
                startActivity(intent);
            }
        });

        recommendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the bar is already shown does nothing.
                if (shareBar != null) {
                    if (!shareBar.isShareBarShow()) {
                        shareBar.showShareBar();
                    }
                }
            }
        });

        notificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AlertAndNotify.class);
                startActivity(intent);
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSettingActivity.actionStart(getContext());
            }
        });
        clearCacheText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });

        // Saves the Wi-Fi-only upload choice first, then asks the activity manager to start
        // uploading, which reads the saved value.
        uploadToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean checked) {
                BTEngine.singleton().getSpMgr().getSettingSp().setIsUploadInWifi(checked);
                BTEngine.singleton().getActivityMgr().startUpload();
            }
        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), About.class);
                // Opened for a result with request code 86.
                startActivityForResult(intent, 86);
            }
        });
        serverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerDialog();
            }
        });
    }

    private void showIpEntryDialog() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        // The dialog body is inflated from the IP-entry layout; its password_edit field holds the
        // typed server address.
        final View loginV = factory.inflate(R.layout.alert_dialog_ip_entry,
                null);
        final EditText passwordEdit = (EditText) loginV.findViewById(R.id.password_edit);
        BTDialogV2.showCommonDialog(getContext(),
                R.string.str_prompt,
                0,
                loginV,
                true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        String ip = passwordEdit.getText().toString();
                        // Empty input only shows a tip and changes nothing.
                        if (TextUtils.isEmpty(ip)) {
                            CommonUI.showTipInfo(getContext(), R.string.ip_empty);
                        } else {
                            // The typed text is wrapped with an http scheme in front and the fixed
                            // API path after, then stored as the custom server choice after
                            // logout.
                            ip = "http://" + ip + "/btime.webser/api/";
                            BTEngine.singleton().getUserMgr().logout(true, true);
                            showWaitDialog();
                            BTEngine.singleton().getSpMgr().getLauncherSp()
                                    .setServerUrl(3, ip);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void clearCache() {
        try {
            // Each tap starts a new task; exceptions thrown while starting it are printed and
            // ignored.
            new ClearCacheTask().execute(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOnMoreTab() {
        // False when the fragment has no tab activity.
        return getTabActivity() != null && getTabActivity().isMoreTab();
    }

}
