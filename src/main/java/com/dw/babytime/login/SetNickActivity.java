/*
 * Second registration step after the phone code is checked: it collects a nickname and an optional
 * avatar, then registers the account with a random password. The area code, phone number and code
 * arrive as intent extras. setupViews wires the views and asks for a default avatar URL. The
 * "/commons/default/avatars/get" receiver stores that URL and downloads it into the cache through
 * bitmapTarget into showAvatar. Confirming builds a UserData and calls register, and the
 * "/user/reg" receiver ends the wait dialog and opens the main tab on success.
 */
package com.dw.babytime.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.BabyInfoBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.MonitorEditText;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.user.UserData;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.security.SecureRandom;

public class SetNickActivity extends BabyInfoBaseActivity {
    /**
     * Intent extra keys that onCreate reads and that actionStart and buildIntent write, so all
     * three must use the same constants.
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String VALID_CODE = "validCode";
    public static final String AREA_CODE = "areaCode";
    private ImageView headImage;
    private ImageView avatarUpdateImage;
    private FrameLayout avatarLayout;
    private MonitorEditText nameEdit;
    private MonitorTextView confirmText;
    private MonitorTextView editPhotoText;

    private String areaCode;
    private String phoneNumber;
    private String validCode;

    /**
     * Default-avatar progress: 0 before any attempt, 1 while a load is pending (the only state
     * showAvatar acts on), 2 once a downloaded bitmap is shown, 3 once the bundled fallback
     * drawable is shown.
     */
    private int avatarState = 0;
    /**
     * Filled from the default-avatar response; when non-empty, registerUser sends it as the
     * account avatar.
     */
    private String defAvatarUrl;
    /**
     * Cache file for the downloaded default avatar, set only for URLs containing "http"; the
     * registration receiver deletes it whatever the outcome.
     */
    private String avatarFilePath;
    /**
     * Id returned by requestDefAvatar; the default-avatar receiver accepts only a response
     * carrying this id, and 0 means no request was made.
     */
    private int defAvatarRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nick);
        areaCode = getIntent().getStringExtra(AREA_CODE);
        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
        // Each extra is null when the starting intent lacks it, and that null is passed on into
        // UserData and register.
        validCode= getIntent().getStringExtra(VALID_CODE);

        // setupViews looks up views from the inflated layout and fires the default-avatar request,
        // so it must run after setContentView.
        setupViews();

        LogEngine.singleton().logEvent("Page_Regist_Info_PV");
    }

    private void setupViews() {
        avatarLayout = (FrameLayout) findViewById(R.id.fl_set_nick_update_img);
        headImage = (ImageView) findViewById(R.id.iv_set_nick_head_img);
        avatarUpdateImage = (ImageView) findViewById(R.id.iv_set_nick_update);
        editPhotoText = (MonitorTextView) findViewById(R.id.tv_set_nick_edit_photo);
        nameEdit = (MonitorEditText) findViewById(R.id.edt_set_nick_name);
        confirmText = (MonitorTextView) findViewById(R.id.tv_set_nick_confirm);

        // The frame, the head image, the update icon and the edit-photo text all open the same
        // avatar selection dialog.
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSelectionDlg();
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSelectionDlg();
            }
        });

        avatarUpdateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSelectionDlg();
            }
        });

        editPhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSelectionDlg();
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    int mMaxNickName = 20;
                    // Caps the nickname at 20 characters: for example, pasting to 23 characters
                    // passes the cursor position, 20 and the full text to afterBeyondMaxText,
                    // replaces the field with its result, moves the cursor to the end and shows a
                    // too-long tip.
                    if (editable.length() > mMaxNickName) {
                        String text = Utils.afterBeyondMaxText(nameEdit.getSelectionStart(), mMaxNickName, editable.toString());
                        nameEdit.setText(text);
                        nameEdit.setSelection(text.length());
                        CommonUI.showTipInfo(SetNickActivity.this, R.string.str_person_info_too_long);
                    }
                }
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAvatarFile comes from the base activity; checking that the file exists means a
                // path whose file is gone registers without a local avatar rather than passing a
                // missing path.
                boolean bAvatarExist = !TextUtils.isEmpty(mAvatarFile) && new File(mAvatarFile).exists();
                if (bAvatarExist) {
                    registerUser(mAvatarFile);
                } else {
                    registerUser(null);
                }
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });

        // The id is kept so that only the response to this request updates the avatar.
        defAvatarRequestId = BTEngine.singleton().getCommonMgr().requestDefAvatar();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // On both success and failure the wait dialog is hidden and the cached default-avatar file
        // is removed.
        registerMessageReceiver("/user/reg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                BTFileUtils.deleteFile(avatarFilePath);
                if (BaseActivity.isMessageOK(msg)) {
                    goToMainTab(false);
                    LogEngine.singleton().logEvent("Event Regist Phone Success");
                } else {
                    // Prefers the server's error text and falls back to the error code carried in
                    // arg1.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(SetNickActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(SetNickActivity.this, msg.arg1);
                    }
                    LogEngine.singleton().logEvent("Event Regist Phone Failed");
                }
            }
        });
        registerMessageReceiver("/commons/default/avatars/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Requiring a non-zero id stops a response from being accepted before this screen
                // has made its own request.
                if (defAvatarRequestId != 0 && defAvatarRequestId == requestId) {
                    if (BaseActivity.isMessageOK(msg)) {
                        defAvatarUrl = bundle.getString("def_avatar_url");
                        loadDefaultAvatar();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts the screen directly, whereas buildIntent returns the same intent so a caller can
     * start it for a result, which goBack fills in.
     */
    public static void actionStart(Context context, String areaCode, String phoneNumber, String validCode) {
        Intent intent = new Intent(context, SetNickActivity.class);
        intent.putExtra(AREA_CODE, areaCode);
        intent.putExtra(PHONE_NUMBER, phoneNumber);
        intent.putExtra(VALID_CODE, validCode);
        context.startActivity(intent);
    }

    public static Intent buildIntent(Context context, String areaCode, String phoneNumber, String validCode) {
        Intent intent = new Intent(context, SetNickActivity.class);
        intent.putExtra(AREA_CODE, areaCode);
        intent.putExtra(PHONE_NUMBER, phoneNumber);
        intent.putExtra(VALID_CODE, validCode);
        return intent;
    }

    private void registerUser(String avatarFile) {
        // The name is trimmed, so a whitespace-only nickname counts as empty, shows the hint and
        // sends no request.
        String nickName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            CommonUI.showTipInfo(this, R.string.str_register_nick_hint);
            return;
        }
        UserData user = new UserData();
        user.setPhone(phoneNumber);
        user.setScreenName(nickName);
        user.setAreaCode(areaCode);
        // The user picks no password on this screen, so a random one is generated for the account.
        user.setPwd(generatePassword());
        // The default avatar URL is sent only if its response arrived; a locally picked file goes
        // to register separately as avatarFile.
        if (!TextUtils.isEmpty(defAvatarUrl)) {
            user.setAvatar(defAvatarUrl);
        }
        // avatarFile is the locally picked avatar path, or null when none exists. showWaitDialog is
        // dismissed by the "/user/reg" receiver.
        BTEngine.singleton().getUserMgr().register(user, false, true, validCode, true, null, 0, avatarFile, false);
        showWaitDialog();
    }

    private static String generatePassword() {
        // 62 letters and digits; twelve picks from SecureRandom give 62^12, about 3.2 × 10^21,
        // possible passwords.
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(12);
        for (int i = 0; i < 12; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private void loadDefaultAvatar() {
        // With no URL, state 1 lets showAvatar(null) draw the bundled drawable and move to state
        // 3.
        if (TextUtils.isEmpty(defAvatarUrl)) {
            avatarState = 1;
            showAvatar(null);
            return;
        }

        int mCoverWidth = getResources().getDimensionPixelSize(R.dimen.register_set_nick_img_width);
        int mCoverHeight = getResources().getDimensionPixelSize(R.dimen.register_set_nick_img_height);

        // The cache directory is created first so the loader has somewhere to write the downloaded
        // file.
        File file = new File(FileConfig.getFilesCachePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // A URL without "http" leaves avatarFilePath as it was, so when it is still empty nothing
        // is downloaded and the head image keeps its layout content.
        if (defAvatarUrl.contains("http")) {
            avatarFilePath = FileConfig.getFilesCachePath() + File.separator + "def_avatar.jpg";
        }
        // Removes any earlier copy so the loader writes a fresh download.
        if (!TextUtils.isEmpty(avatarFilePath)) {
            File f = new File(avatarFilePath);
            if (f.exists()) {
                f.delete();
            }
        }
        if (!TextUtils.isEmpty(avatarFilePath)) {
            File f = new File(avatarFilePath);
            if (f.exists()) {
                f.delete();
            }
        }
        if (!TextUtils.isEmpty(avatarFilePath)) {
            // State 1 is set before loading so the bitmapTarget callback's call to showAvatar is
            // not ignored.
            avatarState = 1;
            BTImageLoader.loadImage(this, defAvatarUrl, avatarFilePath, 2,
                    mCoverWidth, mCoverHeight, bitmapTarget, Request.generateRequestTag());
        }
    }

    private void showAvatar(Bitmap bitmap) {
        // Drops results unless a load is pending; for example, a second callback arriving after
        // state 2 changes nothing.
        if (avatarState != 1) {
            return;
        }

        try {
            if (bitmap != null) {
                if (headImage != null) {
                    // The bitmap is shown as a circle before being set on the head image.
                    Bitmap bitmapCorner = BTBitmapUtils.getCircleCornerBitmap(bitmap,
                            0);
                    headImage.setImageBitmap(bitmapCorner);
                }
                avatarState = 2;
            } else {
                if (headImage != null) {
                    Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    Bitmap bitmapCorner = BTBitmapUtils.getCircleCornerBitmap(bitmap1,
                            0);
                    headImage.setImageBitmap(bitmapCorner);
                }
                avatarState = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the load result and the load error go to showAvatar, which shows the bitmap or falls
     * back to the bundled drawable; placeholders are ignored.
     */
    private ITarget<Bitmap> bitmapTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int requestType) {

        }

        @Override
        public void loadResult(Bitmap resource, int requestType) {
            showBitmap(resource, requestType);
        }

        @Override
        public void loadError(Drawable drawable, int requestType) {
            showAvatar(null);
        }

        public void showBitmap(Bitmap bitmap, int type) {
            showAvatar(bitmap);
        }
    };

    @Override
    public void takeAvatarDone() {
        // Shows the picked avatar file scaled for a 100dp square and cropped to a circle;
        // avatarState is not changed here.
        boolean bAvatarExist = !TextUtils.isEmpty(mAvatarFile) && new File(mAvatarFile).exists();
        if (bAvatarExist) {
            try {
                if (headImage != null) {
                    int width = ScreenUtils.dp2px(this, 100);
                    int height = ScreenUtils.dp2px(this, 100);
                    Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, width, height, true);
                    if (bitmap != null) {
                        try {
                            if (headImage != null) {
                                Bitmap bitmapCorner = BTBitmapUtils.getCircleCornerBitmap(bitmap,
                                        0);
                                headImage.setImageBitmap(bitmapCorner);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void goToMainTab(boolean animation) {
        // Records the registration time and clears the token-invalid flag before the main tab
        // opens; finish then removes this screen from the back stack.
        BTEngine.singleton().getSpMgr().getCommonSp().setLastRegTime(System.currentTimeMillis());
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("from_url", false);
        startActivity(intent);
        // The only call shown passes false, so no fade is applied on that path.
        if (animation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        this.finish();
    }

    private void goBack() {
        if (nameEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(nameEdit);
        }
        Intent intent = new Intent();
        // The "back" extra with RESULT_OK tells a caller that started this screen for a result
        // that the user left without registering.
        intent.putExtra("back", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the title bar back button, so both return
        // the same result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
