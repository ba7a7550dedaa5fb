/*
 * Drives the sign-in screen, which has a Facebook button, a phone button, an agreement checkbox
 * with links and a language picker. A button tap first needs the box ticked or a confirm dialog
 * accepted. startLogin then checks the network and engine auth; if auth is needed it runs doAuth,
 * and the "/auth" reply resumes with pendingLoginType. Facebook login comes back through
 * onActivityResult into callbackManager, whose success callback fetches the Graph profile and
 * hands an SnsAccount to loginBySns. The returned id is matched against the "/user/login/sns"
 * reply, which opens the main tabs.
 */
package com.dw.babytime.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LanguageConfig;
import com.dw.babytime.engine.LanguageMgr;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.login.model.FaceBookUserInfo;
import com.dw.babytime.login.model.OfflineKeepUserInfo;
import com.dw.babytime.sp.UserSp;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.BTClickableSpan;
import com.dw.babytime.views.BTMovementMethodNoSelection;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.SnsUserDetail;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.utils.BTMessageLooper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Login-type codes passed through startLogin, showPolicyDialog and doLoginByType;
     * pendingLoginType holds one of them while auth is in progress.
     */
    public static final int FACEBOOK_TYPE = 1;
    public static final int PHONE_TYPE = 2;

    private RelativeLayout        facebookLoginLayout;
    private RelativeLayout        phoneLoginLayout;
    private ImageView             agreeCheckImage;
    private MonitorTextView       agreementTextView;
    /**
     * Starts true, so a login button tap goes straight to startLogin until the user unticks the
     * box.
     */
    private boolean               isAgreed            = true; // default agree
    /**
     * Id returned by loginBySns for the Facebook login still awaiting its reply; 0 means none. It
     * is reset to 0 when the matching reply arrives, and cancelled in onDestroy if still set.
     */
    private int                   loginRequestId      = 0;
    /**
     * Created in onCreate before the callback is registered; it must be fed every onActivityResult
     * so the Facebook SDK can deliver the login result.
     */
    private CallbackManager       callbackManager;
    /**
     * Login type to resume once doAuth reports back through onAuthResult.
     */
    private int                   pendingLoginType;
    private MonitorTextView       languageTextView;
    private RelativeLayout        languageLayout;
    private MonitorTextView       hindiLanguageView;
    private MonitorTextView       englishLanguageView;
    /**
     * Tracks the pending auth. cancelled is cleared when doAuth starts and set when the user
     * dismisses the wait dialog, so a late successful auth does not start a login.
     */
    protected LoginActivity.RequestPair mAuthRequest        = new LoginActivity.RequestPair();

    /**
     * Order matters here: a stored offline-kept user is redirected first. The callback manager is
     * then created and any existing Facebook session logged out before the callback is registered.
     * Views are set up last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Cleared when an offline-kept user is found, which also suppresses the registration
        // page-view event at the end.
        boolean isLogin = true;
        UserSp userSp = BTEngine.singleton().getSpMgr().getUserSp();
        if (userSp != null) {
            OfflineKeepUserInfo offlineKeepUserInfo = userSp.getOfflineKeepingUserData();
            if(offlineKeepUserInfo != null){
                isLogin = false;
                // The stored area code and phone may be joined in the phone field; they are
                // separated before being handed to the welcome screen.
                String[] split = splitAreaCodeAndPhone(LoginActivity.this, offlineKeepUserInfo.getAreaCode(), offlineKeepUserInfo.getPhone());
                offlineKeepUserInfo.setAreaCode(split[0]);
                offlineKeepUserInfo.setPhone(split[1]);
                WelcomeLoginActivity.actionStart(this, offlineKeepUserInfo);
                finish();
            }
        }
        callbackManager = CallbackManager.Factory.create();
        // Logging out any current token means each login starts without a previous Facebook
        // session.
        AccessToken accessCurent = AccessToken.getCurrentAccessToken();
        if (accessCurent != null) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success only yields a token; the profile is fetched separately by
                        // handleLoginResult.
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        LogEngine.singleton().logEvent("Event Auth Facebook Cancel");
                        BTLog.e("FBLogin", "cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LogEngine.singleton().logEvent("Event Auth Facebook Failed");
                        CommonUI.showTipInfo(LoginActivity.this, R.string.str_login_failed);
                        BTLog.e("FBLogin", "error " + exception.getMessage());
                        // An authorization failure while a token is still present logs that
                        // session out, so the next attempt starts without it.
                        if (exception instanceof FacebookAuthorizationException
                                && AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                    }

                    // Requests the user's own Graph profile with the new access token, then builds
                    // and sends the SNS login from the asynchronous reply.
                    public void handleLoginResult(final LoginResult loginResult) {
                        GraphRequest request =
                                GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject objects,
                                                                    GraphResponse response) {
                                                // The logged event depends only on the response
                                                // error; the next check also rejects a null body.
                                                if (response != null
                                                        && response.getError() != null) {
                                                    LogEngine.singleton().logEvent("Event Auth Facebook Failed");
                                                } else {
                                                    LogEngine.singleton().logEvent("Event Auth Facebook Success");
                                                }
                                                // A missing body or a Graph error ends here with a
                                                // failure tip, and nothing is sent to the server.
                                                if (objects == null || (response != null &&
                                                        response.getError() != null)) {
                                                    CommonUI.showTipInfo(LoginActivity.this,
                                                            R.string.str_login_failed);
                                                    return;
                                                }
                                                // optString returns an empty string for absent
                                                // fields, so these values are never null.
                                                String id = objects.optString("id");
                                                String name = objects.optString("name");
                                                String email = objects.optString("email");
                                                String firstName = objects
                                                        .optString("first_name");
                                                String lastName = objects.optString("last_name");
                                                String picture = null;
                                                // picture is a nested object: optString gives its
                                                // JSON text, which is reparsed, then its data, then
                                                // url. If any level is missing, the empty text fails
                                                // to parse, the JSONException is caught and picture
                                                // stays null, so no avatar is set below.
                                                try {
                                                    String pictureObjectString = objects
                                                            .optString("picture");
                                                    JSONObject pictureObject = new JSONObject(
                                                            pictureObjectString);
                                                    String data = pictureObject.optString("data");
                                                    JSONObject urlObject = new JSONObject(data);
                                                    picture = urlObject.optString("url");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                FaceBookUserInfo info = new FaceBookUserInfo();
                                                info.setId(id);
                                                info.setName(name);
                                                info.setFirst_name(firstName);
                                                info.setLast_name(lastName);
                                                info.setEmail(email);
                                                info.setPicture(picture);
                                                SnsUserDetail userDetail = new SnsUserDetail();
                                                // The whole profile is kept as JSON, while unionID,
                                                // nickname and avatar are set only when non-empty.
                                                userDetail.setJsonData(GsonUtil.createGson().toJson(info));
                                                if(!TextUtils.isEmpty(info.getId())) {
                                                userDetail.setUnionID(info.getId());
                                                }
                                                if(!TextUtils.isEmpty(info.getName())) {
                                                    userDetail.setNickName(info.getName());
                                                }
                                                if(!TextUtils.isEmpty(info.getPicture())) {
                                                    userDetail.setAvatarUrl(info.getPicture());
                                                }
                                                // Gender is always sent as 0, and the same code 10
                                                // is used for both the detail type and the account
                                                // snsType below.
                                                userDetail.setGender(0);
                                                userDetail.setType(10);
                                                SnsAccount snsAccount = new SnsAccount();
                                                // Token, expiry and user id come from the SDK access
                                                // token, not from the Graph reply.
                                                snsAccount.setSnsToken(loginResult.getAccessToken()
                                                        .getToken());
                                                snsAccount.setExpireDate(loginResult
                                                        .getAccessToken().getExpires());
                                                snsAccount
                                                        .setSnsType(10);
                                                snsAccount.setSnsUid(loginResult.getAccessToken
                                                        ().getUserId());
                                                snsAccount.setUserDetail(userDetail);
                                                // The login result does not come back here; it
                                                // arrives at the /user/login/sns receiver, which
                                                // matches it by this id.
                                                loginRequestId = BTEngine.singleton()
                                                        .getUserMgr().loginBySns(snsAccount, true);
                                            }
                                        });

                        // Fields asked of the Graph API; picture is requested at 720 by 720, which
                        // yields the nested picture.data.url read above.
                        Bundle parameters = new Bundle();
                        parameters.putString(
                                "fields",
                                "id,name,email,age_range,first_name,last_name,link,gender,picture.width(720).height(720)");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }
                });
        setupViews();
        // Only the normal login path logs the page view.
        if (isLogin) {
            LogEngine.singleton().logEvent("Page_Auth_Regist_PV");
        }

    }

    /**
     * Starts this screen from any context; no extras are needed.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void setupViews() {


        facebookLoginLayout = (RelativeLayout) findViewById(R.id.rl_login_fb);
        phoneLoginLayout = (RelativeLayout) findViewById(R.id.rl_login_phone);
        agreeCheckImage = (ImageView) findViewById(R.id.iv_login_is_agree);
        agreementTextView = (MonitorTextView) findViewById(R.id.tv_login_agreement_policy);
        if (Utils.isFacebookAvilible(this)) {
            facebookLoginLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLoginLayout.setVisibility(View.GONE);
        }

        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the box unticked, a confirm dialog is shown instead; accepting it ticks the
                // box and continues with the same login type.
                if (isAgreed) {
                    startLogin(FACEBOOK_TYPE);
                } else {
                    showPolicyDialog(FACEBOOK_TYPE);
                }
                // The UV event is logged only while the static flag is set, and the first tap here
                // clears it.
                if (MyApplication.isFBLoginNeedFlurry) {
                    MyApplication.isFBLoginNeedFlurry = false;
                    LogEngine.singleton().logEvent("Event Login Facebook UV");
                }
            }
        });
        phoneLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgreed) {
                    startLogin(PHONE_TYPE);
                } else {
                    showPolicyDialog(PHONE_TYPE);
                }
                // Same one-shot pattern as the Facebook button, with its own flag.
                if (MyApplication.isPhoneLoginNeedFlurry) {
                    MyApplication.isPhoneLoginNeedFlurry = false;
                    LogEngine.singleton().logEvent("Event Login Phone UV");
                }
            }
        });

        agreeCheckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling changes only the flag and the icon; the flag is read when a login
                // button is tapped.
                isAgreed = !isAgreed;
                updateAgreeImage();
            }
        });
        // The agreement text is built once, and the icon is synced to the initial isAgreed value.
        setupAgreementText();
        updateAgreeImage();
        languageTextView = (MonitorTextView) findViewById(R.id.tv_login_language);
        languageLayout = (RelativeLayout) findViewById(R.id.rl_login_language);
        englishLanguageView = (MonitorTextView) findViewById(R.id.tv_login_language_en);
        hindiLanguageView = (MonitorTextView) findViewById(R.id.tv_login_language_hi_in);
        // Marks the current language in the label and the picker before the listeners are
        // attached.
        showHindiLanguage();
        languageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label toggles the picker; the arrow icon points down when the picker is
                // closed and up when it is open.
                if (languageLayout.getVisibility() == View.VISIBLE) {
                    BTViewUtils.setViewGone(languageLayout);
                    setLanguageArrowDrawable(R.drawable.ic_login_language_select_bottom);
                } else {
                    BTViewUtils.setViewVisible(languageLayout);
                    setLanguageArrowDrawable(R.drawable.ic_login_language_select_top);
                }
            }
        });
        // Both choices are wrapped by createInternalClickListener and pass a language key to
        // applyLanguage, which recreates the screen.
        englishLanguageView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyLanguage("lang_en");
            }
        }));
        hindiLanguageView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyLanguage("lang_hi_rIN");

            }
        }));
    }

    /**
     * Picks the selected entry from LanguageConfig.mCurrentLang: lang_hi_rIN selects the Hindi
     * entry, lang_auto follows languageMgr.isSystemHiRIN, and any other value falls back to
     * English.
     */
    private void showHindiLanguage() {
        LanguageMgr languageMgr = BTEngine.singleton().getLanguageMgr();
        switch (LanguageConfig.mCurrentLang) {
            case "lang_hi_rIN":
                showHindiLanguageSelected();
                break;
            case "lang_auto":
                if (languageMgr.isSystemHiRIN()) {
                    showHindiLanguageSelected();
                } else {
                    showEnglishLanguage();
                }
                break;
            default:
                showEnglishLanguage();
                break;
        }
    }

    /**
     * Sets the label and puts the selected icon on the right of the English entry, clearing it
     * from the other entry so only one carries it.
     */
    private void showEnglishLanguage() {
        languageTextView.setText(R.string.str_setting_language_en);
        Drawable drawableHe = getResources().getDrawable(
                R.drawable.ic_login_language_selected);
        englishLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, drawableHe, null);
        hindiLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null);
    }

    /**
     * Mirror of showEnglishLanguage for the Hindi entry.
     */
    private void showHindiLanguageSelected() {
        languageTextView.setText(R.string.str_setting_language_hi_rIN);
        Drawable drawableEn = getResources().getDrawable(
                R.drawable.ic_login_language_selected);
        englishLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, null);
        hindiLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, drawableEn, null);
    }

    /**
     * Replaces the label's right-hand drawable; the left, top and bottom slots are left empty.
     */
    private void setLanguageArrowDrawable(int src) {
        Drawable drawableLeft = getResources().getDrawable(
                src);
        languageTextView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, drawableLeft, null);
    }

    /**
     * Applies the chosen language: it saves it, closes the picker, then
     * relaunches this screen with the same intent and no animation so resources reload.
     */
    private void applyLanguage(String language) {
        BTEngine.singleton().getLanguageMgr().initLanguage(this, language);
        BTViewUtils.setViewGone(languageLayout);
        setLanguageArrowDrawable(R.drawable.ic_login_language_select_bottom);
        startActivity(getIntent());
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Asks the user to accept the terms. OK ticks the box and starts the login of loginType;
     * cancel does nothing and the box stays unticked.
     */
    private void showPolicyDialog(final int loginType) {

        BTDialogV2.showCommonDialog(this, R.string.str_prompt,
                R.string.str_login_policy_tip, R.layout.bt_custom_hdialog, false,
                R.string.str_verify_code_dlg_ok, R.string.cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        isAgreed = true;
                        updateAgreeImage();
                        startLogin(loginType);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });

    }

    /**
     * Builds the agreement line as the policy1 text, the agreement link, the policy2 text and the
     * privacy link. A trailing policy3 text is added only when the Hindi locale is active.
     */
    private void setupAgreementText() {
        if (agreementTextView == null) {
            return;
        }
        final int linkColor = getResources().getColor(R.color.login_url_text_blue);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.str_login_agree_agreement_policy1));
        SpannableString stringAgreement = new SpannableString(getString(R.string.str_login_agree_agreement));
        BTClickableSpan agreementClick = createLinkSpan(linkColor, "https://static.example/h5/agreement.html");
        BTClickableSpan policyClick = createLinkSpan(linkColor, "https://static.example/h5/privacy.html");
        // Spans are set on the standalone strings before appending, so their offsets start at 0
        // and cover the whole link text; SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading onto
        // text appended next to them.
        stringAgreement.setSpan(agreementClick, 0, stringAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(stringAgreement);
        spannableStringBuilder.append(LoginActivity.this.getString(R.string.str_login_agree_agreement_policy2));
        SpannableString stringPolicy = new SpannableString(getString(R.string.str_login_privacy_policy));
        stringPolicy.setSpan(policyClick, 0, stringPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(stringPolicy);
        if (BTEngine.singleton().getLanguageMgr().isHiRIN()) {
            spannableStringBuilder.append(LoginActivity.this.getString(R.string.str_login_agree_agreement_policy3));
        }

        // A movement method is installed so touches on the text reach the link spans.
        BTMovementMethodNoSelection btMovementMethodNoSelection = BTMovementMethodNoSelection.getInstance();
        agreementTextView.setMovementMethod(btMovementMethodNoSelection);
        agreementTextView.setBTText(spannableStringBuilder);
    }

    /**
     * Each link opens the Help web-view screen with its URL in the webview_url extra; an empty URL
     * makes the click do nothing.
     */
    private BTClickableSpan createLinkSpan(int blue, final String url) {
        return new BTClickableSpan(blue, new BTClickableSpan.OnBTClickListener() {
            @Override
            public void onClick() {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(LoginActivity.this, Help.class);
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        });
    }

    /**
     * Call after every change to isAgreed so the selected or unselected square matches the flag.
     */
    private void updateAgreeImage() {
        if (isAgreed) {
            agreeCheckImage.setImageResource(R.drawable.ic_server_raw_square_selected);
        } else {
            agreeCheckImage.setImageResource(R.drawable.ic_server_raw_square_unselected);
        }
    }

    /**
     * Back is handled by Utils.backHome rather than by the default behaviour, which would finish
     * this activity.
     */
    @Override
    public void onBackPressed() {
        Utils.backHome(this);
    }

    /**
     * Every result is forwarded to the Facebook callback manager; this is how the login started in
     * doLoginByType reaches the registered callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/login/sns", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies without the current id are ignored. For example, a reply with id 7 while
                // loginRequestId is 9 returns early, and so does any reply after the id was reset
                // to 0.
                int rId = msg.getData().getInt("requestId", 0);
                if (rId == 0 || rId != loginRequestId) {
                    return;
                }
                // Cleared first so onDestroy no longer tries to cancel a request that has
                // finished.
                loginRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    LoginRes res = (LoginRes) msg.obj;
                    // isNewUser is a Boolean that may be null; only true records the registration
                    // time and logs the register event.
                    if (res != null && res.isNewUser() != null && res.isNewUser()) {
                        BTEngine.singleton().getSpMgr().getCommonSp().setLastRegTime(System.currentTimeMillis());
                        LogEngine.singleton().logEvent("Event Regist Facebook Success");
                    }
                    // The main tabs open only when the engine reports a logged-in state after the
                    // reply.
                    if (BTEngine.singleton().isLogin()) {
                        goToMainTab();
                        LogEngine.singleton().logEvent("Event Login Facebook Success");
                    }
                } else {
                    // On failure, the error for the code in msg.arg1 is shown.
                    CommonUI.showError(LoginActivity.this, msg.arg1);
                }
            }
        });
        // The auth reply closes the wait dialog and hands off to onAuthResult, which resumes
        // pendingLoginType.
        registerMessageReceiver("/auth", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                onAuthResult(msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-zero id means the SNS login reply has not arrived yet, so that request is
        // cancelled through the user manager.
        if (loginRequestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(loginRequestId);
        }
    }

    /**
     * Clears the config's token-invalid flag before opening the main tabs and closing this screen.
     */
    private void goToMainTab() {
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns {areaCode, phone}, and a non-empty area code is returned as is. Otherwise the phone
     * is split on the str_area_code_phone_divide string, used as a regex, and the parts replace
     * the pair only if there are exactly two. With a divider of "-", "91-98765" gives
     * {"91","98765"}. "91-" splits into one part, so it comes back unchanged.
     */
    private String[] splitAreaCodeAndPhone(@NonNull Context context,@Nullable String areaCode, @NonNull String phone) {
        String[] result = new String[]{areaCode, phone};
        if (!TextUtils.isEmpty(areaCode)) {
            return result;
        }
        String divideRegex = context.getString(R.string.str_area_code_phone_divide);
        // No split when the phone is empty, lacks the divider, or starts with it, which would give
        // an empty area code.
        if (TextUtils.isEmpty(phone) || !phone.contains(divideRegex) || phone.startsWith(divideRegex)) {
            return result;
        }
        String[] split = phone.split(divideRegex);
        // Only a split into exactly two parts is used; "1-2-3" yields three and returns the input.
        return split == null || split.length != 2 ? result : split;
    }

    /**
     * State held by mAuthRequest. requestId is reset to 0 when the auth reply arrives, and
     * cancelled is set when the wait dialog is cancelled.
     */
    public static class RequestPair {
        public int requestId = 0;
        public boolean cancelled = false;

        RequestPair() {
        }
    }

    /**
     * Checks the network first and offers the Wi-Fi settings dialog when offline. If the engine is
     * already authorised, the login runs now. Otherwise the type is stored, the cancel flag
     * cleared and doAuth started behind a wait dialog, and the "/auth" reply resumes it.
     */
    private void startLogin(int loginType) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            showNetworkErrorDialog();
            return;
        }
        if (BTEngine.singleton().isAuth()) {
            doLoginByType(loginType);
        } else {
            this.pendingLoginType = loginType;
            this.mAuthRequest.cancelled = false;
            BTEngine.singleton().doAuth(this);
            showAuthWaitDialog();
        }
    }

    /**
     * Runs from the /auth receiver. Success resumes pendingLoginType only if the wait was not
     * cancelled. A failed or cancelled auth calls CommonUI.showError with msg.arg1.
     */
    private void onAuthResult(Message msg) {
        this.hideAuthWaitDialog();
        this.mAuthRequest.requestId = 0;
        if (this.isMessageOK(msg) && !this.mAuthRequest.cancelled) {
            this.doLoginByType(this.pendingLoginType);
        } else {
            CommonUI.showError(this, msg.arg1);
        }

    }

    /**
     * Facebook starts the SDK login with the public_profile read permission, and its result
     * returns through onActivityResult. Phone opens EnterPhoneNumberActivity. Any other value does
     * nothing.
     */
    public void doLoginByType(int type) {
        if (type == FACEBOOK_TYPE) {
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
            LogEngine.singleton().logEvent("Click Regist Facebook Btn");
        } else if (type == PHONE_TYPE) {
            EnterPhoneNumberActivity.actionStart(this);
            LogEngine.singleton().logEvent("Click Regist Phone Btn");
        }
    }

    /**
     * OK tries to open the Wi-Fi settings screen; if no activity handles it, the exception is
     * caught and only printed.
     */
    private void showNetworkErrorDialog() {
        BTDialogV2.showCommonDialog(this, R.string.str_prompt,
                R.string.err_network_msg, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {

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
     * Cancelling the dialog hides it and sets mAuthRequest.cancelled, so a later successful auth
     * does not go on to the login.
     */
    private void showAuthWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                LoginActivity.this.hideAuthWaitDialog();
                LoginActivity.this.mAuthRequest.cancelled = true;
            }
        });
        this.showBTWaittingDialog(getString(R.string.loadinfo), true);
    }

    private void hideAuthWaitDialog() {
        this.hideBTWaittingDialog();
    }
}
