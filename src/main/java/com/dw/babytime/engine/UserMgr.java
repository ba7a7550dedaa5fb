/*
 * Manages the signed-in account: it keeps the current UserData in the user preference store
 * reached through BTEngine's SpMgr, and wraps the account endpoints as HTTPS calls on the
 * mRPCClient inherited from BaseMgr. These cover login, registration, social binding, phone and
 * email identification, profile, password, logout and account cancellation. Each server method
 * builds URL parameters or a body object, encodes sensitive values with PwdMaker, and passes a
 * CloudCommand.OnResponseListener to runPostHttps or runGetHttps. Local state changes happen in
 * afterResponse, which usually saves the returned UserData with setUser and clears the logout
 * flag, and also writes extra flags into the Bundle it is given. init must run first, since
 * logout, uploadHead and avatar caching read resources through the stored Context.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.dao.UserDao;
import com.dw.babytime.sp.ActivitySp;
import com.dw.babytime.upload.FileUploadRunnable;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BtimeSwitcher;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.PwdMaker;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.cancellation.CancelationInfo;
import com.dw.btime.dto.cancellation.NotificationInfoRes;
import com.dw.btime.dto.cancellation.VerificationInfoRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentUserDataRes;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.dw.btime.dto.identification.IdentificationPhoneValidationRes;
import com.dw.btime.dto.user.LoginParam;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.PasswordParam;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.dto.user.UserDataRes;
import com.dw.btime.dto.user.UserProfileRes;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class UserMgr extends BaseMgr {
    /**
     * Set by init and read by logout, uploadHead and cacheAvatar for resources and bitmap copying,
     * so those methods need init to have run first.
     */
    private Context context;

    /**
     * Package-private, so only code in this package can create the manager; the name string is
     * handed to BaseMgr.
     */
    UserMgr() {
        super("RPC-UserMgr");
    }

    @Override
    public void init(Context context) {
        // The base class is initialised before the context is stored; no server method here reads
        // the context until a response or worker thread needs it.
        super.init(context);
        this.context = context;
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /* ************************************************* Local data process ***************************************************************************** */
    public UserData getUserData() {
        // Same result as getUser and getMyUserData: all three read the single user record held in
        // the user preference store.
        return getUser();
    }

    public UserData getUser() {
        // Returns whatever the preference store holds, which is null after logout because logout
        // saves null through setUser.
        return BTEngine.singleton().getSpMgr().getUserSp().getUser();
    }

    public void setUser(UserData userData) {
        // Passing null removes the cached user, which is how logout ends the session locally.
        BTEngine.singleton().getSpMgr().getUserSp().setUser(userData);
    }

    public long getUID() {
        // Defaults to 0, so callers get 0 both when no user is stored and when the stored user has
        // no UID; for example, right after logout getUser is null and the method returns 0.
        long uID = 0;
        UserData userData = getUser();
        if (userData != null && userData.getUID() != null) {
            Long uid = userData.getUID();
            uID = uid == null ? 0 : uid;
        }
        return uID;
    }

    public String getTrackInfo() {
        // Goes through the engine's UserMgr, which resolves to getMyUserData and so to the same
        // preference-stored user; null when nobody is stored.
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        return userData != null ? userData.getTrackinfo() : null;
    }

    /* ************************************************* Local data process ***************************************************************************** */

    /* ************************************************* Server interface ******************************************************************************* */
    /*
     * @param  account login account
     * @param  pwd   login pwd
     * */
    public int login(String account, String pwd, final String areaCode, final SnsAccount snsAccount, final boolean replaceExisted) {
        // On success, stores the returned user with its password field overwritten, clears the
        // logout flag and drops any offline-kept snapshot that logout may have saved.
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                // A non-zero result or a missing body leaves the stored user untouched; only the
                // Bundle flag below is still set.
                if (result == 0 && response != null) {
                    LoginRes loginRes = (LoginRes) response;
                    if (loginRes != null) {
                        BTEngine.singleton().getConfig();
                        UserData userData = loginRes.getUserData();
                        if (userData != null) {
                            // The password field is replaced by a fixed non-empty string before
                            // saving, so the stored user never holds the value sent by the server;
                            // hasPwd, continueBinding, emailBinding and requestCancellationRevoke
                            // write the same string.
                            userData.setPwd("12345");
                        }
                        setUser(userData);
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                        BTEngine.singleton().getSpMgr().getUserSp().clearOfflineKeepingUserData();
                    }
                }
                // Runs whatever the result, so the handler of a failed login through a social
                // account can still see that the attempt came with a social account to bind.
                if(snsAccount != null){
                    data.putBoolean("from_sns_bind", true);
                }
            }


            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };

        // Stays null for a plain account login, so no URL parameters are sent; only a
        // social-account login adds the encoded snsUid, the type and the replaceExisted choice.
        HashMap<String, Object> urlParam = null;
        if(snsAccount != null){
            urlParam = new HashMap<>();
            urlParam.put("snsUid", PwdMaker.encode(snsAccount.getSnsUid()));
            urlParam.put("snsType", snsAccount.getSnsType());
            urlParam.put("replaceExisted", replaceExisted);
        }

        String url = "/user/login";
        LoginParam param = new LoginParam();
        // Account and password are both encoded with PwdMaker before sending; account type 0 is
        // sent for every call of this method.
        param.setAccount(PwdMaker.encode(account));
        param.setPwd(PwdMaker.encode(pwd));
        param.setAccountType(0);
        // The area code is optional and only sent when non-empty, so an empty string behaves the
        // same as null.
        if (!TextUtils.isEmpty(areaCode)) {
            param.setAreaCode(areaCode);
        }
        // Returns the request index from runPostHttps.
        int idx = mRPCClient.runPostHttps(url, urlParam, param, LoginRes.class, responseListener);
        return idx;
    }

    public int logout(final boolean clearFarm) {
        // Shorthand that keeps the offline snapshot, so a plain logout lets the next launch still
        // show the previous user's data.
        return logout(clearFarm, false);
    }

    /**
     * @param skipOfflineSave 是否跳过离线数据保存
     */
    public int logout(final boolean clearFarm, final boolean skipOfflineSave) {
        // The handler never checks the result, so every local session state below is cleared even
        // if the server call fails.
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                BTEngine.singleton().getConfig();
                UserData user = getUser();
                // The offline snapshot is built before setUser(null) below, because it reads the
                // current user; moving it after the reset would save nothing.
                if (user != null && !skipOfflineSave) {
                    // The nano-time string only gives the FileItem a unique key for this one load.
                    FileItem fileItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));//加载头像
                    String md5Avatar = user.getAvatar();
                    // An avatar containing "http" is a remote URL and is loaded by URL; any other
                    // non-null value is treated as serialized file data and passed through
                    // gsonData.
                    if (md5Avatar != null && md5Avatar.contains("http")) {
                        fileItem.url = md5Avatar;
                    } else {
                        fileItem.gsonData = md5Avatar;
                    }
                    int w = context.getResources().getDimensionPixelOffset(R.dimen.welcome_head_img_width);
                    int h = context.getResources().getDimensionPixelOffset(R.dimen.welcome_head_img_height);
                    fileItem.displayWidth = w;
                    fileItem.displayHeight = h;
                    fileItem.fitType = 2;
                    fileItem.isAvatar = true;
                    fileItem.isSquare = true;
                    // The image loader resolves the item so that cachedFile points at a local
                    // copy, which is then stored together with the user as offline-kept data.
                    ImageLoaderUtil.dealWithFileItem(fileItem);
                    getAvatarFilePath(context, md5Avatar, user.getUID());
                    BTEngine.singleton().getSpMgr().getUserSp().setOfflineKeepingUserData(user, fileItem.cachedFile);
                }
                // From here on only teardown runs: the user, membership info, both tokens, the
                // database and many cached settings are cleared so the next account starts clean.
                setUser(null);
                // The Facebook SDK session is logged out only when a current access token exists,
                // so a user who never signed in that way is unaffected.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                BTEngine.singleton().getSpMgr().getUserSp().setUserMemberShipInfoDTo(null);
                BTEngine.singleton().getSpMgr().getLauncherSp().setTokenNew(null);
                BTEngine.singleton().getSpMgr().getLauncherSp().removeOldToken();
                // Sets the logout flag that isLogin checks, so isLogin returns false even before
                // the stored user is read again.
                BTEngine.singleton().getSpMgr().getUserSp().setLogout(true);
                // Deletes every local database; data must be fetched again after the next login.
                BTEngine.singleton().deleteAllDB();
                BTEngine.singleton().getSpMgr().getSettingSp().setUserRemindConfig(null);
                BTEngine.singleton().getSpMgr().getSettingSp().setModuleSwitch("");
                BTEngine.singleton().getSpMgr().getSettingSp().setModuleFlag("");
                // Farm data, its database and the relationship list are kept unless the caller
                // asks to clear them.
                if (clearFarm) {
                    FarmMgr.getInstance().setFarmDataList(null);
                    FarmMgr.getInstance().clearFarmDb();
                    BTEngine.singleton().getSpMgr().getSettingSp().setRelationshipList(null);
                }
                // The push token and its sync time are reset so the next session registers a token
                // again instead of reusing this user's.
                BTEngine.singleton().getSpMgr().getCommonSp().setFCMToken("");
                BTEngine.singleton().getSpMgr().getCommonSp().setLastSyncFCMTokenTime(0);
                BTEngine.singleton().getSpMgr().getCommonSp().setRepeatedBabysNeed2Merge(null);
                BTEngine.singleton().getSpMgr().getCommonSp().setRepeatedBabysNot2Merge(null);
                BTEngine.singleton().getSpMgr().getSettingSp().setSerAppInfo("");
                BTEngine.singleton().getSpMgr().getSettingSp().setUserConfigGetTime(0);
                // The baby update time is set to -1 locally but to 0 on the cloud side; both
                // values force the next comparison to see the data as out of date.
                BTEngine.singleton().getSpMgr().getCommonSp().setBabyUpdateLocalTime(-1);
                BTEngine.singleton().getTempMgr().setBabyUpdateCloudTime(0);
                BTEngine.singleton().getSpMgr().getCommonSp().setNeedRefreshConfig(true);
                BTEngine.singleton().getSpMgr().getSettingSp().clearUpdateGrowthTime();
                BTEngine.singleton().getSpMgr().getSettingSp().clearUpdatePgntWeightTime();
                BTEngine.singleton().getSpMgr().getCommonSp().setLastCheckAvatarTime(0);
                ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
                activitySp.setShowDragIndicatorFlag(true);
                activitySp.setShowClipVideoIndicatorFlag(true);
                BTEngine.singleton().getSpMgr().getSettingSp();
                BTEngine.singleton().resetAuthDone();
                BTEngine.singleton().getSpMgr().getSettingSp().removeUpdateVersionItem();
                BTEngine.singleton().getIdeaMgr().clearAll();
                BTEngine.singleton().getQuoraMgr().clearAll();
                // Shuts down the shared executor as the last heavy step, after all stores above
                // have been written.
                BTExecutorService.shutDown();
                // Resets the static timestamp kept by BtimeSwitcher to 0.
                BtimeSwitcher.preTime = 0L;
            }


            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };
        String url = "/user/logout";
        // Sends no parameters and no body; the session to end is not named in this request.
        return mRPCClient.runPostHttps(url, null, null, CommonRes.class, responseListener);
    }

    public boolean isLogin() {
        // A stored user counts as logged in only if it has a UID, the logout flag is not set, and
        // its status is not 3; for example a user with UID 7 and status 3 returns false.
        boolean cancelling = false;
        UserData userData = getUser();
        //挽留期时属于登出状体
        if (userData != null && userData.getStatus() != null) {
            cancelling = userData.getStatus() == 3;
        }
        return userData != null && userData.getUID() != null && !BTEngine.singleton().getSpMgr().getUserSp().isLogout() && !cancelling;
    }

    /**
     * 挽留期
     */
    public boolean isCancellationing() {
        // Uses the same status-3 test as isLogin but ignores the UID and logout flag, so a stored
        // cancelling user returns true even though isLogin returns false for them.
        boolean cancelling = false;
        UserData userData = getUser();
        //挽留期时属于登出状体
        if (userData != null && userData.getStatus() != null) {
            cancelling = userData.getStatus() == 3;
        }
        return cancelling;
    }

    public boolean isCurrentUser(Long uid) {
        UserData userData = getUser();
        // Any null, whether the argument, the stored user or its UID, gives false; otherwise the
        // Long values are compared with equals, not by reference.
        return (uid == null || userData == null || userData.getUID() == null ? false : userData.getUID().equals(uid));
    }

    public int updateProFile(final UserData profile, final boolean isFromValidate, final int updateType) {
        final String pwd;
        // The plain password is kept in a final local so the response handler can tell whether one
        // was sent, after the profile itself has been overwritten with the encoded form.
        pwd = profile.getPwd();
        try {
            // Encoding happens in place on the caller's profile object, so the same object must
            // not be passed again or its password would be encoded twice.
            profile.setPwd(PwdMaker.encode(pwd));
        } catch (Exception e) {
            // Both an exception and an out-of-memory error during encoding return -1 without
            // sending any request.
            return -1;
        } catch (OutOfMemoryError e) {
            return -1;
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                if (result == 0) {
                    UserData user = getUser();
                    if (user != null) {
                        // String fields are copied only when non-empty and boxed fields only when
                        // non-null, so an update cannot clear them to empty.
                        if (!TextUtils.isEmpty(profile.getAreaCode())) {
                            user.setAreaCode(profile.getAreaCode());
                        }
                        if (profile.getGeoEnabled() != null) {
                            user.setGeoEnabled(profile.getGeoEnabled());
                        }
                        if (profile.getAccountType() != null) {
                            user.setAccountType(profile.getAccountType());
                        }
                        if (profile.getActiNum() != null) {
                            user.setActiNum(profile.getActiNum());
                        }
                        if (!TextUtils.isEmpty(profile.getAvatar())) {
                            user.setAvatar(profile.getAvatar());
                        }
                        if (profile.getBabyBirthday() != null) {
                            user.setBabyBirthday(profile.getBabyBirthday());
                        }
                        if (profile.getBirthday() != null) {
                            user.setBirthday(profile.getBirthday());
                        }
                        if (!TextUtils.isEmpty(profile.getCity())) {
                            user.setCity(profile.getCity());
                        }
                        // The description is the one field copied without an emptiness check, and
                        // only when updateType is 5, so that update type can clear it.
                        if (updateType == 5) {
                            user.setDes(profile.getDes());
                        }
                        if (!TextUtils.isEmpty(profile.getEmail())) {
                            user.setEmail(profile.getEmail());
                        }
                        if (!TextUtils.isEmpty(profile.getGender())) {
                            user.setGender(profile.getGender());
                        }
                        if (profile.getLastLogin() != null) {
                            user.setLastLogin(profile.getLastLogin());
                        }
                        if (!TextUtils.isEmpty(profile.getLocation())) {
                            user.setLocation(profile.getLocation());
                        }
                        if (profile.getMaxSpace() != null) {
                            user.setMaxSpace(profile.getMaxSpace());
                        }
                        if (profile.getMsgNum() != null) {
                            user.setMsgNum(profile.getMsgNum());
                        }
                        if (!TextUtils.isEmpty(profile.getName())) {
                            user.setName(profile.getName());
                        }
                        if (!TextUtils.isEmpty(profile.getPhone())) {
                            user.setPhone(profile.getPhone());
                        }
                        if (!TextUtils.isEmpty(profile.getProvince())) {
                            user.setProvince(profile.getProvince());
                        }
                        if (profile.getRegAppid() != null) {
                            user.setRegAppid(profile.getRegAppid());
                        }
                        if (profile.getRegDeviceid() != null) {
                            user.setRegDeviceid(profile.getRegDeviceid());
                        }
                        if (profile.getRegTime() != null) {
                            user.setRegTime(profile.getRegTime());
                        }
                        if (!TextUtils.isEmpty(profile.getScreenName())) {
                            user.setScreenName(profile.getScreenName());
                        }
                        if (profile.getStatus() != null) {
                            user.setStatus(profile.getStatus());
                        }
                        if (profile.getUsedSpace() != null) {
                            user.setUsedSpace(profile.getUsedSpace());
                        }
                        // When a password was part of the update, the cached user receives the
                        // same fixed string used after login instead of the encoded value.
                        if(pwd != null){
                            user.setPwd("12345");
                        }
                    }
                    if (user != null) {
                        setUser(user);
                    }
                    // The logout flag is cleared on every successful update, even when no user was
                    // cached.
                    BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                }
                // The Bundle flags and both messages are sent for failures too, so listeners must
                // read the result themselves; arg1 carries the updateType.
                data.putBoolean("isFromValidate", isFromValidate);
                data.putInt("user_update_type", updateType);
                Message msg = Message.obtain();
                msg.arg1 = updateType;
                // One Message object is posted to two channels, im_own_user_update and
                // key_update_own_info.
                BTEngine.singleton().getMessageLooper().sendMessage("im_own_user_update", msg);
                BTEngine.singleton().getMessageLooper().sendMessage("key_update_own_info", msg);
            }


            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };

        String url = "/user/profile/update";
        // The encoded profile is the request body; the returned id identifies this request.
        return mRPCClient.runPostHttps(url, null, profile, CommonRes.class, responseListener);
    }

    public int resetPwd(String phone, String mail, String areaCode) {
        String url = "/user/pwd/reset";
        // Only non-empty values are added, so a caller can reset by email, by phone, or send both;
        // phone and email are encoded, the area code is sent as is.
        HashMap<String, Object> urlParam = new HashMap<String, Object>();

        if (!TextUtils.isEmpty(mail)) {
            urlParam.put("email", PwdMaker.encode(mail));
        }
        if (!TextUtils.isEmpty(phone)) {
            urlParam.put("phone", PwdMaker.encode(phone));
        }
        if (!TextUtils.isEmpty(areaCode)) {
            urlParam.put("areaCode", areaCode);
        }
        // Both callbacks are empty: a reset request changes nothing locally.
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int responseCode, Object response, Bundle data) {
            }


            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };
        return mRPCClient.runPostHttps(url, urlParam, null, CommonRes.class, responseListener);

    }

    public int register(UserData userData, boolean afterTrial, boolean autoLogin, String validationCode, boolean encodeValid, String openId, int snsType, String avatarPath, boolean checkProfileImage) {
        String url = "/user/reg";
        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        // afterTrial and autoLogin go in the URL params as booleans for every call, as does the
        // openID value even when null.
        urlParam.put("afterTrial", afterTrial);
        urlParam.put("autoLogin", autoLogin);
        // simple is the inverse of encodeValid: 0 when the validation code is encoded, 1 when it
        // is sent plainly, matching the branch below.
        urlParam.put("simple", encodeValid ? 0 : 1);
        if (!TextUtils.isEmpty(validationCode)) {
            if (encodeValid) {
                urlParam.put("validationCode", PwdMaker.encode(validationCode));
            } else {
                urlParam.put("validationCode", validationCode);
            }
        }
        urlParam.put("openID", openId);
        urlParam.put("snsType", snsType);
        urlParam.put("checkCode", checkProfileImage);

        // Encodes the password inside the caller's UserData before it is used as the request body;
        // reusing that object for another call would encode it again.
        userData.setPwd(PwdMaker.encode(userData.getPwd()));
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object response) {
                // After a successful registration the chosen local avatar is uploaded in the
                // background; an empty path skips the upload.
                if (result == 0) {

                    if (!TextUtils.isEmpty(avatarPath)) {
                        Utils.uploadAvatarAsyn(avatarPath);
                    }
                }
            }


            @Override
            public void afterResponse(int requestId, int responseCode, Object response, Bundle data) {
                // Saves the returned user as the current one, clears the logout flag, records
                // login type 0 and drops any offline snapshot, the same way the other login paths
                // do.
                if (responseCode == 0) {
                    LoginRes loginRes = (LoginRes) response;
                    if (loginRes != null) {
                        BTEngine.singleton().getConfig();
                        setUser(loginRes.getUserData());
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                        BTEngine.singleton().getSpMgr().getUserSp().setLoginType(0);
                        BTEngine.singleton().getSpMgr().getUserSp().clearOfflineKeepingUserData();
                    }
                }
            }
        };
        int linknum = mRPCClient.runPostHttps(url, urlParam, userData, LoginRes.class, responseListener);
        return linknum;
    }


    /**
     * @param autoRegister if true, when account not register, server will auto register user and then login
     */
    public int loginBySns(final SnsAccount snsAccount, boolean autoRegister) {
        String url = "/user/login/sns";

        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        // Sent as a URL flag; the body is the SnsAccount itself.
        urlParam.put("autoRegister", autoRegister);

        // The plain id and type are read before the id is encoded in place on the caller's
        // SnsAccount, which is then sent as the request body.
        final String snsUid = snsAccount.getSnsUid();
        final int snsType = snsAccount.getSnsType();
        snsAccount.setSnsUid(PwdMaker.encode(snsUid));

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                if (result == 0) {
                    LoginRes loginRes = (LoginRes) response;
                    if (loginRes != null) {
                        BTEngine.singleton().getConfig();
                        setUser(loginRes.getUserData());
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                        // Login type is recorded as the social account's type, unlike the password
                        // and phone logins, which record 0.
                        BTEngine.singleton().getSpMgr().getUserSp().setLoginType(snsType);
                        BTEngine.singleton().getSpMgr().getUserSp().clearOfflineKeepingUserData();
                    }
                }
            }


            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };

        return mRPCClient.runPostHttps(url, urlParam, snsAccount, LoginRes.class, responseListener);
    }

    public int changePwd(String originalPwd, String newpwd) {
        String url = "/user/password/change";
        PasswordParam pwdParam = new PasswordParam();
        // Both the old and the new password are encoded before sending; no local state changes on
        // either outcome.
        pwdParam.setOldPwd(PwdMaker.encode(originalPwd));
        pwdParam.setNewPwd(PwdMaker.encode(newpwd));
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };
        return mRPCClient.runPostHttps(url, null, pwdParam, CommonRes.class, responseListener);
    }

    /**
     * The caller passes in a user copy to restore; the handler only ever acts on result codes 0
     * and 2016.
     */
    public int hasPwd(final UserData cachedUser) {
        String url = "/user/has/pwd";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object response, Bundle data) {
                BTEngine.singleton().getConfig();
                UserData userData = getUser();
                // On 0 the stored user gets the fixed password string; on 2016 the cached copy the
                // caller passed in is stored instead; any other code leaves the stored user as it
                // was.
                if (rc == 0) {
                    if (userData != null) {
                        userData.setPwd("12345");
                        setUser(userData);
                    }
                } else if (rc == 2016) {
                    setUser(cachedUser);
                }
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };
        // A GET with no parameters; the answer only affects local state through the handler above.
        return mRPCClient.runGetHttps(url, null, CommonRes.class, responseListener, null);
    }

    /**
     * Receives the final upload result: the upload response code, or the local codes 100, 106 or
     * 107 set in uploadHead, with the request id and, on success, the server file data.
     */
    public interface FileUploadListener {
        void onFileUpload(int resultCode, int requestId, FileData fileData);
    }

    /**
     * Makes a temporary copy of the image at path, uploads it as an avatar on background threads,
     * and returns a request id at once; the outcome arrives later through the listener.
     */
    public int uploadHead(final String path, final FileUploadListener listener) {
        String ext = BTFileUtils.getFileType(path);
        File tempFile = null;
        try {
            // The temp file name takes the source file's type as its suffix.
            tempFile = File.createTempFile("avatar", ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If no temp file could be made, the listener gets code 100 with request id 0, and 0 is
        // returned instead of a real id.
        if (tempFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String tempPath = tempFile.getAbsolutePath();
        // The id is generated before the worker starts, so the caller and the listener see the
        // same value.
        final int requestId = mRPCClient.generateRequestID();
        // All file work runs on a new thread, so the listener may be called off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isCopy = false;
                File tmpFile = new File(tempPath);
                // The empty temp file created above is removed first so copyPhoto writes a fresh
                // file at that path.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                try {
                    // The image is copied by copyPhoto with the fixed arguments 640, 640 and 85;
                    // an out-of-memory exception leaves isCopy false.
                    isCopy = BTBitmapUtils.copyPhoto(context, path, tempPath, 640, 640, 85, false, 0, 0, null);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // A failed copy reports code 106 and deletes any partial temp file; no upload is
                // started.
                if (!isCopy) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestId, null);
                    }
                    File file = new File(tempPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                final LocalFileData localFileData = new LocalFileData();
                // The file type comes from the original path's extension, mapped through FarmMgr,
                // and the upload is tagged with the farm name "avatar".
                String fileType = BTFileUtils.getFileType(path);
                int type = FarmMgr.getInstance().getFileTypeByExt(fileType);
                localFileData.setFileType(type);
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("avatar");
                FileUploadRunnable runnable = new FileUploadRunnable(localFileData, tempPath.length(), new com.dw.babytime.upload.FileUploadListener() {
                    @Override
                    public void onNewProgress(LocalFileData data, int progress, long speed) {
                    }

                    @Override
                    public void onNewActProgress(LocalFileData data, int progress, long speed) {

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData data, int progress) {

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData data, FileDataRes fileDataRes, String message) {
                        // Starts at 107 so that a missing response still reaches the listener as a
                        // failure with null file data.
                        int rc = 107;
                        FileData fileData = null;
                        if (fileDataRes != null) {
                            rc = fileDataRes.getRc();
                            fileData = fileDataRes.getFileData();
                            // On success the temp file is renamed to the local path of the large
                            // image URL, so the uploaded avatar is already cached, and the file is
                            // registered with FileCacheMgr.
                            if (rc == 0 && fileData != null) {
                                String[] files = ImageUrlUtil.getLargeImageUrl(fileData);
                                if (files != null) {
                                    File tempFile = new File(data.getUploadTempPath());
                                    File file = new File(files[1]);
                                    tempFile.renameTo(file);
                                    FileCacheMgr.Instance().addFile(files[1]);
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onFileUpload(rc, requestId, fileData);
                        }
                        // Cleanup after the listener: if the rename succeeded the temp path no
                        // longer exists and nothing is deleted; otherwise the leftover temp file
                        // is removed.
                        File file = new File(tempPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }, 0, 0, -1);
                // The upload itself runs on one more thread, started from the copying thread.
                Thread runnableThread = new Thread(runnable);
                runnableThread.start();
            }
        }).start();

        return requestId;
    }

    /**
     * Fetches any user's profile; results for the signed-in user update the preference store,
     * others go to the user database, and checkAaatarUrl turns on the avatar check in onResponse.
     */
    public int getProfile(final long userID, final boolean checkAaatarUrl) {
        String url = "/user/profile/get";
        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        urlParam.put("uid", userID);

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                if (result == 0) {
                    UserProfileRes userProfileRes = (UserProfileRes) response;
                    if (userProfileRes != null && userProfileRes.getUserData() != null) {
                        // userID must be positive and equal to the current UID to be saved as the
                        // signed-in user; for example userID 0 always takes the else branch, even
                        // when no one is logged in.
                        if (userID > 0 && getUID() == userID) {
                            // The update time is recorded before the new user data is saved.
                            BTEngine.singleton().getSpMgr().getUserSp().setUpdateUserDataTime();
                            setUser(userProfileRes.getUserData());
                            //get user membership info
                            UserData userData = userProfileRes.getUserData();
                            // Membership info is saved only when present, so a response without it
                            // keeps the previously stored membership info.
                            if (userData.getUserMembershipInfoDTO() != null) {
                                BTEngine.singleton().getSpMgr().getUserSp().setUserMemberShipInfoDTo(userData.getUserMembershipInfoDTO());
                            }

                        } else {
                            // Other users' rows are replaced by a delete followed by an insert, so
                            // a fresh row is stored even when none existed before.
                            UserDao.Instance().delete(userID);
                            UserDao.Instance().insert(userProfileRes.getUserData());
                        }
                    }
                }
                // The requested uid goes in the Bundle whatever the result, so handlers can match
                // a failure to its user.
                data.putLong("uid", userID);
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {
                // Without the flag no avatar check is made; the rest only runs for successful
                // responses with a non-empty avatar.
                if (!checkAaatarUrl) {
                    return;
                }

                if (result == 0) {
                    UserProfileRes userProfileRes = (UserProfileRes) response;
                    if (userProfileRes != null) {
                        UserData userData = userProfileRes.getUserData();
                        if (userData == null) {
                            return;
                        }
                        final String avatarURL = userData.getAvatar();
                        if (TextUtils.isEmpty(avatarURL)) {
                            return;
                        }
                        // Only remote avatars, those containing "http", are considered, and URLs
                        // containing the one fixed host string checked below are skipped.
                        if (avatarURL.contains("http")) {
                            if (avatarURL.toLowerCase().contains("qbb6.com")) {
                                return;
                            } else {
                                long current = System.currentTimeMillis();
                                long last = BTEngine.singleton().getSpMgr().getCommonSp().getLastCheckAvatarTime();
                                // 604800000 ms is 7 days, so the check runs at most once a week
                                // across all users; for example with the last check 8 days ago the
                                // time is updated and the avatar is cached, with the last check 2
                                // days ago nothing happens.
                                if (current - last > 604800000L) {
                                    // The time is saved before caching starts, so a failed
                                    // download still waits a full week before the next try.
                                    BTEngine.singleton().getSpMgr().getCommonSp().setLastCheckAvatarTime(current);
                                    if (userData.getUID() != null) {
                                        cacheAvatar(avatarURL, userData.getUID());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        // Returns the id of the GET request for the profile of the given uid.
        return mRPCClient.runGetHttps(url, urlParam, UserProfileRes.class, responseListener, null);
    }

    public int bindSns(final SnsAccount snsAccount, boolean replaceExisted, long uid) {
        String url = "/user/bind/sns";

        // The type is captured before the id is encoded in place on the caller's object, and
        // returned in the Bundle as sns_type for any result.
        final int snsType = snsAccount.getSnsType();
        snsAccount.setSnsUid(PwdMaker.encode(snsAccount.getSnsUid()));

        //post param
        HashMap<String, Object> urlParam = new HashMap<String, Object>();
        // The target UID and the replace choice travel as URL parameters, the encoded SnsAccount
        // as the body.
        urlParam.put("UID", uid);
        urlParam.put("replaceExisted", replaceExisted);

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                data.putInt("sns_type", snsType);
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };

        return mRPCClient.runPostHttps(url, urlParam, snsAccount, UserDataRes.class, responseListener);
    }

    public int unBindSns(SnsAccount snsAccount) {
        String url = "/user/unbind/sns";

        // As with binding, the caller's SnsAccount has its id encoded in place, and sns_type is
        // returned in the Bundle for any result.
        final int snsType = snsAccount.getSnsType();
        snsAccount.setSnsUid(PwdMaker.encode(snsAccount.getSnsUid()));

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                data.putInt("sns_type", snsType);
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };

        return mRPCClient.runPostHttps(url, null, snsAccount, CommonRes.class, responseListener);

    }

    /**
     * Checks an account and password with the server without changing any local state;
     * activityType is passed back in the Bundle so the caller can tell which screen asked.
     */
    public int verifyAccount(String account, String pwd, final String areaCode, final int activityType) {
        String url = "/user/verify";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                data.putInt("key_vertify_activity_type", activityType);
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };
        // The body is built the same way as in login: encoded account and password, account type
        // 0, and an area code only when non-empty.
        LoginParam param = new LoginParam();
        param.setAccount(PwdMaker.encode(account));
        param.setPwd(PwdMaker.encode(pwd));
        param.setAccountType(0);
        if (!TextUtils.isEmpty(areaCode)) {
            param.setAreaCode(areaCode);
        }
        return mRPCClient.runPostHttps(url, null, param, CommonRes.class, responseListener);
    }

    public int unBindPhone() {
        String url = "/user/unbind/phone";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object response, Bundle data) {
                // On success the phone is removed from the stored user; if no email is left
                // either, the password field is cleared too.
                if (rc == 0) {
                    BTEngine.singleton().getConfig();
                    UserData userData = getUser();
                    if (userData != null) {
                        userData.setPhone(null);
                        if (TextUtils.isEmpty(userData.getEmail())) {
                            userData.setPwd(null);
                        }
                        setUser(userData);
                    }
                }
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };
        return mRPCClient.runPostHttps(url, null, null, CommonRes.class, responseListener);
    }

    public int unBindEmail() {
        String url = "/user/unbind/email";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int rc, Object response, Bundle data) {
                // Mirrors unBindPhone: the email is removed, and the password field is cleared
                // only when no phone is left.
                if (rc == 0) {
                    BTEngine.singleton().getConfig();
                    UserData userData = getUser();
                    if (userData != null) {
                        userData.setEmail(null);
                        if (TextUtils.isEmpty(userData.getPhone())) {
                            userData.setPwd(null);
                        }
                        setUser(userData);
                    }
                }
            }


            @Override
            public void onResponse(int requestId, int result, Object response) {
            }
        };
        return mRPCClient.runPostHttps(url, null, null, CommonRes.class, responseListener);
    }


    public UserData getMyUserData() {
        return getUser();
    }

    /**
     * Reads other users from the local database filled by getProfile; the signed-in user is held
     * in preferences instead.
     */
    public UserData getUserDataByUID(long uid) {
        return UserDao.Instance().query(uid);
    }

    public boolean updateUserDataLocal(UserData userData) {
        // True only when exactly one row was updated, so a user missing from the database gives
        // false.
        return UserDao.Instance().update(userData) == 1;
    }

    /**
     * Neither callback does anything, so this device's local session is not ended by this call
     * alone.
     */
    public int logoutAllDevice(){
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {

            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };
        String url = "/user/logout/all/devices";
        return mRPCClient.runPostHttps(url, null, null, CommonRes.class, responseListener);

    }

    /**
     * Sends a phone code request with the encoded phone and the sendType and simple values
     * unchanged; the area code is added only when non-empty.
     */
    public int acquireVertifyCode(final String phone, final int type,int sendType,int simple,final String areaCode){
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("phone", PwdMaker.encode(phone));
        param.put("sendType",sendType);
        param.put("simple",simple);
        if(!TextUtils.isEmpty(areaCode)){
            param.put("areaCode",areaCode);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                // Logs a success or failure event with the phone and area code, then returns type
                // in the Bundle for either outcome.
                if (result == 0) {
                    LogEngine.singleton().logEventPhone("Event Send Code Success",phone,areaCode);
                }else{
                    LogEngine.singleton().logEventPhone("Event Send Code Failed",phone,areaCode);

                }
                data.putInt("type",type);
            }


            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };
        String url = "/identification/phone/cert/code/send";
        return mRPCClient.runPostHttps(url,param,null,IdentValidationCodeRes.class,responseListener);
    }


    /**
     * Both phone and code are encoded; the response is parsed as IdentUserDataRes but nothing is
     * stored locally.
     */
    public int checkVertifyCode(String phone,String code,final String areaCode){
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("phone",PwdMaker.encode(phone));
        param.put("code",PwdMaker.encode(code));
        if(!TextUtils.isEmpty(areaCode)){
            param.put("areaCode",areaCode);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {

            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };
        String url = "/identification/phone/cert/code/check";
        return mRPCClient.runPostHttps(url,param,null,IdentUserDataRes.class,responseListener);
    }


    public int loginImmediately(String phone,String code,final String areaCode,boolean encodeCode){
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("phone",PwdMaker.encode(phone));
        // encodeCode chooses whether the code is sent encoded or plain; the phone is always
        // encoded.
        if(encodeCode){
            param.put("code",PwdMaker.encode(code));
        }else{
            param.put("code",code);
        }
        if(!TextUtils.isEmpty(areaCode)){
            param.put("areaCode",areaCode);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int loginCode, Object response, Bundle data) {
                // On success with user data, this acts like a password login: the user is saved,
                // the logout flag is cleared, login type 0 is recorded and the offline snapshot is
                // dropped.
                if(loginCode == 0){
                    LoginRes loginRes = (LoginRes) response;
                    if(loginRes != null && loginRes.getUserData()!=null){
                        BTEngine.singleton().getConfig();
                        UserData userData = loginRes.getUserData();
                        setUser(userData);
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                        BTEngine.singleton().getSpMgr().getUserSp().setLoginType(0);
                        BTEngine.singleton().getSpMgr().getUserSp().clearOfflineKeepingUserData();
                    }
                }

            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };
        String url = "/identification/phone/cert/code/login";
        return mRPCClient.runPostHttps(url,param,null,LoginRes.class,responseListener);
    }

    /**
     * Sends the encoded phone, code, password and confirmation to rebind the phone; on success the
     * returned user replaces the stored one.
     */
    public int continueBinding(String mCode, String mPhone, String mPassword,String conPassword,final boolean isFromVertify,String areaCode) {
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("phone",PwdMaker.encode(mPhone));
        param.put("code",PwdMaker.encode(mCode));
        param.put("password",PwdMaker.encode(mPassword));
        param.put("confirmPassword",PwdMaker.encode(conPassword));
        if(!TextUtils.isEmpty(areaCode)){
            param.put("areaCode",areaCode);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                // The password field gets the fixed string and the logout flag is cleared; unlike
                // the login paths the offline snapshot is left in place.
                if(result == 0){
                    IdentUserDataRes identUserDataRes = (IdentUserDataRes) response;
                    if(identUserDataRes != null && identUserDataRes.getUserData()!= null){
                        BTEngine.singleton().getConfig();
                        UserData userData = identUserDataRes.getUserData();
                        userData.setPwd("12345");
                        setUser(userData);
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                    }
                }

                // isFromVertify goes back in the Bundle for both outcomes.
                data.putBoolean("isFromVertify",isFromVertify);
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };

        String url = "/identification/phone/rebind";
        return mRPCClient.runPostHttps(url,param,null,IdentUserDataRes.class,responseListener);
    }

    public int validatePhoneFromServer(String phone,final boolean fromLogin,int simple,final String areaCode,boolean login) {
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("phone",PwdMaker.encode(phone));
        param.put("simple",simple);
        if(!TextUtils.isEmpty(areaCode)){
            param.put("areaCode",areaCode);
        }
        // login selects the login validation type, otherwise the registration type is sent.
        param.put("validateType",login ? IIdentification.PhoneValidateType.login : IIdentification.PhoneValidateType.registe);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                // The result is logged with phone and area code, and fromlogin is returned for
                // both outcomes.
                if (result == 0) {
                    LogEngine.singleton().logEventPhone("Event Phone Next Format Success",phone,areaCode);
                } else {
                    LogEngine.singleton().logEventPhone("Event Phone Next Format Failed",phone,areaCode);
                }

                data.putBoolean("fromlogin",fromLogin);
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };

        String url = "/identification/phone/validate";
        return mRPCClient.runPostHttps(url,param,null,IdentificationPhoneValidationRes.class,responseListener);
    }

    /**
     * Resets the password with the code and logs in; the request id is not returned, so callers
     * cannot match this specific request.
     */
    public void resetPwdandLogin(String phone,String code,String pwd,String conPwd,String areaCode){
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("phone",PwdMaker.encode(phone));
        param.put("code",PwdMaker.encode(code));

        if(!TextUtils.isEmpty(areaCode)){
            param.put("areaCode",areaCode);
        }

        param.put("password",PwdMaker.encode(pwd));
        param.put("confirmPassword",PwdMaker.encode(conPwd));
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
                // A success stores the returned user and clears the logout flag and offline
                // snapshot, but records no login type and keeps the password field as returned.
                if(result == 0){
                    LoginRes loginRes = (LoginRes) response;
                    if(loginRes != null && loginRes.getUserData()!=null){
                        BTEngine.singleton().getConfig();
                        UserData userData = loginRes.getUserData();
                        setUser(userData);
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                        BTEngine.singleton().getSpMgr().getUserSp().clearOfflineKeepingUserData();
                    }
                }

            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };
        String url = "/identification/phone/pwdreset/login";
        mRPCClient.runPostHttps(url,param,null,LoginRes.class,responseListener);
    }


    /**
     * Binds an email with a password and its confirmation, all encoded; like resetPwdandLogin it
     * returns nothing.
     */
    public void emailBinding(String email,String pwd,String conPwd,final boolean isFromEmailBinding) {

        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("email",PwdMaker.encode(email));
        param.put("password",PwdMaker.encode(pwd));
        param.put("confirmPassword",PwdMaker.encode(conPwd));
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener(){

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                // Success with user data stores that user with the fixed password string;
                // isFromEmailBinding is returned in the Bundle in either case.
                if(resultCode == 0){
                    IdentUserDataRes identUserDataRes = (IdentUserDataRes) response;
                    if(identUserDataRes != null && identUserDataRes.getUserData()!= null){
                        BTEngine.singleton().getConfig();
                        UserData userData = identUserDataRes.getUserData();
                        userData.setPwd("12345");
                        setUser(userData);
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                    }
                }

                data.putBoolean("isFromEmailBinding",isFromEmailBinding);
            }

            @Override
            public void onResponse(int requestId, int result, Object response) {

            }
        };

        String url = "/identification/email/rebind";
        mRPCClient.runPostHttps(url,param,null,IdentUserDataRes.class,responseListener);
    }
/* ************************************************* Server interface ******************************************************************************* */

    /* ************************************************* Third part interface ****************************************************************************** */
    private void cacheAvatar(String avatarURL, long uid) {
        if (TextUtils.isEmpty(avatarURL)) {
            return;
        }
        int width = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
        File snsFile = new File(FileConfig.getSnsFilePath());
        // Creates the folder from FileConfig if needed so the download has a place to write.
        if (!snsFile.exists()) {
            snsFile.mkdirs();
        }
        String snsFilePath = null;
        if (avatarURL.contains("http")) {
            String fileNameRoot = null;
            try {
                // The file name is the MD5 of the uid followed by the URL; if hashing fails it
                // falls back to the uid, for example uid 42 gives 42.jpg.
                fileNameRoot = new MD5Digest().md5crypt(uid + avatarURL);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fileNameRoot)) {
                snsFilePath = FileConfig.getSnsFilePath() + File.separator + uid + ".jpg";
            } else {
                snsFilePath = FileConfig.getSnsFilePath() + File.separator + fileNameRoot + ".jpg";
            }

            if (!TextUtils.isEmpty(snsFilePath)) {
                File file = new File(snsFilePath);
                // Any old file at that path is deleted first so the download writes a fresh copy.
                if (file.exists()) {
                    file.delete();
                }
            }
            if (!TextUtils.isEmpty(snsFilePath)) {//将用户头像上传保存到用户信息区
                final String localPath = snsFilePath;
                // The download runs asynchronously; only a successful download starts the upload,
                // and failures are silently dropped.
                DownloadUtils.downloadAsync(new DownloadItem(avatarURL, snsFilePath, false, new OnDownloadListener() {
                    @Override
                    public void onProgress(String url, int downloaded, int total) {
                    }

                    @Override
                    public void onError(String url, String errorMessage) {
                    }

                    @Override
                    public void onDownload(int index, boolean success, Bitmap bitmap, String url) {
                        if (success) {
                            Utils.uploadAvatarAsyn(localPath);
                        }
                    }
                }));
            }
        }
    }


    /**
     * Works out where the avatar for this value is, or would be, cached locally; returns null when
     * the context or avatar is empty or no path can be built.
     */
    private static String getAvatarFilePath(Context context, String avatarURL, long uid) {
        if (null == context) {
            return null;
        }
        String filePath = null;
        if (!TextUtils.isEmpty(avatarURL)) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            File snsFile = new File(FileConfig.getSnsFilePath());
            if (!snsFile.exists()) {
                snsFile.mkdirs();
            }
            // Remote URLs use the same MD5-of-uid-plus-URL naming as cacheAvatar, so both methods
            // point to the same file for the same user and URL.
            if (avatarURL.contains("http")) {
                String fileNameRoot = null;
                try {
                    fileNameRoot = new MD5Digest().md5crypt(uid + avatarURL);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(fileNameRoot)) {
                    filePath = FileConfig.getSnsFilePath() + File.separator + uid + ".jpg";
                } else {
                    filePath = FileConfig.getSnsFilePath() + File.separator + fileNameRoot + ".jpg";
                }
            } else {
                // A non-URL value is read as file data, and the second entry of the fit-in image
                // URL pair, sized to the forum head dimensions, is used as the local path.
                FileData fileData = FileDataUtils.createFileData(avatarURL);
                if (fileData != null) {
                    String[] avatarPath = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
                    if (avatarPath != null) {
                        filePath = avatarPath[1];
                    }
                }
            }
        }
        return filePath;
    }

    /* ************************************************* Third part interface ****************************************************************************** */

    /* ***************************** 账号注销流程接口-Start ************************************/

    /**
     * 请求账号注销弹框信息
     */
    public int requestCancellationNoticeList(){
        String url = "/user/account/cancellation/notice";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }

            @Override
            public void onResponse(int i, int i1, Object o) {

            }
        };
       return mRPCClient.runGetHttps(url,null,NotificationInfoRes.class, responseListener,null);
    }


    /**
     * 请求注销流程验证信息
     */
    public int requestCancellationVerify(){
        String url = "/user/account/cancellation/verify";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }

            @Override
            public void onResponse(int i, int i1, Object o) {

            }
        };
        return mRPCClient.runGetHttps(url,null,VerificationInfoRes.class,responseListener,null);
    }

    /**
     * 提交注销
     */
    public int requestCancellationCommit(CancelationInfo cancelationInfo){
        String url = "/user/account/cancellation/commit";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int i, int rc, Object o, Bundle bundle) {
            }

            @Override
            public void onResponse(int i, int i1, Object o) {

            }
        };
        return mRPCClient.runPostHttps(url,null,cancelationInfo,CommonRes.class,responseListener);

    }

    /**
     * 请求撤销注销
     */
    public int requestCancellationRevoke(){
        String url = "/user/account/cancellation/revoke";
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int i, int rc, Object o, Bundle bundle) {
                if (rc == 0){
                    UserDataRes userDataRes = (UserDataRes) o;
                    if (userDataRes != null){
                        BTEngine.singleton().getConfig();
                        UserData userData = userDataRes.getUserData();
                        // A null user is still passed to setUser, so a success without user data
                        // clears the stored user.
                        if (userData != null) {
                            userData.setPwd("12345");
                        }
                        setUser(userData);
                        BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
                        BTEngine.singleton().getSpMgr().getUserSp().clearOfflineKeepingUserData();
                    }
                }
            }

            @Override
            public void onResponse(int i, int i1, Object o) {

            }
        };
       return mRPCClient.runPostHttps(url,null,null,UserDataRes.class,responseListener);
    }
    /* ***************************** 账号注销流程接口-End ************************************/


}
