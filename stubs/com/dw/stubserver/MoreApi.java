/*
 * Part of the API server stand-in: feedback (/feedback/add/with/image), the app's signature check
 * (/commons/check/version/info), named web pages (/web/url/info/get, served by the stand-in at /pages/{name}, a prefix no API path shares,
 * with the in-app link a page names)
 * and locations (/commons/user/location/upload, /commons/lbs/location/poi/get: the place of Store.places
 * nearest to the location last reported with the token, else the first place of the client's country).
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.AppVersionSecretInfo;
import com.dw.btime.dto.commons.AppVersionSecretInfoRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.LocationPOIData;
import com.dw.btime.dto.commons.LocationPOIRes;
import com.dw.btime.dto.commons.UserLocation;
import com.dw.btime.dto.commons.WebViewInfo;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.dw.btime.dto.feedback.Feedback;
import com.dw.btime.dto.file.FileData;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class MoreApi {
    private MoreApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        // Text is needed; images (a JSON list of FileData) must be files uploaded to this server.
        server.post("/feedback/add/with/image", request -> {
            Feedback fb = request.body(Feedback.class);
            String text = fb == null ? null : Dto.get(fb, "text");
            if (text == null || text.trim().isEmpty()) {
                throw new ApiException(Rc.PARAM_ERROR, "empty feedback");
            }
            String images = Dto.get(fb, "imgData");
            if (images != null) {
                List<FileData> files = server.gson.fromJson(images, new TypeToken<List<FileData>>() { }.getType());
                for (FileData f : files) {
                    FileApi.file(store, f.getFid() == null ? 0 : f.getFid(), f.getSecret());
                }
            }
            store.feedbacks.add(fb);
            return new CommonRes();
        });

        // The app signs a random string as the btime stand-in signs URLs; the answer says whether it checks out.
        server.get("/commons/check/version/info", request -> {
            String random = request.requireParam("random");
            boolean ok = NativeScheme.signUrl(random).equals(request.param("encryptStr"));
            Store.Release release = store.releases.get(request.requireParam("appName"));
            return Dto.make(AppVersionSecretInfoRes.class, "info", Dto.make(AppVersionSecretInfo.class,
                    "checkResult", ok ? "pass" : "fail",
                    "version", release == null ? null : release.version,
                    "versionCode", release == null ? null : release.versionCode,
                    "versionDesc", release == null ? null : release.des));
        });

        server.get("/web/url/info/get", request -> {
            String name = request.requireParam("webinfo");
            if (!store.webPages.containsKey(name)) {
                throw new ApiException(Rc.PARAM_ERROR, "no web page " + name);
            }
            return Dto.make(WebViewInfoRes.class, "web", Dto.make(WebViewInfo.class, "url", server.url() + "/pages/" + name));
        });

        server.raw("/pages/", exchange -> {
            try {
                String[] page = store.webPages.get(exchange.getRequestURI().getPath().substring("/pages/".length()));
                if (page == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(page[0])
                            + "</title></head><body><h1>" + escape(page[0]) + "</h1><p>" + escape(page[1]) + "</p>"
                            + (page.length > 3 ? "<p><a href=\"" + escape(page[2]) + "\">" + escape(page[3]) + "</a></p>" : "")
                            + "</body></html>";
                    StubServer.send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });

        server.post("/commons/user/location/upload", request -> {
            UserLocation location = request.body(UserLocation.class);
            if (location == null || Dto.get(location, "latitude") == null || Dto.get(location, "longitude") == null) {
                throw new ApiException(Rc.PARAM_ERROR, "no location");
            }
            store.locations.put(request.session.token, location);
            return new CommonRes();
        });

        server.get("/commons/lbs/location/poi/get", request -> {
            UserLocation location = store.locations.get(request.session.token);
            String code = null;
            if (location != null) {
                double lat = Dto.<Double>get(location, "latitude"), lon = Dto.<Double>get(location, "longitude");
                double best = Double.MAX_VALUE;
                for (Object[] place : store.places) {
                    double d = distanceKm(lat, lon, (Double) place[2], (Double) place[3]);
                    if (d < best) {
                        best = d;
                        code = (String) place[0];
                    }
                }
            } else {
                String country = store.ipCountries.get(request.clientAddress);
                for (Object[] place : store.places) {
                    if (code == null && place[1].equals(country)) {
                        code = (String) place[0];
                    }
                }
            }
            return Dto.make(LocationPOIRes.class, "location", code == null ? null : Dto.make(LocationPOIData.class, "poiCode", code));
        });
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
