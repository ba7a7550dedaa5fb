/*
 * Manages app-wide client state and sends the shared server requests: app version checks, client
 * configuration, feedback and error reports, location and POI lookups, phone area codes, invite
 * templates and a forum image upload. Each request method builds a parameter map, attaches a
 * CloudCommand.OnResponseListener and returns the request id from mRPCClient (the RPC client
 * inherited from BaseMgr). In each listener, onResponse writes results to the preference stores or
 * the DAO, and afterResponse updates fields of this object and fills the reply bundle. Cached
 * fields such as intlPhoneCodes, netCheckHostRes, redirectUrl and several timestamps are shared
 * across calls, and deleteAll resets only some of them. init must run before uploadImg, because
 * the image copy uses the stored context.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.babytime.common.UpdateVersionItem;
import com.dw.babytime.engine.dao.IntelCodeDao;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.upload.FileUploadRunnable;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.InviteTempRes;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.AppVersionSecretInfoRes;
import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.FeedbackExtraInfoRes;
import com.dw.btime.dto.commons.HostRes;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.dto.commons.IntlPhoneCodeListRes;
import com.dw.btime.dto.commons.ListRes;
import com.dw.btime.dto.commons.LocationPOIData;
import com.dw.btime.dto.commons.LocationPOIRes;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.dto.commons.TabInfoRes;
import com.dw.btime.dto.commons.UserLocation;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.feedback.Feedback;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.integral.IntegralWebInfoRes;
import com.dw.btime.dto.share.ShareTagRes;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.RandomUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonMgr extends BaseMgr {
    public static final int COMMON_NO = 0;
    public static final int COMMON_YES = 1;
    private Context context;
    /**
     * Both report flags start true so the first resume and pause after launch are sent; the report
     * methods clear them, and only the public setters turn them back on.
     */
    private boolean needReportWhenAppPause = true;
    private boolean needReportWhenAppResume = true;
    private boolean needShowImport;
    /**
     * Set when a resume report is sent and passed as resumeTime in the next pause report, so a
     * pause sent before any resume carries 0.
     */
    private long lastResumeTime;
    /**
     * In this class it is only read through its getter and zeroed by deleteAll.
     */
    private long lastRequestTabInfoTime = 0;
    /**
     * 3600 * 1000 = 3,600,000 milliseconds.
     */
    public static final long ONE_HOUR = 3600 * 1000;
    private long downloadId;
    private boolean allowPlayVideoIn4G;
    private boolean allowPlayAudioIn4G;

    private boolean needCheckInviteCode = true;
    /**
     * Stamped when requestArea gets a code 0 reply, even if that reply has no codes; 0 means no
     * refresh since start or since deleteAll.
     */
    private long intelCodeRefreshTime;
    /**
     * In-memory copy of the area phone codes, filled either by requestArea or lazily from
     * IntelCodeDao in getIntlCodeList.
     */
    private List<IntlPhoneCode> intlPhoneCodes;
    private boolean canRequestTabInfo = true;
    /**
     * Wall-clock time of the last accepted location upload; starts at 0 so the first report is
     * never throttled.
     */
    private long lastLocationReportTime = 0;
    /**
     * Last non-null reply of requestNetCheckHost; kept when a later reply is null.
     */
    private NetCheckHostRes netCheckHostRes;
    private TabInfoRes tabInfo;
    /**
     * Download URL after redirect resolution, shared between the two callbacks of checkAppVersion:
     * onResponse sets it and afterResponse reads it to fill the bundle.
     */
    private String redirectUrl;

    /**
     * Static, so the time of the last successful host check is shared by every instance and
     * visible to other classes.
     */
    public static long mLastRequestNetCheckTime;

    /**
     * Callback of uploadImg: code is the server rc (0 with fileData on success) or one of the
     * local values 100, 106 or 107 from the failure paths, and requestId is 0 when the upload
     * never started.
     */
    public interface FileUploadListener {
        public void onFileUpload(int code, int requestId, String fileUrl, FileData fileData);
    }

    /**
     * Package-private, so instances are created only inside this package; the name string is
     * handed to BaseMgr.
     */
    CommonMgr() {
        super("RPC-CommonMgr");
    }

    public boolean isNeedCheckInviteCode() {
        return needCheckInviteCode;
    }

    public void setNeedCheckInviteCode(boolean needCheckInviteCode) {
        this.needCheckInviteCode = needCheckInviteCode;
    }

    private boolean isNeedReportWhenAppResume() {
        return needReportWhenAppResume;
    }

    public void setNeedReportWhenAppResume(boolean needReportWhenAppResume) {
        this.needReportWhenAppResume = needReportWhenAppResume;
    }

    private boolean isNeedReportWhenAppPause() {
        return needReportWhenAppPause;
    }

    public void setNeedReportWhenAppPause(boolean needReportWhenAppPause) {
        this.needReportWhenAppPause = needReportWhenAppPause;
    }

    public void setNeedShowImport(boolean needShowImport) {
        this.needShowImport = needShowImport;
    }
    public boolean isNeedShowImprt() {
        return needShowImport;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public boolean isAllowPlayVideoIn4G() {
        return allowPlayVideoIn4G;
    }

    public void setAllowPlayVideoIn4G(boolean allowPlayVideoIn4G) {
        this.allowPlayVideoIn4G = allowPlayVideoIn4G;
    }

    public boolean isAllowPlayAudioIn4G() {
        return allowPlayAudioIn4G;
    }

    public void setAllowPlayAudioIn4G(boolean allowPlayAudioIn4G) {
        this.allowPlayAudioIn4G = allowPlayAudioIn4G;
    }

    /**
     * The context is kept because uploadImg passes it to copyPhoto from a worker thread.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Clears the tab and area-code refresh state, but intlPhoneCodes, netCheckHostRes and the
     * report flags keep their values.
     */
    public void deleteAll() {
        intelCodeRefreshTime = 0;
        lastRequestTabInfoTime = 0;
        tabInfo = null;
    }

    /**
     * A null feedback is dropped without a request; otherwise the Feedback object is posted as the
     * body, and the listener ignores the reply, so nothing is stored or reported back.
     */
    public void addFeedback(Feedback fb) {
        if (fb == null) return;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
            }
        };
        mRPCClient.runPostHttps("/feedback/add/with/image", null, fb, CommonRes.class, listener);
    }

    /**
     * The description goes as the request body, and the type parameter is fixed for every call, so
     * all error text uses the same report type.
     */
    public void sendErrorLog2Server(String desc) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", 200010);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
            }
        };
        mRPCClient.runPostHttps("/commons/report/client/error", params, desc, CommonRes.class, listener);
    }

    /**
     * Sends the app name, the version code, the device API level and updateEntry (1 for a manual
     * check, 0 for an automatic one), and returns the request id.
     */
    public int checkAppVersion(final String appName, int appVersionCode, final boolean isManual) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", appName);
        params.put("appVCode", appVersionCode);
        params.put("deviceApiLevel", Build.VERSION.SDK_INT);
        params.put("updateEntry", isManual ? 1 : 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
                // The redirect is cleared at the start of each successful reply, so afterResponse
                // never sees one resolved for an earlier version.
                if (code == 0) {
                    redirectUrl = null;
                    AppVersionRes version = (AppVersionRes) o;
                    if (version == null) {
                        return;
                    }
                    // Only this app name stores an update record; for any other name a successful
                    // reply changes nothing but redirectUrl.
                    if ("btime.android.oversea".equals(appName)) {
                        UpdateVersionItem item = BTEngine.singleton().getSpMgr().getSettingSp().getUpdateVersionItem();
                        if(item==null){
                            item=new UpdateVersionItem();
                        }
                        item.setUpdateTime(System.currentTimeMillis());
                        // Defaults when the server omits the dialog flag: no forced dialog and
                        // cancel allowed; canCancel is read from the server only when
                        // forceShowDialog is present.
                        int forceShowDialog = version.getForceShowDialog() == null ? 0 : version.getForceShowDialog();
                        int canCancel = version.getForceShowDialog() == null ? 1 : version.getCanCancel();
                        // The record is updated only for a new version that has a code and whose
                        // download URL passes the signature check; otherwise only updateTime
                        // changes.
                        if (version.isNewVersion() && version.getVersionCode() != null) {
                            boolean vadid = isDownLoadUrlVaild(version.getDownloadUrl(), version.getDownloadUrlSign());
                            if (vadid) {
                                // A different version code rebuilds the record and sets shown to
                                // false so the prompt appears again; for example, stored 120 and
                                // server 121 overwrite everything. A repeated code keeps the shown
                                // state, unless the server forces the dialog on an automatic
                                // check.
                                if (version.getVersionCode() != item.getLastVersionCode()) {
                                    item.setHasNewVersion(version.isNewVersion());
                                    item.setDes(version.getDes());
                                    // Prefer the redirected URL when the redirect resolves to a
                                    // non-empty string, otherwise store the server's URL as given.
                                    redirectUrl = Utils.getRedirectUrl(version.getDownloadUrl());
                                    String theUrl;
                                    if(!TextUtils.isEmpty(redirectUrl)) {
                                        theUrl = redirectUrl;
                                    }else {
                                        theUrl = version.getDownloadUrl();
                                    }
                                    item.setDownloadUrl(theUrl);
                                    item.setVersion(version.getVersion());
                                    item.setLastVersionCode(version.getVersionCode());
                                    item.setEncryptionCode(version.getEncryptionCode());
                                    item.setUpgradeTitle(version.getUpdateTitle());
                                    item.setUpdateButtonText(version.getUpdateButtonText());
                                    item.setForceShowDialog(forceShowDialog == 1);
                                    item.setCanCancel(canCancel==1);
                                    item.setLogTrackInfo(version.getLogTrackInfo());
                                    item.setShown(false);
                                } else {
                                    if (forceShowDialog == 1 && !isManual) {
                                        item.setShown(false);
                                    }
                                }

                                // Each valid new version re-arms the rating dialog if the user
                                // refused the last rating prompt.
                                CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
                                if(commonSp.getRateLastIsRefuse()){
                                    commonSp.setNeedShowRateDlg(true);
                                }

                                boolean isLast = item.getLastVersionCode() <= BTEngine.singleton().getSpMgr().getSettingSp()
                                        .getVersionCode();
                                HashMap<String,String> map = new HashMap<String, String>();
                                map.put("Update",String.valueOf(isLast?1:0));
                            }
                        }
                        // Saved even when no new version qualified, so updateTime records every
                        // successful check for this app name.
                        BTEngine.singleton().getSpMgr().getSettingSp().setUpdateVersionItem(item);
                    }
                }
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                // On a successful reply the bundle's url is the redirect resolved in onResponse
                // when there is one, otherwise the raw download URL from the reply.
                String downloadUrl = null;
                if(code == 0){
                    AppVersionRes tmpVersion = (AppVersionRes)o;
                    if (tmpVersion != null) {
                        downloadUrl = tmpVersion.getDownloadUrl();
                    }
                }
                String url;
                if(!TextUtils.isEmpty(redirectUrl)) {
                    url = redirectUrl;
                }else {
                    url = downloadUrl;
                }
                bundle.putString("url",url);
            }
        };
        return mRPCClient.runGetHttps("/commons/check/app/update/v2", params, AppVersionRes.class, listener, null);
    }

    /**
     * An empty URL or signature returns false at once. Otherwise the native signer produces a
     * signature of the URL, which must equal the server's sign exactly, and any exception while
     * signing counts as invalid.
     */
    public static boolean isDownLoadUrlVaild(String downloadUrl, String downloadSecretSign) {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(downloadSecretSign)) {
            return false;
        }
        BTEngine instance=BTEngine.singleton();
        instance.getConfig();
        try {
            String signUrl=instance.native_getSignedUrl(downloadUrl);
            return downloadSecretSign.equals(signUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the file id and URL that could not be found; the listener ignores the reply.
     */
    public void reportFileNotFind(long fileid, String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fileid);
        params.put("url", url);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
            }
        };
        mRPCClient.runPostHttps("/commons/report/file/notexit", params, null, CommonRes.class, listener);
    }

    /**
     * Fetches the client config with no language parameter and returns the request id.
     */
    public int refreshGetClientConfig() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
                // instanceof also rejects null, and this branch does not look at code, so any
                // reply object of the right type updates the photo config.
                if (o instanceof ClientConfigRes) {
                    ClientConfigRes conf = (ClientConfigRes) o;
                    BTEngine.singleton().getSpMgr().getSettingSp().setPhotoConfigDatas(conf.getPhotoConfigDatas());
                }
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                // The remaining settings are applied only on code 0, through applyClientConfig.
                if(code == 0){
                    ClientConfigRes conf = (ClientConfigRes)o;
                    applyClientConfig(conf);
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/client/config/get", null, ClientConfigRes.class, listener, null);
    }

    /**
     * Writes each setting only when the server sent it (non-null values, a non-empty bitrate list,
     * non-empty host and title strings), so a missing field keeps the previously stored value; a
     * null config does nothing.
     */
    private void applyClientConfig(ClientConfigRes conf){
        if (conf != null) {
            SettingSp spsetting = BTEngine.singleton().getSpMgr().getSettingSp();
            if (conf.getRelationShipCodes() != null) {
                spsetting.setRelationshipList(conf.getRelationShipCodes());
            }
            List<ClientVideoBitrateData> list = conf.getVideoBitrateList();
            if (list != null && !list.isEmpty()) {
                spsetting.setVideoBitrateList(list);
            }
            if (conf.getMaxVideoDuration() != null) {
                spsetting.setMaxVideoDuration(conf.getMaxVideoDuration());
            }
            if (conf.getMaxPhotoSize() != null) {
                spsetting.setMaxPhotoSize(conf.getMaxPhotoSize());
            }
            if (conf.getMaxVideoSoftBitrate() != null) {
                spsetting.setMaxVideoBitrateSoft(conf.getMaxVideoSoftBitrate());
            }
            if (conf.getVideoCRF() != null) {
                spsetting.setVideoCRF(conf.getVideoCRF());
            }
            if (conf.getHttpUrlConnection() != null) {
                spsetting.setHttpConnection(conf.getHttpUrlConnection());
            }
            if (!TextUtils.isEmpty(conf.getHost())) {
                spsetting.setSNSShareHost(conf.getHost());
            }
            if (!TextUtils.isEmpty(conf.getInviteAppTitle())) {
                spsetting.setInviteDlgAppTitle(conf.getInviteAppTitle());
            }
        }
    }

    /**
     * Asks for level 0 of the file, with the local string sent as the secret parameter; the
     * listener ignores the reply here.
     */
    public int getOriginFileData(long fileid, String local) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fileid);
        params.put("secret", local);
        params.put("level", 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/file/org/get", params, FileDataRes.class, listener, null);
    }

    /**
     * Returns the request id; the listener does nothing with the reply.
     */
    public int requestBabyBenUrl() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/qbean/url/info/get", null, IntegralWebInfoRes.class, listener, null);
    }

    /**
     * The page name is sent as the webinfo parameter; the listener ignores the reply.
     */
    public int requestWebInfo(String webName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("webinfo", webName);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {

            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/web/url/info/get", params, WebViewInfoRes.class, listener, null);
    }

    /**
     * Throttle: elapsed milliseconds are integer-divided into whole minutes, so 299,999 ms gives 4
     * and is skipped with 0 returned, while 300,000 ms gives 5 and is sent. The stamp moves only
     * on a successful reply, so a failed upload can be retried at once.
     */
    public int reportUserLocation(double longitude, double latitude) {
        if ((System.currentTimeMillis() - lastLocationReportTime)/1000/60 < 5) {
            return 0;
        }
        double[] locationArr = new double[2];
        locationArr[0] = longitude;
        locationArr[1] = latitude;
        UserLocation location = new UserLocation();
        location.setLatitude(locationArr[1]);
        location.setLongitude(locationArr[0]);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                if (code == 0) {
                    lastLocationReportTime = System.currentTimeMillis();
                }
            }
        };
        // The location object is posted as the body; the returned id is the request id, while a
        // throttled call returns 0.
        return mRPCClient.runPostHttps("/commons/user/location/upload", null, location, CommonRes.class, listener);
    }

    /**
     * Short form for callers that do not need the share URL or the file lists; those bundle
     * entries are then null.
     */
    public int refreshShareTag(long babyId, String groupIds, int shareFrom, int shareTo, final boolean from_flag) {
        return refreshShareTag(babyId, groupIds, shareFrom, shareTo, from_flag, null, null, null);
    }

    /**
     * groupIds travels as the secret parameter. The afterResponse callback copies the caller's
     * arguments into the reply bundle, so whoever receives the reply can finish the share without
     * keeping its own state.
     */
    public int refreshShareTag(long babyId, String groupIds, final int shareFrom, final int shareTo, final boolean from_flag, final String shareUrl, final ArrayList<String> gsonList,
            final ArrayList<String> filenames){
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", babyId);
        params.put("secret", groupIds);
        params.put("shareFrom", shareFrom);
        params.put("shareTo", shareTo);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {

            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                bundle.putBoolean("from", from_flag);
                bundle.putInt("share_from", shareFrom);
                bundle.putInt("share_to", shareTo);
                bundle.putString("share_url", shareUrl);
                bundle.putStringArrayList("gson_list", gsonList);
                bundle.putStringArrayList("filename", filenames);

            }
        };
        return mRPCClient.runGetHttps("/share/tag/get", params, ShareTagRes.class, listener, null);
    }

    /**
     * Returns the request id of the feedback extra-info request.
     */
    public int requestFeedbackExtraInfo() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                if (code == 0) {
                    BTEngine instance=BTEngine.singleton();
                    instance.getConfig();
                    FeedbackExtraInfoRes res = (FeedbackExtraInfoRes) o;
                }
            }
        };
        return mRPCClient.runGetHttps("/feedback/extra/info/get", null, FeedbackExtraInfoRes.class, listener, null);
    }

    /**
     * Asks for the default avatar list and puts only the first non-empty URL under def_avatar_url;
     * for example, ["", "a.jpg"] yields "a.jpg". A failed reply or a list with no usable entry
     * leaves the key unset.
     */
    public int requestDefAvatar() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {

            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                if(code == 0){
                    ListRes imageRes = (ListRes) o;
                    if(imageRes!=null){
                        List<String> urls=imageRes.getList();
                        if(urls!=null&&!urls.isEmpty()){
                            int size=urls.size();
                            for (int i = 0; i < size; i++) {
                                String url=urls.get(i);
                                if(!TextUtils.isEmpty(url)) {
                                    bundle.putString("def_avatar_url", url);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        };
        // A TypeToken is used because a class literal cannot carry the String type argument of
        // ListRes.
        Type type = new TypeToken<ListRes<String>>(){}.getType();
        return mRPCClient.runGetHttps("/commons/default/avatars/get", null,
                type, listener, null);
    }

    public long getIntelCodeRefreshTime() {
        return intelCodeRefreshTime;
    }

    /**
     * Refreshes the area phone codes. onResponse replaces the DAO table, deleting and then
     * inserting, only when the reply list is non-empty, so an empty reply keeps the old rows.
     * afterResponse then updates the in-memory cache the same way and stamps the refresh time on
     * any code 0 reply.
     */
    public int requestArea() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
                if (code == 0) {
                    IntlPhoneCodeListRes res = (IntlPhoneCodeListRes) o;
                    if (res != null) {
                        List<IntlPhoneCode> intlCodeList = res.getIntlPhoneCodes();
                        if (intlCodeList != null && !intlCodeList.isEmpty()) {
                            IntelCodeDao.Instance().deleteAll();
                            IntelCodeDao.Instance().insertList(intlCodeList);
                        }
                    }
                }
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                if (code == 0) {
                    IntlPhoneCodeListRes res = (IntlPhoneCodeListRes) o;
                    if (res != null) {
                        List<IntlPhoneCode> intlCodeList = res.getIntlPhoneCodes();
                        if(intlCodeList != null && !intlCodeList.isEmpty()) {
                            intlPhoneCodes = intlCodeList;
                        }
                    }
                    intelCodeRefreshTime = System.currentTimeMillis();
                }
            }
        };
        Type type = new TypeToken<IntlPhoneCodeListRes>(){}.getType();
        return mRPCClient.runGetHttps("/commons/intlphonecode/get", null,
                type, listener, null);
    }

    /**
     * Sent only when the user is authenticated and the resume flag is set; the flag is cleared
     * before posting, so repeat calls return 0 until setNeedReportWhenAppResume(true). No listener
     * is attached.
     */
    public int reportAppResume(DeviceInfo deviceInfo) {
        if (BTEngine.singleton().isAuth() && isNeedReportWhenAppResume()) {
            setNeedReportWhenAppResume(false);
            lastResumeTime = System.currentTimeMillis();
            return mRPCClient.runPostHttps("/commons/app/resume", null, deviceInfo, CommonRes.class, null);
        } else {
            return 0;
        }
    }

    /**
     * Unlike the resume report, this has no auth check; the flag is cleared before posting, and
     * the earlier resume time is sent as a parameter.
     */
    public int reportAppPause() {
        if (isNeedReportWhenAppPause()) {
            setNeedReportWhenAppPause(false);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("resumeTime", lastResumeTime);
            return mRPCClient.runPostHttps("/commons/app/pause", params, null, CommonRes.class, null);
        } else {
            return 0;
        }
    }

    /**
     * Loads from the DAO only on the first call; if the DAO returns null, the query is repeated on
     * the next call.
     */
    public List<IntlPhoneCode> getIntlCodeList() {
        if(intlPhoneCodes == null) {
            intlPhoneCodes = IntelCodeDao.Instance().queryList();
        }
        return intlPhoneCodes;
    }

    public long getLastRequestTabInfoTime() {
        return lastRequestTabInfoTime;
    }

    public boolean canRequestTabInfo() {
        return canRequestTabInfo;
    }

    public void setCanRequestTabInfo(boolean canRequestTabInfo) {
        this.canRequestTabInfo = canRequestTabInfo;
    }

    /**
     * The server's POI code is URI-decoded before it is stored, and the request time is saved with
     * it. The time is saved only when a non-empty code arrives, so failed requests leave
     * checkIfNeedRequestPoiCode returning true.
     */
    public int requestLocationPOICode() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
                if (code == 0) {
                    LocationPOIRes res = (LocationPOIRes) o;
                    if (res != null) {
                        LocationPOIData locationInfo = res.getLocation();
                        if (locationInfo != null) {
                            String poiCode = locationInfo.getPoiCode();
                            if (!TextUtils.isEmpty(poiCode)) {
                                String poiCodeDecode = Utils.paramURIDecode(poiCode);
                                BTEngine.singleton().getSpMgr().getLocationSp().setPoiCode(poiCodeDecode);
                                BTEngine.singleton().getSpMgr().getLocationSp().setLastRequestPoiCodeTime();
                            }
                        }
                    }
                }
            }
            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/commons/lbs/location/poi/get", null,
                LocationPOIRes.class, listener, null);
    }

    /**
     * 24*60*60*1000 = 86,400,000 ms; the check uses >=, so exactly one day since the stored time
     * already counts as due.
     */
    public boolean checkIfNeedRequestPoiCode() {
        long lastRequestTime = BTEngine.singleton().getSpMgr().getLocationSp().getLastRequestPoiCodeTime();
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime >= 24*60*60*1000) { //超过24小时，需要重新获取
            return true;
        } else {
            return false;
        }
    }

    public NetCheckHostRes getNetCheckHostRes() {
        return netCheckHostRes;
    }

    /**
     * On code 0 the static timestamp is updated even when the reply is null; the cached host reply
     * is replaced only by a non-null one.
     */
    public int requestNetCheckHost() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                if (code == 0) {
                    mLastRequestNetCheckTime = System.currentTimeMillis();
                    NetCheckHostRes res = (NetCheckHostRes) o;
                    if (res != null) {
                        netCheckHostRes = res;
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/net/check/host/get", null, NetCheckHostRes.class, listener, null);
    }

    /**
     * Sends a 10-character random string with its native signature so the server can check the
     * app. If signing throws, encryptStr stays null and is still sent.
     */
    public int verifyAppInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appName", "btime.android.oversea");
        String random = RandomUtils.getRandomString(10);
        String encryptStr = null;
        try {
            encryptStr = BTEngine.singleton().native_getSignedUrl(random);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("encryptStr", encryptStr);
        params.put("random", random);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/commons/check/version/info", params,
                AppVersionSecretInfoRes.class, listener, null);
    }

    /**
     * Copies the image to a temp file, uploads it and reports the result through the listener. A
     * temp-file failure reports 100 and returns 0 synchronously. Otherwise a request id is
     * generated and returned at once, while the copy and upload run on new threads, so the
     * listener is called from those threads.
     */
    public int uploadImg(final String fileUrl, final FileUploadListener listener) {
        String fileType = BTFileUtils.getFileType(fileUrl);
        String postfix = null;
        // With no detectable type the suffix stays null, and File.createTempFile then uses ".tmp".
        if (fileType != null) {
            postfix = fileType;
        }
        File fileDir = null;
        try{
            fileDir = File.createTempFile("forum", postfix);
        }catch(IOException e) {
            e.printStackTrace();
        }
        if (fileDir == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, fileUrl, null);
            }
            return 0;
        }
        final String absolutePath = fileDir.getAbsolutePath();
        final int requestID = mRPCClient.generateRequestID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // createTempFile already created an empty file at this path, so it is removed
                // first and copyPhoto writes a fresh one.
                File file = new File(absolutePath);
                if (file.exists()) {
                    file.delete();
                }
                // Target width and minimum dimension are derived from the source image size, and
                // the copy is written at quality 85.
                int[] size = BTBitmapUtils.getImageSize(fileUrl, false);
                float minSize = Utils.calculateMinWidth(size);
                float width = Utils.getWidth(size, minSize);
                boolean copyResult = false;
                try {
                    copyResult = com.dw.babytime.util.BTBitmapUtils.copyPhoto(context, fileUrl, absolutePath, (int) width, (int) minSize, 85, false, 0, 0, null);
                }catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // A failed or out-of-memory copy reports 106 with the request id and removes any
                // partial temp file.
                if (copyResult == false) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestID, fileUrl, null);
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                LocalFileData localFileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(fileUrl);
                // The upload file type is looked up from the source file extension, and the file
                // goes to the forum farm.
                localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(ext));
                localFileData.setUploadTempPath(absolutePath);
                localFileData.setFarm("forum");
                FileUploadRunnable fileUploadRunnable = new FileUploadRunnable(localFileData, absolutePath.length(),
                        new com.dw.babytime.upload.FileUploadListener() {
                    @Override
                    public void onNewProgress(LocalFileData localFileData, int requestId, long progress) {
                    }
                    @Override
                    public void onNewActProgress(LocalFileData localFileData, int requestId, long actProgress) {
                    }
                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, int requestId) {

                    }
                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, FileDataRes res, String code) {
                        // 107 is reported when there is no server reply; otherwise the server rc
                        // and file data are passed through.
                        int rc = 107;
                        FileData fileData = null;
                        if(res != null){
                            rc = res.getRc();
                            fileData = res.getFileData();
                            if (rc == 0 && fileData != null) {
                                // On success the temp file is moved to the large-image path (index
                                // 1 of the returned array) and registered with FileCacheMgr, so
                                // the uploaded image is served from cache without a download.
                                String[] pathInfo = ImageUrlUtil.getLargeImageUrl(fileData);
                                if (pathInfo != null) {
                                    File file = new File(localFileData.getUploadTempPath());
                                    File fileDest = new File(pathInfo[1]);
                                    file.renameTo(fileDest);
                                    FileCacheMgr.Instance().addFile(pathInfo[1]);
                                }
                            }
                        }else {
                            rc = 107;
                        }
                        if (listener != null) {
                            listener.onFileUpload(rc, requestID, fileUrl, fileData);
                        }

                        // After a successful move nothing remains at absolutePath, so this delete
                        // only matters for failed uploads or a failed move.
                        File file = new File(absolutePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }, 0, 0, -1);
                new Thread(fileUploadRunnable).start();
            }
        }).start();
        return requestID;
    }

    /**
     * Asks the server for the country of the client's IP and stores its phone code as the area
     * code; an empty code leaves the stored value unchanged.
     */
    public int getAreaCodeByIP(){
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                if (code == 0) {
                    HostRes res = (HostRes)o;
                    if(res == null || TextUtils.isEmpty(res.getCountryPhoneCode())){
                        return;
                    }
                    String countryPhoneCode = res.getCountryPhoneCode();
                    BTEngine.singleton().getSpMgr().getCommonSp().setAreaCode(countryPhoneCode);
                }
            }
        };
        return mRPCClient.runGetHttps("/auth/judge/host/country", null, HostRes.class, listener, null);
    }

    /**
     * Stores the invite templates in CommonSp keyed by the baby id, so each baby keeps its own
     * list; a null reply stores nothing.
     */
    public int getInviteTemp(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid",bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
                if(code == 0){
                    BTEngine instance=BTEngine.singleton();
                    instance.getConfig();
                    InviteTempRes aboutRes = (InviteTempRes)o;
                    if (aboutRes != null) {
                        BTEngine.singleton().getSpMgr().getCommonSp().setInviteTempList(bid, aboutRes.getInviteContentInfos());
                    }
                }
            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/commons/baby/invite/temp/get", params, InviteTempRes.class, listener, null);
    }

    /**
     * Same config endpoint as refreshGetClientConfig, with a language parameter. On success with
     * isLanguageChange, language caches are refreshed before the photo config is stored.
     * afterResponse applies the config and then runs the runnable whatever the result code, so the
     * caller's continuation also runs after a failure.
     */
    public int getClientConfigByLang(String lang, final Runnable runnable, final boolean isLanguageChange) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lang", lang);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int rpcId, int code, Object o) {
                if (code == 0) {
                    if (isLanguageChange) {
                        BTEngine.singleton().getLanguageMgr().updateCacheAfterLangChange();
                    }
                    if (o instanceof ClientConfigRes) {
                        ClientConfigRes conf = (ClientConfigRes) o;
                        BTEngine.singleton().getSpMgr().getSettingSp().setPhotoConfigDatas(conf.getPhotoConfigDatas());
                    }
                }
            }

            @Override
            public void afterResponse(int rpcId, int code, Object o, Bundle bundle) {
                if (code == 0) {
                    ClientConfigRes conf = (ClientConfigRes) o;
                    applyClientConfig(conf);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
        return mRPCClient.runGetHttps("/commons/client/config/get", params, ClientConfigRes.class, listener, null);
    }
}
