/*
 * Shows a returning user's welcome screen with their saved avatar and a masked phone number or
 * screen name, and starts a Facebook or phone login from it. Each click first passes the agreement
 * check, or a policy dialog that sets agreement and retries, and then reaches checkAndLogin.
 * checkAndLogin tests the network and, when the engine is not yet authorized, requests auth and
 * holds the type in pendingLoginType until the /auth message arrives. doLoginByType then starts
 * the Facebook SDK login, opens phone entry, or requests a verification code. Facebook results
 * come back through onActivityResult into the callback manager and are sent with loginBySns. The
 * SNS and code-send receivers match replies by stored request ids before moving on.
 */
package com.dw.babytime.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.login.model.FaceBookUserInfo;
import com.dw.babytime.login.model.OfflineKeepUserInfo;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.BTClickSpanTextView;
import com.dw.babytime.views.BTClickableSpan;
import com.dw.babytime.views.BTMovementMethodNoSelection;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.SnsUserDetail;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.MD5Digest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reacts to the broadcasts registered in onRegisterMessageReceiver, so it must hold the request
 * ids it issued in order to ignore replies that belong to other screens.
 */
public class WelcomeLoginActivity extends BaseActivity {

    /**
     * Intent extra key used by actionStart to store the OfflineKeepUserInfo, and by onCreate to
     * read it back; the extra may be absent, leaving offlineUserInfo null.
     */
    public static final String OFFLINE_KEEP_USER_INFO = "offlineOffKeepUserInfo";
    /**
     * Login type codes passed to checkAndLogin, showPolicyDialog and doLoginByType; TOP_CLICK_TYPE
     * only travels through the policy dialog and is resolved there into FACEBOOK_TYPE or
     * VERIFY_CODE_TYPE.
     */
    public static final int FACEBOOK_TYPE = 1;
    public static final int PHONE_TYPE = 2;
    public static final int TOP_CLICK_TYPE = 3;
    public static final int VERIFY_CODE_TYPE = 4;
    private OfflineKeepUserInfo offlineUserInfo;
    private CallbackManager callbackManager;
    private RelativeLayout welcomeLayout;
    private MonitorTextView welcomeText;
    private ImageView headImageView;
    private ImageView loginTypeImage;
    private ImageView facebookButton;
    private ImageView phoneButton;
    private ImageView agreeCheckBox;
    private BTClickSpanTextView agreementText;
    /**
     * Starts true, so the first click logs in directly; the check box toggles it, and the policy
     * dialog's positive button forces it back to true.
     */
    private boolean isAgreed = true;
    /**
     * Request id returned by loginBySns; 0 means no SNS login is pending, and the /user/login/sns
     * receiver ignores any reply whose id is 0 or different.
     */
    private int snsRequestId = 0;
    /**
     * Chooses between the Facebook path and the verification-code path for the welcome-area click
     * and for the header icon and text styling.
     */
    private boolean isFacebookLogin = false;
    /**
     * Id of the outstanding verification-code request; reset to 0 once its reply has been handled.
     */
    private int verifyCodeRequestId = 0;
    /**
     * The running network avatar load, kept so a cached local file found later can cancel it;
     * setAvatarBitmap clears it when a result or a fallback is shown.
     */
    private BitmapRequest avatarRequest;
    /**
     * Time of the last code request in milliseconds, used by doLoginByType to drop a repeat
     * request made within 800 ms.
     */
    private long lastSendTime = 0;
    /**
     * Login type held while auth is in progress, consumed by handleAuthResult once auth succeeds.
     */
    private int pendingLoginType;
    /**
     * Tracks the auth round trip; cancelled is set when the user dismisses the wait dialog, so a
     * late success does not start a login.
     */
    protected LoginActivity.RequestPair mAuthRequest = new LoginActivity.RequestPair();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_welcome);
        // Null when the activity was started without the extra; every later use in the view setup
        // checks for null first.
        offlineUserInfo = (OfflineKeepUserInfo) getIntent().getSerializableExtra(OFFLINE_KEEP_USER_INFO);
        OfflineKeepUserInfo offlineKeepUserInfo = offlineUserInfo;
        // A stored login type of 10 marks the previous login as Facebook; 10 is also the SNS type
        // this class sets on the account it builds from the Facebook profile.
        if (BTEngine.singleton().getSpMgr().getUserSp().getLoginType() == 10) {
            isFacebookLogin = true;
        }
        // The callback manager has to exist before registerCallback and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        // Any current access token is logged out, so each login here starts a fresh Facebook
        // authorization instead of reusing an old session.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    // Exchanges the granted token for the user's profile through a Graph "me"
                    // request, then builds the SNS account from that profile.
                    public void handleLoginResult(final LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject jsonObject,
                                                            GraphResponse response) {
                                        // Logs the analytics event from the Graph response alone;
                                        // a missing JSON body with no error still counts as
                                        // success here, even though the next check then fails the
                                        // login.
                                        if (response != null && response.getError() != null) {
                                            LogEngine.singleton().logEvent("Event Auth " +
                                                    "Facebook Failed");
                                        } else {
                                            LogEngine.singleton().logEvent("Event Auth " +
                                                    "Facebook Success");
                                        }
                                        // Without a profile body, or when the Graph call reports
                                        // an error, the user sees a login-failed tip and no server
                                        // login is attempted.
                                        if (jsonObject == null || (response != null &&
                                                response.getError() != null)) {
                                            CommonUI.showTipInfo(WelcomeLoginActivity.this,
                                                    R.string.str_login_failed);
                                            return;
                                        }
                                        String id = jsonObject.optString("id");
                                        String name = jsonObject.optString("name");
                                        String email = jsonObject.optString("email");
                                        String first_name = jsonObject.optString("first_name");
                                        String last_name = jsonObject.optString("last_name");
                                        String picUrl = null;
                                        // The picture field is nested JSON, picture to data to
                                        // url, read in two parse steps; if the picture field is
                                        // missing, the empty string fails to parse, the exception
                                        // is caught and picUrl stays null.
                                        String pictureData = jsonObject.optString("picture");
                                        try {
                                            JSONObject obj = new JSONObject(pictureData);
                                            pictureData = obj.optString("data");
                                            obj = new JSONObject(pictureData);
                                            picUrl = obj.optString("url");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        FaceBookUserInfo fbUserInfo = new FaceBookUserInfo();
                                        fbUserInfo.setId(id);
                                        fbUserInfo.setName(name);
                                        fbUserInfo.setFirst_name(first_name);
                                        fbUserInfo.setLast_name(last_name);
                                        fbUserInfo.setEmail(email);
                                        fbUserInfo.setPicture(picUrl);
                                        // The whole profile is serialized as JSON into the detail;
                                        // the union id, nickname and avatar are copied only when
                                        // non-empty, so blank Graph fields leave those properties
                                        // unset.
                                        SnsUserDetail snsUserDetail = new SnsUserDetail();
                                        snsUserDetail.setJsonData(GsonUtil.createGson().toJson(fbUserInfo));
                                        if (!TextUtils.isEmpty(fbUserInfo.getId()))
                                            snsUserDetail.setUnionID(fbUserInfo.getId());
                                        if (!TextUtils.isEmpty(fbUserInfo.getName()))
                                            snsUserDetail.setNickName(fbUserInfo.getName());
                                        if (!TextUtils.isEmpty(fbUserInfo.getPicture()))
                                            snsUserDetail.setAvatarUrl(fbUserInfo.getPicture());
                                        snsUserDetail.setGender(0);
                                        snsUserDetail.setType(10);
                                        SnsAccount sa = new SnsAccount();
                                        // Token, expiry and Facebook user id all come from the
                                        // access token, not from the Graph profile.
                                        sa.setSnsToken(loginResult.getAccessToken().getToken());
                                        sa.setExpireDate(loginResult.getAccessToken().getExpires());
                                        sa.setSnsType(10);
                                        sa.setSnsUid(loginResult.getAccessToken().getUserId());
                                        sa.setUserDetail(snsUserDetail);
                                        // The returned id is kept so the /user/login/sns receiver
                                        // can recognise the reply to this exact request.
                                        snsRequestId = BTEngine.singleton().getUserMgr().loginBySns(sa, true);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // The picture.width(720).height(720) field asks Graph for a 720 by 720
                        // avatar URL, which ends up as the SNS avatar.
                        parameters.putString("fields", "id,name,email,age_range," +
                                "first_name,last_name,link,gender,picture.width(720).height(720)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        LogEngine.singleton().logEvent("Event Auth Facebook Cancel");
                        BTLog.e("FBLogin", "cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogEngine.singleton().logEvent("Event Auth Facebook Failed");
                        CommonUI.showTipInfo(WelcomeLoginActivity.this, R.string.str_login_failed);
                        BTLog.e("FBLogin", "error " + error.getMessage());
                        // Only an authorization failure also logs out the current token; other
                        // errors just show the tip and log the event.
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });
        setupViews();
        LogEngine.singleton().logEvent("Page_Auth_Login_PV");
    }

    private void setupViews() {
        headImageView = findViewById(R.id.iv_welcome_login_head_img);
        welcomeLayout = findViewById(R.id.rl_welcome_login);
        welcomeText = findViewById(R.id.tv_welcome_login_text);
        loginTypeImage = findViewById(R.id.iv_welcome_login_img);
        facebookButton = findViewById(R.id.iv_welcome_login_fb);
        phoneButton = findViewById(R.id.iv_welcome_login_phone);
        agreeCheckBox = findViewById(R.id.iv_login_is_agree);
        agreementText = findViewById(R.id.tv_login_agreement_policy);
        // Tapping the welcome area repeats the previous login method: Facebook when the stored
        // type marked it and the app check passes, otherwise a verification code for the saved
        // phone. Without agreement it shows the policy dialog with TOP_CLICK_TYPE.
        welcomeLayout.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgreed) {
                    if (isFacebookLogin) {
                        if (Utils.isFacebookAvilible(WelcomeLoginActivity.this)) {
                            checkAndLogin(FACEBOOK_TYPE);
                        } else {
                            CommonUI.showTipInfo(WelcomeLoginActivity.this, R.string.str_uninstall_facebook_remind);
                        }
                    } else {
                        checkAndLogin(VERIFY_CODE_TYPE);
                    }
                } else {
                    showPolicyDialog(TOP_CLICK_TYPE);
                }
            }
        }));
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgreed) {
                    if (Utils.isFacebookAvilible(WelcomeLoginActivity.this)) {
                        checkAndLogin(FACEBOOK_TYPE);
                    } else {
                        CommonUI.showTipInfo(WelcomeLoginActivity.this, R.string.str_uninstall_facebook_remind);
                    }
                } else {
                    showPolicyDialog(FACEBOOK_TYPE);
                }
                // The click event is logged whatever the outcome, including when the policy dialog
                // is shown or Facebook is unavailable.
                LogEngine.singleton().logEvent("Click Login Facebook Btn");
            }
        });
        phoneButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgreed) {
                    checkAndLogin(PHONE_TYPE);
                } else {
                    showPolicyDialog(PHONE_TYPE);
                }
                LogEngine.singleton().logEvent("Click Login Phone Btn");
            }
        }));
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag and its icon change; nothing else reads agreement until the next
                // login click.
                isAgreed = !isAgreed;
                updateAgreeImage();
            }
        });
        // The avatar falls back to a gender default image when neither a URL nor a local path is
        // saved.
        if (offlineUserInfo != null) {
            setAvatar(offlineUserInfo.getAvatar(), offlineUserInfo.getAvatarLocal(), offlineUserInfo.getUid(), offlineUserInfo.getGender());
        }
        if (isFacebookLogin) {
            loginTypeImage.setImageResource(R.drawable.ic_login_facebook);
            welcomeText.setBackgroundResource(R.drawable.bg_login_fb_text);
            if (offlineUserInfo != null) {
                welcomeText.setText(offlineUserInfo.getScreenName());
            }
        } else {
            loginTypeImage.setImageResource(R.drawable.ic_welcome_login_phone);
            welcomeText.setBackgroundResource(R.drawable.bg_welcome_login_phone);
            if (offlineUserInfo != null) {
                String areaCode = offlineUserInfo.getAreaCode();
                // Normalises the area code to start with a plus, for example 86 becomes +86, and
                // leaves it unchanged if it already has one.
                if (!TextUtils.isEmpty(areaCode) && !areaCode.startsWith("+")) {
                    areaCode = "+" + areaCode;
                }
                // For eight or more digits, digits 4 to 7 are masked: 13812345678 becomes
                // 138****5678, shown as +86 138****5678 with area code 86; an eight-digit 12345678
                // becomes 123****8.
                if (!TextUtils.isEmpty(offlineUserInfo.getPhone()) && offlineUserInfo.getPhone().length() >= 8) {
                    String replaceStr = offlineUserInfo.getPhone().substring(0, 3) + "****" + offlineUserInfo.getPhone().substring(7);
                    if (!TextUtils.isEmpty(areaCode)) {
                        replaceStr = areaCode + " " + replaceStr;
                    }
                    welcomeText.setText(replaceStr);
                } else {
                    // For five to seven digits, the last four are masked: 1234567 has phoneLength
                    // 3 and becomes 123****.
                    if (!TextUtils.isEmpty(offlineUserInfo.getPhone()) && offlineUserInfo.getPhone().length() > 4) {
                        int phoneLength = offlineUserInfo.getPhone().length() - 4;
                        String replaceStr = offlineUserInfo.getPhone().substring(0, phoneLength) + "****";
                        if (!TextUtils.isEmpty(areaCode)) {
                            replaceStr = areaCode + " " + replaceStr;
                        }
                        welcomeText.setText(replaceStr);
                    } else {
                        // Four digits or fewer are shown unmasked after the area code, for example
                        // +86 1234; with both values empty the text is a single space.
                        String codeStr = TextUtils.isEmpty(areaCode) ? "" : areaCode;
                        String phoneStr = TextUtils.isEmpty(offlineUserInfo.getPhone()) ? "" : offlineUserInfo.getPhone();
                        welcomeText.setText(codeStr + " " + phoneStr);
                    }
                }
            }
        }
        setupAgreementText();
        updateAgreeImage();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Finishes the Facebook flow: the reply for snsRequestId is claimed once by zeroing the
        // id, then a new user has their registration time recorded, and the main tab opens only if
        // the engine reports a logged-in state.
        registerMessageReceiver("/user/login/sns",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        if (requestId == 0 || requestId != snsRequestId) {
                            return;
                        }
                        snsRequestId = 0;
                        if (BaseActivity.isMessageOK(msg)) {
                            LoginRes loginRes = (LoginRes) msg.obj;
                            if (loginRes != null) {
                                // isNewUser returns a Boolean that may be null, so it is checked
                                // before unboxing.
                                if (loginRes.isNewUser() != null && loginRes.isNewUser()) {
                                    BTEngine.singleton().getSpMgr().getCommonSp().setLastRegTime(System.currentTimeMillis());
                                    LogEngine.singleton().logEvent("Event Regist Facebook Success");
                                }
                            }
                            if (BTEngine.singleton().isLogin()) {
                                goToMainTab();
                                LogEngine.singleton().logEvent("Event Login Facebook Success");
                            }
                        } else {
                            CommonUI.showError(WelcomeLoginActivity.this, msg.arg1);
                        }
                    }
                });
        // Handles the reply to the code request sent from doLoginByType; the wait dialog is hidden
        // once the ids match, before the type filter runs.
        registerMessageReceiver("/identification/phone/cert/code/send",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int id = bundle.getInt("requestId", 0);
                        if (verifyCodeRequestId != id) {
                            return;
                        }
                        hideWaitDialog();
                        verifyCodeRequestId = 0;
                        int type = bundle.getInt("type", -1);
                        // Only replies with type 0 continue, matching the 0 passed as the second
                        // argument of acquireVertifyCode.
                        if (type != 0) {
                            return;
                        }
                        if (BaseActivity.isMessageOK(msg)) {
                            VerifyCodeActivity.actionStart(WelcomeLoginActivity.this, offlineUserInfo.getAreaCode(), offlineUserInfo.getPhone());
                        } else {
                            // A server error message takes priority over the generic text chosen
                            // by the error code in arg1.
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(WelcomeLoginActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(WelcomeLoginActivity.this, msg.arg1);
                            }
                        }
                    }
                });
        // Every /auth message hides the wait dialog and is handed to handleAuthResult, which
        // decides whether the held login type proceeds.
        registerMessageReceiver("/auth",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        hideWaitDialog();
                        handleAuthResult(message);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point for other screens; the user info travels as a Serializable extra under
     * OFFLINE_KEEP_USER_INFO.
     */
    public static void actionStart(Context context, OfflineKeepUserInfo offlineKeepUserInfo) {
        Intent intent = new Intent(context, WelcomeLoginActivity.class);
        intent.putExtra(OFFLINE_KEEP_USER_INFO, offlineKeepUserInfo);
        context.startActivity(intent);
    }

    /**
     * Builds one sentence from lead text, a terms link, joining text and a privacy link, plus a
     * trailing piece only when the language manager reports isHiRIN; each link span covers exactly
     * its own string.
     */
    private void setupAgreementText() {
        if (agreementText == null) return;
        int urlColor = getResources().getColor(R.color.login_url_text_blue);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.str_login_agree_agreement_policy1));
        // user agreement link
        SpannableString termFinal = new SpannableString(getString(R.string.str_login_agree_agreement));
        BTClickableSpan realTermFinal = createAgreementSpan(urlColor, "https://static.babyapp.example/h5/terms.html");
        // privacy policy link
        SpannableString privacyFinal = new SpannableString(getString(R.string.str_login_privacy_policy));
        BTClickableSpan realPrivacyFinal = createAgreementSpan(urlColor, "https://static.babyapp.example/h5/privacy.html");
        termFinal.setSpan(realTermFinal, 0, termFinal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(termFinal);
        builder.append(getString(R.string.str_login_agree_agreement_policy2));
        privacyFinal.setSpan(realPrivacyFinal, 0, privacyFinal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(privacyFinal);
        if(BTEngine.singleton().getLanguageMgr().isHiRIN()==true) {
            builder.append(getString(R.string.str_login_agree_agreement_policy3));
        }
        // A movement method is needed for the clickable spans to receive taps inside the text
        // view.
        BTMovementMethodNoSelection movement = BTMovementMethodNoSelection.getInstance();
        agreementText.setMovementMethod(movement);
        agreementText.setBTText(builder);
    }

    /**
     * Each span opens the Help web view with its URL under the webview_url extra; an empty URL
     * makes the tap do nothing.
     */
    private BTClickableSpan createAgreementSpan(int urlColor, String url) {
        return new BTClickableSpan(urlColor, new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if (TextUtils.isEmpty(url))
                    return;
                Intent intent = new Intent(WelcomeLoginActivity.this,
                        Help.class);
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        });
    }

    /**
     * The check box image is the only visible form of isAgreed, so every change to the flag is
     * followed by this call.
     */
    private void updateAgreeImage() {
        if (isAgreed) {
            agreeCheckBox.setImageResource(R.drawable.ic_server_raw_square_selected);
        } else {
            agreeCheckBox.setImageResource(R.drawable.ic_server_raw_square_unselected);
        }
    }

    /**
     * Back sends the app to the home screen instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        Utils.backHome(this);
    }

    /**
     * Forwarding to the callback manager is what delivers the Facebook login result to the
     * callback registered in onCreate; without it none of its methods would run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the token-invalid flag before opening the main tab, then finishes so back does not
     * return to the welcome screen.
     */
    private void goToMainTab() {
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Entry for avatar display; with no image view, or no URL and no local path, it goes straight
     * to the gender default.
     */
    public void setAvatar(String avatarUrl, String avatarLocal, long uid, final String gender) {
        if (headImageView == null ||
                (TextUtils.isEmpty(avatarLocal) && TextUtils.isEmpty(avatarUrl))) {
            setAvatarBitmap(null, gender);
            return;
        }
        loadAvatar(avatarUrl, avatarLocal, uid, gender);
    }

    /**
     * Decides the network URL and the cache path for the avatar, shows the cached file directly if
     * it exists, and otherwise loads from the network into the image view through setAvatarBitmap.
     */
    private void loadAvatar(String avatarUrl, String avatarLocal, long uid, final String gender) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            int width = getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int height = getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            File file = new File(FileConfig.getSnsFilePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            String url = null;
            String result = null;
            // A full URL is loaded as is, and its cache name is the MD5 of the uid followed by the
            // URL, for example uid 42 hashes the text 42 followed by the URL; if hashing yields
            // nothing, the file is named 42.jpg.
            if (avatarUrl.contains("http")) {
                url = avatarUrl;
                String avatarPath = null;
                try {
                    avatarPath = new MD5Digest().md5crypt(uid + avatarUrl);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(avatarPath)) {
                    result = FileConfig.getSnsFilePath() + File.separator + uid + ".jpg";
                } else {
                    result = FileConfig.getSnsFilePath() + File.separator + avatarPath + ".jpg";
                }
            } else {
                // Any other value is parsed as file data, and the image-url helper returns the
                // sized download URL in paths[0] and the local cache path in paths[1]; unparsable
                // data leaves the avatar unchanged.
                FileData fileData = FileDataUtils.createFileData(avatarUrl);
                if (fileData == null) return;
                String[] paths = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
                if (paths != null) {
                    url = paths[0];
                    result = paths[1];
                }
            }
            // When no cache path could be derived, the saved local avatar path is tried instead.
            if (TextUtils.isEmpty(result)) {
                result = avatarLocal;
            }
            // use the cached local file when present, otherwise fall through to the loader
            do {
                if (TextUtils.isEmpty(result)) {
                    break;
                }
                File localFile = new File(result);
                if (!localFile.exists())
                    break;
                // Cancels an earlier network load so its late result cannot replace the image
                // decoded from the local file.
                if (avatarRequest != null && avatarRequest.isRunning()) {
                    avatarRequest.setCancelled(true);
                    avatarRequest = null;
                }
                try {
                    if (headImageView != null) {
                        // A bitmap that fails to decode gives the male default when Utils.isMan
                        // accepts the gender, and the female default for any other gender,
                        // including an empty one.
                        Bitmap bmp = BitmapUtils.loadFitOutBitmap(result, width, height, true);
                        if (bmp != null) {
                            headImageView.setImageBitmap(bmp);
                        } else if (!TextUtils.isEmpty(gender)) {
                            if (Utils.isMan(gender)) {
                                headImageView.setImageResource(R.drawable.ic_relative_default_m);
                            } else if ("f".equals(gender)) {
                                headImageView.setImageResource(R.drawable.ic_relative_default_f);
                            } else {
                                headImageView.setImageResource(R.drawable.ic_relative_default_f);
                            }
                        } else {
                            headImageView.setImageResource(R.drawable.ic_relative_default_f);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                return;
            } while (false);
            // Reached only when there is no usable local file; a success and a failure both go
            // through setAvatarBitmap, which also clears avatarRequest.
            BitmapRequest request = SimpleImageLoader.with(this).load(url).fitOut(width, height);
            request.into(new ITarget<Bitmap>() {
                @Override
                public void loadPlaceholder(Drawable placeholder, int requestId) {
                }

                @Override
                public void loadResult(Bitmap resource, int requestId) {
                loadBitmapResult(resource, requestId);
                }

                @Override
                public void loadError(Drawable error, int requestId) {
                    setAvatarBitmap(null, gender);
                }

                public void loadBitmapResult(Bitmap resource, int requestId) {
                    setAvatarBitmap(resource, gender);
                }
            });
            // The request is stored after into() is called, so a later local-file load can cancel
            // it while it is still running.
            avatarRequest = request;
        } else {
            setAvatarBitmap(null, gender);
        }
    }

    /**
     * Shows the loaded bitmap, or when it is null the male default if Utils.isMan accepts the
     * gender and the female default otherwise.
     */
    private void setAvatarBitmap(Bitmap bmp, String gender) {
        avatarRequest = null;
        if (bmp != null) {
            if (headImageView != null) {
                headImageView.setImageBitmap(bmp);
            }
        } else {
            if (headImageView != null) {
                if (!TextUtils.isEmpty(gender)) {
                    if (Utils.isMan(gender)) {
                        headImageView.setImageResource(R.drawable.ic_relative_default_m);
                    } else {
                        headImageView.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    headImageView.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    }

    /**
     * Asks the user to accept the policy; accepting sets isAgreed and continues the login the
     * click asked for, and cancelling does nothing and leaves the flag as it was.
     */
    private void showPolicyDialog(final int loginType) {
        BTDialogV2.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_login_policy_tip,
                R.layout.bt_custom_hdialog,
                false,
                R.string.str_verify_code_dlg_ok,
                R.string.cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        isAgreed = true;
                        updateAgreeImage();
                        if (loginType == FACEBOOK_TYPE) {
                            checkAndLogin(FACEBOOK_TYPE);
                        } else if (loginType == PHONE_TYPE) {
                            checkAndLogin(PHONE_TYPE);
                        } else if (loginType == TOP_CLICK_TYPE) {
                            if (isFacebookLogin) {
                                if (Utils.isFacebookAvilible(WelcomeLoginActivity.this)) {
                                    checkAndLogin(FACEBOOK_TYPE);
                                } else {
                                    CommonUI.showTipInfo(WelcomeLoginActivity.this, R.string.str_uninstall_facebook_remind);
                                }
                            } else {
                                checkAndLogin(VERIFY_CODE_TYPE);
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Offered when the network check fails; the positive button opens the Wi-Fi settings, and a
     * missing settings activity is caught and only logged.
     */
    private void showNetworkErrorDialog() {
        BTDialogV2.showCommonDialog(this,
                R.string.str_prompt,
                R.string.err_network_msg,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Cancelling the wait dialog marks the auth request as cancelled, so a later success in
     * handleAuthResult does not start the login.
     */
    private void showAuthWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {

            @Override
            public void onCancel() {
                hideAuthWaitDialog();
                mAuthRequest.cancelled = true;
            }
        });
        showBTWaittingDialog(getString(R.string.loadinfo), true);
    }

    private void hideAuthWaitDialog() {
        hideBTWaittingDialog();
    }

    /**
     * Login needs the network and an authorized engine; without auth the type is held in
     * pendingLoginType and a new auth starts, and a fresh request first clears the cancelled flag
     * left by an earlier one.
     */
    private void checkAndLogin(int loginType) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            showNetworkErrorDialog();
            return;
        }

        if (BTEngine.singleton().isAuth()) {
            doLoginByType(loginType);
        } else {
            pendingLoginType = loginType;
            mAuthRequest.cancelled = false;
            BTEngine.singleton().doAuth(this);
            showAuthWaitDialog();
        }
    }

    /**
     * Resets the auth request id and runs the held login type only when the message is OK and the
     * user did not cancel; in every other case it shows the error chosen by arg1.
     */
    private void handleAuthResult(final Message msg) {
        hideAuthWaitDialog();
        mAuthRequest.requestId = 0;

        if (BaseActivity.isMessageOK(msg) && !mAuthRequest.cancelled) {
            doLoginByType(pendingLoginType);
        } else {
            CommonUI.showError(this, msg.arg1);
        }
    }

    /**
     * Starts the actual login: the Facebook SDK with the public_profile permission, phone entry,
     * or a verification code for the saved phone.
     */
    public void doLoginByType(int loginType) {
        if (loginType == FACEBOOK_TYPE) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        } else if (loginType == PHONE_TYPE || (loginType == VERIFY_CODE_TYPE && offlineUserInfo == null)) {
            EnterPhoneNumberActivity.actionStart(this);
        } else if (loginType == VERIFY_CODE_TYPE) {
            // When VerifyCodeActivity reports that the same phone was used within its time window,
            // the code screen opens directly and no new code is requested.
            if (VerifyCodeActivity.isTheSamePhoneInTime(offlineUserInfo.getAreaCode(), offlineUserInfo.getPhone())) {
                VerifyCodeActivity.actionStart(this, offlineUserInfo.getAreaCode(), offlineUserInfo.getPhone());
            } else {
                // Drops a request made less than 800 ms after the previous one; a request at 1000
                // ms following one at 500 ms is skipped, and one at 1400 ms is sent.
                if (lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < 800) {
                    return;
                }
                lastSendTime = 0;
                // The returned id lets the code-send receiver match the reply, and it opens the
                // code screen only after that reply reports success.
                verifyCodeRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(offlineUserInfo.getPhone(),
                        0,
                        IIdentification.VALIDATION_PHONE_LOGIN,
                        0,
                        offlineUserInfo.getAreaCode());
                lastSendTime = System.currentTimeMillis();
            }
        }
    }
}
