/*
 * Part of the API server stand-in: all of its data, in memory, shared by every path. Other areas add their
 * own tables here as they come.
 */
package com.dw.stubserver;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.UserLocation;
import com.dw.btime.dto.feedback.Feedback;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.remind.UserRemindConfig;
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
import java.util.concurrent.CopyOnWriteArrayList;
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
        /** The FCM token /push/on/fcm bound to this session, null when push is off. */
        public volatile String pushToken;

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
        /** The lowercase hex MD5 of the file at downloadUrl (the app checks the download against it). */
        public String md5;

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
    /**
     * The server's switches, sent with every answer (serAppInfo): region upload hosts are on, so
     * uploads go to the host that /file/upload/server/get names (this server).
     */
    public volatile String serAppInfo = "{\"use_region_file\":\"1\"}";
    /** While true the server is out of service: every API path answers 503 and nothing is done. */
    public volatile boolean outOfService;
    /** When above 0, the server goes out of service once a block upload holds this many blocks. */
    public volatile int outOfServiceAfterBlocks;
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
    public volatile int maxVideoDuration = 180000; // ms, as the app reads it
    public volatile long maxPhotoSize = 10L * 1024 * 1024;
    public volatile String shareHost;
    /** The "lang" of each /commons/client/config/get request, in order. */
    public final List<String> configLangs = new CopyOnWriteArrayList<String>();

    /** Users by "areaCode phone" and by "snsType:snsUid". */
    public final Map<String, Long> uidByPhone = new ConcurrentHashMap<String, Long>();
    public final Map<String, Long> uidBySns = new ConcurrentHashMap<String, Long>();
    /** The verification code last sent to each "areaCode phone" (see certCode). */
    public final Map<String, String> certCodes = new ConcurrentHashMap<String, String>();
    /** Identification codes handed out by /identification/phone/cert/code/check, to the "areaCode phone". */
    public final Map<String, String> identCodes = new ConcurrentHashMap<String, String>();
    /** The relatives of each baby, the users who belong to it. */
    public final Map<Long, List<Relative>> relatives = new ConcurrentHashMap<Long, List<Relative>>();
    /** Messages by recipient uid, oldest first (see postMsg). */
    public final Map<Long, List<Msg>> msgs = new ConcurrentHashMap<Long, List<Msg>>();
    /** Each user's read mark per message group ("groupType_gid"): the highest mid read. */
    public final Map<Long, Map<String, Long>> msgRead = new ConcurrentHashMap<Long, Map<String, Long>>();
    public final Map<Long, UserRemindConfig> remindConfigs = new ConcurrentHashMap<Long, UserRemindConfig>();

    /** A message for one user: the app's UserMsg and who caused it. */
    public static class Msg {
        public final UserMsg userMsg;
        public final long fromUid;

        Msg(UserMsg userMsg, long fromUid) {
            this.userMsg = userMsg;
            this.fromUid = fromUid;
        }
    }

    /** Files by fid, as /file/upload and the block uploads answered them; their bytes are in files. */
    public final Map<Long, FileData> fileDatas = new ConcurrentHashMap<Long, FileData>();
    /** Block uploads begun and not yet ended, by fid. */
    public final Map<Long, BlockUpload> blockUploads = new ConcurrentHashMap<Long, BlockUpload>();

    /** Timeline entries by actid; each keeps its comments and quick likes in its own lists. */
    public final Map<Long, Activity> activities = new ConcurrentHashMap<Long, Activity>();
    public final Map<Long, ActivityViewRange> viewRanges = new ConcurrentHashMap<Long, ActivityViewRange>();
    public final Map<Long, GrowthData> growths = new ConcurrentHashMap<Long, GrowthData>();
    public final Map<Long, PregnantWeight> weights = new ConcurrentHashMap<Long, PregnantWeight>();

    /** The Q&A community (/quora): questions, answers, comments and replies by id. */
    public final Map<Long, com.dw.btime.dto.quora.Question> questions = new ConcurrentHashMap<>();
    public final Map<Long, com.dw.btime.dto.quora.Answer> answers = new ConcurrentHashMap<>();
    public final Map<Long, com.dw.btime.dto.quora.Comment> comments = new ConcurrentHashMap<>();
    public final Map<Long, com.dw.btime.dto.quora.Reply> replies = new ConcurrentHashMap<>();
    /** Idea comments (/idea) on an answer, and their replies, by id. */
    public final Map<Long, com.dw.btime.dto.idea.Comment> ideaComments = new ConcurrentHashMap<>();
    public final Map<Long, com.dw.btime.dto.idea.Reply> ideaReplies = new ConcurrentHashMap<>();
    /** Who likes what: a key such as "answer:12" to the uids that like it. */
    public final Map<String, Set<Long>> likes = new ConcurrentHashMap<String, Set<Long>>();
    /** Users each user has blocked, whose comments and replies are no longer shown to them. */
    public final Map<Long, Set<Long>> blocked = new ConcurrentHashMap<Long, Set<Long>>();
    public final List<Complain> complains = new CopyOnWriteArrayList<Complain>();
    public final List<Feedback> feedbacks = new CopyOnWriteArrayList<Feedback>();

    /** The last location each token reported (/commons/user/location/upload). */
    public final Map<String, UserLocation> locations = new ConcurrentHashMap<String, UserLocation>();
    /** Places the server can name for a location: {code, ISO country, latitude, longitude}. */
    public final List<Object[]> places = new CopyOnWriteArrayList<Object[]>();
    /** Web pages by the name the app asks for (/web/url/info/get): {title, body text[, in-app link, its text]}. */
    public final Map<String, String[]> webPages = new ConcurrentHashMap<String, String[]>();

    /** Shared by every server of a JVM: a server hands out an id once, as the app's files and tables keep them. */
    private static final AtomicLong ids = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    public Store() {
        phoneCodes.put("US", "1");
        phoneCodes.put("GB", "44");
        phoneCodes.put("JP", "81");
        phoneCodes.put("CN", "86");
        ipCountries.put("127.0.0.1", "US");
        places.add(new Object[]{"US-NYC", "US", 40.7128, -74.0060});
        places.add(new Object[]{"US-SFO", "US", 37.7749, -122.4194});
        places.add(new Object[]{"GB-LON", "GB", 51.5074, -0.1278});
        places.add(new Object[]{"JP-TYO", "JP", 35.6762, 139.6503});
        places.add(new Object[]{"CN-BJS", "CN", 39.9042, 116.4074});
        places.add(new Object[]{"CN-SHA", "CN", 31.2304, 121.4737});
        webPages.put("help", new String[]{"Help", "How to record your baby's days, share them with family and back them up.",
                "qbb6url://module?module=feedback", "Tell us what you think"});
        webPages.put("faq", new String[]{"Questions and answers", "Uploads resume where they stopped when the network comes back."});
        webPages.put("privacy", new String[]{"Privacy", "Entries are seen only by the family members the baby's owner invites."});
        webPages.put("agreement", new String[]{"User agreement", "Use the app for your own family's records."});
    }

    /** A block upload in progress: the blocks received so far, by index, kept until it ends. */
    public static class BlockUpload {
        public final long fid;
        public final String secret;
        public final long uid;
        public final Integer duration;
        public final Long orgFid;
        public final Map<Integer, byte[]> blocks = new ConcurrentHashMap<Integer, byte[]>();

        BlockUpload(long fid, String secret, long uid, Integer duration, Long orgFid) {
            this.fid = fid;
            this.secret = secret;
            this.uid = uid;
            this.duration = duration;
            this.orgFid = orgFid;
        }
    }

    public BlockUpload newBlockUpload(long uid, Integer duration, Long orgFid) {
        BlockUpload b = new BlockUpload(nextId(), newSecret(), uid, duration, orgFid);
        blockUploads.put(b.fid, b);
        return b;
    }

    /** A random secret (16 hex digits), as files, entries and posts carry. */
    public String newSecret() {
        return String.format("%016x", random.nextLong());
    }

    public boolean isMember(long uid, long bid) {
        Set<Long> bids = babiesOfUser.get(uid);
        if (bids == null) {
            return false;
        }
        synchronized (bids) {
            return bids.contains(bid);
        }
    }

    /** Adds or removes uid from the likers of key; true when that changed anything. */
    public boolean setLike(String key, long uid, boolean like) {
        Set<Long> set = likes.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
        return like ? set.add(uid) : set.remove(uid);
    }

    public boolean likes(String key, long uid) {
        Set<Long> set = likes.get(key);
        return set != null && set.contains(uid);
    }

    public int likeCount(String key) {
        Set<Long> set = likes.get(key);
        return set == null ? 0 : set.size();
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

    /** "areaCode phone", the key of a phone number. */
    public static String phoneKey(String areaCode, String phone) {
        return (areaCode == null ? "" : areaCode.replace("+", "")) + " " + phone;
    }

    /** The verification code the server last sent to the phone, or null (for tests: what the SMS says). */
    public String certCode(String areaCode, String phone) {
        return certCodes.get(phoneKey(areaCode, phone));
    }

    /** Random decimal digits, for verification codes. */
    public String randomDigits(int n) {
        return randomString(n, "0123456789");
    }

    /** n random characters of the alphabet. */
    public String randomString(int n, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** Drops every token of the user (all devices signed out). */
    public void dropSessionsOf(long uid) {
        sessions.values().removeIf(s -> s.uid == uid);
    }

    /** The user leaves the baby: no longer among its members nor its relatives. */
    public void removeBabyMember(long bid, long uid) {
        Set<Long> bids = babiesOfUser.get(uid);
        if (bids != null) {
            synchronized (bids) {
                bids.remove(bid);
            }
        }
        List<Relative> list = relatives.get(bid);
        if (list != null) {
            synchronized (list) {
                list.removeIf(r -> r.getUID() != null && r.getUID() == uid);
            }
        }
    }

    /** The user's relative entry of the baby, or null when the user doesn't belong to it. */
    public Relative relative(long bid, long uid) {
        List<Relative> list = relatives.get(bid);
        if (list != null) {
            synchronized (list) {
                for (Relative r : list) {
                    if (r.getUID() != null && r.getUID() == uid) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    /** The baby's relatives (a copy). */
    public List<Relative> relativesOf(long bid) {
        List<Relative> list = relatives.get(bid);
        if (list == null) {
            return new ArrayList<Relative>();
        }
        synchronized (list) {
            return new ArrayList<Relative>(list);
        }
    }

    /**
     * Posts a message to a user (UserMsg.uid is the recipient): groupType and gid name the group it
     * shows in: a baby's news (comments, likes, family) is groupType IMsg.GroupType.Activity with gid the
     * baby's bid (one group per baby, as BabyDynamicNotificationActivity shows it); Q&A news is
     * IMsg.GroupType.Interaction with gid IMsg.ReservedMsgGroup.Interaction. data is the msgType's JSON
     * (a MsgActivityComment for IMsg.MsgType.ActiComment...). A user posting to himself makes no
     * message; returns null then.
     */
    public UserMsg postMsg(long toUid, long fromUid, int groupType, long gid, int msgType, String data) {
        if (toUid <= 0 || toUid == fromUid) {
            return null;
        }
        UserMsg m = Dto.make(UserMsg.class, "mid", nextId(), "uid", toUid, "gid", gid, "groupType", groupType,
                "msgType", msgType, "data", data, "status", 0, "createDate", new java.util.Date(),
                "updateTime", System.currentTimeMillis());
        List<Msg> list = msgs.computeIfAbsent(toUid, k -> new ArrayList<Msg>());
        synchronized (list) {
            list.add(new Msg(m, fromUid));
        }
        System.out.println("StubServer message " + Dto.get(m, "mid") + " type " + msgType + " to user " + toUid);
        return m;
    }

    /** The user's messages, newest first (a copy). */
    public List<Msg> msgsOf(long uid) {
        List<Msg> list = msgs.get(uid);
        List<Msg> out = new ArrayList<Msg>();
        if (list != null) {
            synchronized (list) {
                out.addAll(list);
            }
        }
        java.util.Collections.reverse(out);
        return out;
    }
}
