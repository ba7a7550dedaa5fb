/*
 * Part of the API server stand-in: all of its data, in memory, shared by every path. Other areas add their
 * own tables here as they come.
 */
package com.dw.stubserver;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.user.UserData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    /** What a token stands for: the device that asked /auth and, once signed in, its user. */
    public static class Session {
        public final String token;
        public final String device;
        public volatile long uid;
        public volatile DeviceInfo deviceInfo;
        /** Server time of the last /commons/app/resume, 0 before any. */
        public volatile long resumeTime;
        /** resumeTime as the client reported it with its last /commons/app/pause, -1 before any. */
        public volatile long pausedResumeTime = -1;

        Session(String token, String device) {
            this.token = token;
            this.device = device;
        }
    }

    /** A published version of an app, what /commons/check/app/update/v2 offers. */
    public static class Release {
        public final String appName;
        public final int versionCode;
        public final String version;
        public final String des;
        public final String downloadUrl;

        public Release(String appName, int versionCode, String version, String des, String downloadUrl) {
            this.appName = appName;
            this.versionCode = versionCode;
            this.version = version;
            this.des = des;
            this.downloadUrl = downloadUrl;
        }
    }

    /** A file the server holds and serves under /download/{id}. */
    public static class StoredFile {
        public final long id;
        public final String name;
        public final String contentType;
        public final byte[] data;

        StoredFile(long id, String name, String contentType, byte[] data) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The app keys of the apps the server serves (the app's own key and its test-environment key). */
    public final Set<String> appKeys = new HashSet<String>(Arrays.asList("4b873cf7", "<app-key>", "<test-app-key>"));
    /** How far a request's timestamp may be from the server's clock. */
    public volatile long timestampWindowMs = 24L * 60 * 60 * 1000;

    public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    public final Map<Long, UserData> users = new ConcurrentHashMap<Long, UserData>();
    public final Map<Long, BabyData> babies = new ConcurrentHashMap<Long, BabyData>();
    /** The babies each user belongs to, in the order joined. */
    public final Map<Long, Set<Long>> babiesOfUser = new ConcurrentHashMap<Long, Set<Long>>();
    public final Map<Long, StoredFile> files = new ConcurrentHashMap<Long, StoredFile>();
    /** Latest release per app name. */
    public final Map<String, Release> releases = new ConcurrentHashMap<String, Release>();

    /** ISO country code to dialling code, for the countries the server knows. */
    public final Map<String, String> phoneCodes = new LinkedHashMap<String, String>();
    /** Client addresses the server can place, address to ISO country code. */
    public final Map<String, String> ipCountries = new ConcurrentHashMap<String, String>();

    /** What /commons/client/config/get hands out. */
    public volatile int maxVideoDuration = 180;
    public volatile long maxPhotoSize = 10L * 1024 * 1024;
    public volatile String shareHost;

    private final AtomicLong ids = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    public Store() {
        phoneCodes.put("US", "1");
        phoneCodes.put("GB", "44");
        phoneCodes.put("JP", "81");
        phoneCodes.put("CN", "86");
        ipCountries.put("127.0.0.1", "US");
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** A new session with a fresh random token (32 hex digits). */
    public Session newSession(String device) {
        StringBuilder sb = new StringBuilder();
        byte[] b = new byte[16];
        random.nextBytes(b);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        Session s = new Session(sb.toString(), device);
        sessions.put(s.token, s);
        return s;
    }

    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public List<BabyData> babiesOf(long uid) {
        List<BabyData> list = new ArrayList<BabyData>();
        Set<Long> bids = babiesOfUser.get(uid);
        if (bids != null) {
            synchronized (bids) {
                for (Long bid : bids) {
                    BabyData baby = babies.get(bid);
                    if (baby != null) {
                        list.add(baby);
                    }
                }
            }
        }
        return list;
    }

    public void addBabyMember(long bid, long uid) {
        Set<Long> bids = babiesOfUser.get(uid);
        if (bids == null) {
            babiesOfUser.putIfAbsent(uid, new LinkedHashSet<Long>());
            bids = babiesOfUser.get(uid);
        }
        synchronized (bids) {
            bids.add(bid);
        }
    }

    public StoredFile putFile(String name, String contentType, byte[] data) {
        StoredFile f = new StoredFile(nextId(), name, contentType, data);
        files.put(f.id, f);
        return f;
    }
}
