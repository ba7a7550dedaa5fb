/*
 * Caches and persists the signed-in user's data in the private "user" preferences. UserData and
 * membership info are stored as Gson JSON, and the phone number passes through
 * PwdMaker.encodePhone before storage and PwdMaker.decodePhone after loading, for both the full
 * user and a smaller offline-keeping record. The user, membership info, logout flag and login type
 * are cached in fields after their first read, and their setters commit synchronously; the offline
 * record and the update time are written with apply. Storing a non-null user removes the offline
 * record.
 */
package com.dw.babytime.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.babytime.login.model.OfflineKeepUserInfo;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.PwdMaker;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.dto.user.membership.dto.UserMembershipInfoDTO;
import com.google.gson.Gson;

public class UserSp {
    private UserData user = null;
    private UserMembershipInfoDTO membershipInfo = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Boxed so that null can mean not yet read.
     */
    private Boolean logout;
    /**
     * -1 means not yet read; getLoginType reloads while the value is negative, so a negative value
     * given to setLoginType is read back from storage on every get.
     */
    private int loginType = -1;

    public UserSp(Context context){
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void clearOfflineKeepingUserData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("offline_keeping_phone");
        editor.apply();
    }

    /**
     * A null userData stores an empty string, which getOfflineKeepingUserData reads as no record.
     */
    public void setOfflineKeepingUserData(UserData userData,String avatar){
        String phone_content = "";
        if(userData != null) {
            OfflineKeepUserInfo offlineKeepUserInfo = new OfflineKeepUserInfo();
            offlineKeepUserInfo.setAreaCode(userData.getAreaCode());
            offlineKeepUserInfo.setPhone(PwdMaker.encodePhone(userData.getPhone()));
            offlineKeepUserInfo.setAvatar(userData.getAvatar());
            offlineKeepUserInfo.setAvatarLocal(avatar);
            // A null UID is saved as 0.
            offlineKeepUserInfo.setUid(userData.getUID() == null ? 0 : userData.getUID());
            offlineKeepUserInfo.setGender(userData.getGender());
            // An empty screen name falls back to the name, and an empty name to "".
            if(!TextUtils.isEmpty(userData.getScreenName())){
                offlineKeepUserInfo.setScreenName(userData.getScreenName());
            } else {
                offlineKeepUserInfo.setScreenName(TextUtils.isEmpty(userData.getName())?"":userData.getName());
            }
            phone_content = GsonUtil.createGson().toJson(offlineKeepUserInfo);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("offline_keeping_phone", phone_content);
        editor.apply();
    }

    @Nullable
    public OfflineKeepUserInfo getOfflineKeepingUserData() {
        // Returns null when nothing is saved or the JSON fails to parse; if only decoding fails,
        // the record is returned with its phone as stored.
        String phone_content = sharedPreferences.getString("offline_keeping_phone", "");
        if (phone_content.length()>0) {
            Gson gson = GsonUtil.createGson();
            OfflineKeepUserInfo keepUserInfo = null;
            try {
                keepUserInfo = gson.fromJson(phone_content, OfflineKeepUserInfo.class);
                if(!TextUtils.isEmpty(keepUserInfo.getPhone())){
                    keepUserInfo.setPhone(PwdMaker.decodePhone(keepUserInfo.getPhone()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return keepUserInfo;
        }
        return null;
    }

    /**
     * Served from the cache once loaded; if parsing fails the cache stays null and the next call
     * reads storage again, and if only decoding fails the user is kept with the phone as stored.
     */
    public UserData getUser() {
        if(user != null){
            return user;
        }
        String user_content = sharedPreferences.getString("user_data", "");
        if (user_content.length()>0) {
            Gson gson = GsonUtil.createGson();
            try {
                this.user = gson.fromJson(user_content, UserData.class);
                if(!TextUtils.isEmpty(user.getPhone())){
                    user.setPhone(PwdMaker.decodePhone(user.getPhone()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return this.user;
    }

    /**
     * Saves the user with its phone encoded; the passed object keeps the plain phone.
     */
    public void setUser(UserData user) {
        this.user = user;

        String phone_content = "";
        String phoneBefore = user != null ? user.getPhone() : "";
        if (user != null) {
            if(!TextUtils.isEmpty(phoneBefore)){
                user.setPhone(PwdMaker.encodePhone(phoneBefore));
            }
            phone_content = GsonUtil.createGson().toJson(user);
            user.setPhone(phoneBefore);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null user stores an empty string, so a later getUser finds nothing.
        editor.putString("user_data", phone_content);
        editor.commit();
        // The offline record is cleared only when a real user was stored; setting null keeps it.
        if(this.user != null){
            clearOfflineKeepingUserData();
        }
    }


    /**
     * Loads the user as getUser does when not cached. True when accountType is null or greater
     * than 0, false when there is no user or accountType is 0 or negative; for example accountType
     * 1 gives true and 0 gives false.
     */
    public boolean lastIsVisitor(){
        if(sharedPreferences != null) {
            if(this.user == null){
                String user_content = sharedPreferences.getString("user_data", null);
                if (!TextUtils.isEmpty(user_content)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        this.user = gson.fromJson(user_content, UserData.class);
                        if(!TextUtils.isEmpty(user.getPhone())){
                            user.setPhone(PwdMaker.decodePhone(user.getPhone()));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if (user != null && (user.getAccountType() == null || (user.getAccountType() != null && user.getAccountType() > 0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read from storage once, defaulting to false; later calls return the cached value.
     */
    public boolean isLogout() {
        if (logout == null) {
            this.logout = sharedPreferences.getBoolean("islogout", false);
        }
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("islogout", this.logout);
        editor.commit();
    }

    public int getLoginType(){
        if(loginType < 0) {
            loginType = sharedPreferences.getInt("login_type", 0);
        }
        return loginType;
    }

    public void setLoginType(int loginType){
        this.loginType = loginType;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("login_type", this.loginType);
        editor.commit();
    }

    /**
     * A null DTO clears the cache and stores an empty string, so the getter then returns null.
     */
    public void setUserMemberShipInfoDTo(UserMembershipInfoDTO membershipInfoDTo){
        this.membershipInfo = membershipInfoDTo;
        String membership_info = "";
        if (membershipInfoDTo != null) {
            membership_info = GsonUtil.createGson().toJson(membershipInfoDTo);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_membership_info", membership_info);
        editor.commit();
    }
    /**
     * Cached after the first successful parse; a failed parse is printed, leaves null, and is
     * retried on the next call.
     */
    public UserMembershipInfoDTO getUserMemberShipInfoDTo(){
        if (membershipInfo != null){
            return membershipInfo;
        }
        String membershipInfoDTo = sharedPreferences.getString("user_membership_info", "");
        if (membershipInfoDTo.length() > 0) {
            Gson gson = GsonUtil.createGson();
            try {
                this.membershipInfo = gson.fromJson(membershipInfoDTo, UserMembershipInfoDTO.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return this.membershipInfo;
    }

    /**
     * Stored with apply as wall-clock milliseconds; the getter returns 0 if it was never set.
     */
    public void setUpdateUserDataTime(){
        sharedPreferences.edit().putLong("key_update_user_data", System.currentTimeMillis()).apply();
    }

    public long getUpdateUserDataTime(){
        return sharedPreferences.getLong("key_update_user_data", 0);
    }

}
