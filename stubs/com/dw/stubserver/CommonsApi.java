/*
 * Part of the API server stand-in: the /commons paths of the app's start (resume and pause reports, the
 * net-check host, the client config, the update check).
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.dto.device.DeviceInfo;

import java.util.Date;

final class CommonsApi {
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

        server.get("/commons/client/config/get", request -> Dto.make(ClientConfigRes.class,
                "host", store.shareHost != null ? store.shareHost : server.url(),
                "maxVideoDuration", store.maxVideoDuration,
                "maxPhotoSize", store.maxPhotoSize));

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
                    "downloadUrlSign", NativeScheme.signUrl(release.downloadUrl));
        });
    }
}
