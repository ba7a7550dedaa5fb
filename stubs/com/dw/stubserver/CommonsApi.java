/*
 * Part of the API server stand-in: the /commons paths of the app's start (resume and pause reports, the
 * net-check host, the client config (each request's language kept; the video sizes and bitrates that uploads
 * are coded to; the photo qualities offered), the update check against a newer release published with publishNewerRelease).
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.dto.device.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

public final class CommonsApi {
    private CommonsApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        server.post("/commons/app/resume", request -> {
            DeviceInfo info = request.body(DeviceInfo.class);
            if (info != null) {
                request.session.deviceInfo = info;
            }
            request.session.resumeTime = new Date().getTime();
            return new CommonRes();
        });

        server.post("/commons/app/pause", request -> {
            request.session.pausedResumeTime = request.longParam("resumeTime", 0);
            return new CommonRes();
        });

        // The client pings and trace-routes the host it reached this server by.
        server.get("/commons/net/check/host/get", request -> {
            NetCheckHostRes res = new NetCheckHostRes();
            res.setPingHost(request.host);
            res.setTracertHost(request.host);
            return res;
        });

        server.get("/commons/client/config/get", request -> {
            if (request.param("lang") != null) {
                store.configLangs.add(request.param("lang"));
            }
            return Dto.make(ClientConfigRes.class,
                    "host", store.shareHost != null ? store.shareHost : server.url(),
                    "maxVideoDuration", store.maxVideoDuration,
                    "maxPhotoSize", store.maxPhotoSize,
                    "photoConfigDatas", Arrays.asList(
                            Dto.make(ClientPhotoConfigData.class, "type", 1, "title", "Standard", "des", "Smaller files"),
                            Dto.make(ClientPhotoConfigData.class, "type", 2, "title", "High", "des", "Sharp",
                                    "defaultChoice", true),
                            Dto.make(ClientPhotoConfigData.class, "type", 3, "title", "Original", "des", "As taken")),
                    "relationShipCodes", BabyApi.relationshipCodes(),
                    "videoBitrateList", Arrays.asList(
                            Dto.make(ClientVideoBitrateData.class, "width", 854, "height", 480, "videoBitrate", 1200000),
                            Dto.make(ClientVideoBitrateData.class, "width", 1280, "height", 720, "videoBitrate", 2500000)));
        });


        // A newer release of the app than the client's version code is offered, with its download URL
        // signed as the btime stand-in's native_getSignedUrl signs it.
        server.get("/commons/check/app/update/v2", request -> {
            String appName = request.requireParam("appName");
            long versionCode = request.longParam("appVCode", 0);
            Store.Release release = store.releases.get(appName);
            if (release == null || release.versionCode <= versionCode) {
                return Dto.make(AppVersionRes.class, "newVersion", false);
            }
            return Dto.make(AppVersionRes.class, "newVersion", true,
                    "versionCode", release.versionCode,
                    "version", release.version,
                    "des", release.des,
                    "downloadUrl", release.downloadUrl,
                    "downloadUrlSign", NativeScheme.signUrl(release.downloadUrl),
                    "encryptionCode", release.md5);
        });
    }

    /**
     * Publishes a release of the app newer than its build (version code 20), its package held and served at
     * /download/{id}. Not done by default: the app's start checks for updates and would show its update
     * dialog over every screen.
     */
    public static Store.Release publishNewerRelease(StubServer server) {
        byte[] apk = "PK\3\4 babytime 1.6 package".getBytes(StandardCharsets.UTF_8);
        Store.Release latest = new Store.Release(APP_NAME, 21, "1.6", "Faster uploads and a new growth chart.",
                server.fileUrl(server.store().putFile("babytime-1.6.apk", "application/vnd.android.package-archive", apk).id));
        latest.md5 = md5(apk);
        server.store().releases.put(APP_NAME, latest);
        return latest;
    }

    /** The name the app's update check gives (About, the start's automatic check). */
    static final String APP_NAME = "btime.android.oversea";

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
