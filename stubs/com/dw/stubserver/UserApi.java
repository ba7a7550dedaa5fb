/*
 * Part of the API server stand-in: sign-in and account, /identification (phone, verification code)
 * and /user, with the /commons lists the sign-in and profile screens show (dialling codes, default
 * avatars). The phone, the codes and the sns uid come encoded as PwdMaker.encode does under the
 * request's token; a signed-in user is the session's uid.
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.dto.commons.IntlPhoneCodeListRes;
import com.dw.btime.dto.commons.ListRes;
import com.dw.btime.dto.identification.IdentUserDataRes;
import com.dw.btime.dto.identification.IdentValidationCodeRes;
import com.dw.btime.dto.identification.IdentificationPhoneValidationRes;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.SnsAccount;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.dto.user.UserProfileRes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class UserApi {
    /** What /user/profile/update takes from the client's UserData; the rest is the server's. */
    private static final String[] PROFILE_FIELDS = {"screenName", "name", "avatar", "gender", "birthday", "des",
            "city", "province", "location", "geoEnabled", "babyBirthday", "babyGender", "babyType"};
    /** Country and dialling code of the countries /commons/intlphonecode/get lists. */
    private static final String[][] DIALLING_CODES = {
            {"Argentina", "54"}, {"Australia", "61"}, {"Austria", "43"}, {"Belgium", "32"}, {"Brazil", "55"},
            {"Canada", "1"}, {"Chile", "56"}, {"China", "86"}, {"Colombia", "57"}, {"Czech Republic", "420"},
            {"Denmark", "45"}, {"Egypt", "20"}, {"Finland", "358"}, {"France", "33"}, {"Germany", "49"},
            {"Greece", "30"}, {"Hong Kong", "852"}, {"India", "91"}, {"Indonesia", "62"}, {"Ireland", "353"},
            {"Israel", "972"}, {"Italy", "39"}, {"Japan", "81"}, {"Kenya", "254"}, {"Macau", "853"},
            {"Malaysia", "60"}, {"Mexico", "52"}, {"Netherlands", "31"}, {"New Zealand", "64"}, {"Nigeria", "234"},
            {"Norway", "47"}, {"Pakistan", "92"}, {"Philippines", "63"}, {"Poland", "48"}, {"Portugal", "351"},
            {"Russia", "7"}, {"Saudi Arabia", "966"}, {"Singapore", "65"}, {"South Africa", "27"},
            {"South Korea", "82"}, {"Spain", "34"}, {"Sweden", "46"}, {"Switzerland", "41"}, {"Taiwan", "886"},
            {"Thailand", "66"}, {"Turkey", "90"}, {"Ukraine", "380"}, {"United Arab Emirates", "971"},
            {"United Kingdom", "44"}, {"United States", "1"}, {"Vietnam", "84"}};
    /** The colours of the default avatars. */
    private static final Color[] AVATAR_COLORS = {new Color(0xF4A6A6), new Color(0xA6C8F4), new Color(0xB8E0A8),
            new Color(0xF4D8A6)};
    /** validateType of a phone that is to register (IIdentification.PhoneValidateType.registe). */
    private static final int VALIDATE_REGISTER = 2;

    private UserApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        server.get("/commons/intlphonecode/get", request -> {
            List<IntlPhoneCode> list = new ArrayList<IntlPhoneCode>();
            for (int i = 0; i < DIALLING_CODES.length; i++) {
                list.add(Dto.make(IntlPhoneCode.class, "id", i + 1, "country", DIALLING_CODES[i][0],
                        "code", DIALLING_CODES[i][1]));
            }
            return Dto.make(IntlPhoneCodeListRes.class, "intlPhoneCodes", list);
        });

        // Plain round avatars in a few colours, made once and then served as stored files.
        final List<String> avatars = new ArrayList<String>();
        server.get("/commons/default/avatars/get", request -> {
            synchronized (avatars) {
                if (avatars.isEmpty()) {
                    for (Color c : AVATAR_COLORS) {
                        avatars.add(server.fileUrl(store.putFile("avatar.png", "image/png", avatarPng(c)).id));
                    }
                }
                return Dto.make(ListRes.class, "list", new ArrayList<String>(avatars));
            }
        });

        server.post("/identification/phone/validate", request -> {
            String key = phoneKey(request);
            if (request.longParam("validateType", 0) == VALIDATE_REGISTER && store.uidByPhone.containsKey(key)) {
                throw new ApiException(Rc.USER_EXISTED, "This phone number is already registered");
            }
            return new IdentificationPhoneValidationRes();
        });

        // A new random code per send; the SMS is the server's log (and Store.certCode for tests).
        server.post("/identification/phone/cert/code/send", request -> {
            String key = phoneKey(request);
            String code = store.randomDigits(4);
            store.certCodes.put(key, code);
            System.out.println("StubServer verification code for +" + key + ": " + code);
            return new IdentValidationCodeRes();
        });

        // The right code is used up and exchanged for an identification code that signs in (an
        // existing user, userData set) or registers (no user yet, userData null).
        server.post("/identification/phone/cert/code/check", request -> {
            String key = phoneKey(request);
            String code = decoded(request, "code");
            if (code == null || !store.certCodes.remove(key, code)) {
                throw new ApiException(Rc.CODE_INVALID, "The verification code is wrong");
            }
            String ident = store.randomDigits(16);
            store.identCodes.put(ident, key);
            Long uid = store.uidByPhone.get(key);
            return Dto.make(IdentUserDataRes.class, "code", ident,
                    "userData", uid == null ? null : store.users.get(uid), "existPassword", 0);
        });

        server.post("/identification/phone/cert/code/login", request -> {
            String key = phoneKey(request);
            String ident = decoded(request, "code");
            if (ident == null) {
                ident = request.param("code");
            }
            if (ident == null || !store.identCodes.remove(ident, key)) {
                throw new ApiException(Rc.CODE_INVALID, "The verification code is wrong or used");
            }
            Long uid = store.uidByPhone.get(key);
            if (uid == null) {
                throw new ApiException(Rc.USER_NOT_EXIST, "No user has this phone number");
            }
            return signIn(store, request, uid, false);
        });

        // Registration by phone: the identification code from the code check proves the phone.
        server.post("/user/reg", request -> {
            UserData body = request.body(UserData.class);
            String ident = "0".equals(request.param("simple")) ? decoded(request, "validationCode")
                    : request.param("validationCode");
            if (body == null || body.getPhone() == null || empty(body.getScreenName())) {
                throw new ApiException(Rc.PARAM_ERROR, "phone and screenName are needed");
            }
            String key = Store.phoneKey(body.getAreaCode(), body.getPhone());
            if (store.uidByPhone.containsKey(key)) {
                throw new ApiException(Rc.USER_EXISTED, "This phone number is already registered");
            }
            if (ident == null || !store.identCodes.remove(ident, key)) {
                throw new ApiException(Rc.CODE_INVALID, "The verification code is wrong or used");
            }
            UserData user = newUser(store, body.getScreenName(), body.getAvatar());
            user.setPhone(body.getPhone());
            user.setAreaCode(body.getAreaCode());
            store.uidByPhone.put(key, user.getUID());
            if (!"false".equals(request.param("autoLogin"))) {
                return signIn(store, request, user.getUID(), true);
            }
            return Dto.make(LoginRes.class, "uid", user.getUID(), "userData", user, "newUser", true);
        });

        // Facebook and the like: one user per sns account, made on first sign-in when autoRegister.
        server.post("/user/login/sns", request -> {
            SnsAccount account = request.body(SnsAccount.class);
            String snsUid = account == null ? null : NativeScheme.decodePassword(account.getSnsUid(), request.session.token);
            if (snsUid == null) {
                throw new ApiException(Rc.PARAM_ERROR, "bad snsUid");
            }
            String key = account.getSnsType() + ":" + snsUid;
            Long uid = store.uidBySns.get(key);
            if (uid != null) {
                return signIn(store, request, uid, false);
            }
            if (!"true".equals(request.param("autoRegister"))) {
                throw new ApiException(Rc.USER_NOT_EXIST, "No user has this account");
            }
            Object detail = Dto.get(account, "userDetail");
            String nick = detail == null ? null : Dto.<String>get(detail, "nickName");
            UserData user = newUser(store, empty(nick) ? "User " + snsUid : nick,
                    detail == null ? null : Dto.<String>get(detail, "avatarUrl"));
            store.uidBySns.put(key, user.getUID());
            return signIn(store, request, user.getUID(), true);
        });

        // The token stays (the app asks /auth again anyway) but no longer has a user.
        server.post("/user/logout", request -> {
            request.session.uid = 0;
            return new CommonRes();
        });

        // Every other device of the user is signed out: their tokens are dropped.
        server.post("/user/logout/all/devices", request -> {
            long uid = signedIn(request);
            store.sessions.values().removeIf(s -> s.uid == uid && s != request.session);
            return new CommonRes();
        });

        server.get("/user/profile/get", request -> {
            long uid = request.longParam("uid", request.uid());
            UserData user = store.users.get(uid);
            if (user == null) {
                throw new ApiException(Rc.USER_NOT_EXIST, "no user " + uid);
            }
            return Dto.make(UserProfileRes.class, "userData", user);
        });

        server.post("/user/profile/update", request -> {
            UserData user = store.users.get(signedIn(request));
            UserData body = request.body(UserData.class);
            if (body != null) {
                for (String field : PROFILE_FIELDS) {
                    Object value = Dto.get(body, field);
                    if (value != null) {
                        Dto.set(user, field, value);
                    }
                }
            }
            return new CommonRes();
        });
    }

    /** The session's user id; a token with no user answers TOKEN_INVALID. */
    static long signedIn(ApiRequest request) throws ApiException {
        if (request.uid() <= 0 || request.session == null) {
            throw new ApiException(Rc.TOKEN_INVALID, "not signed in");
        }
        return request.uid();
    }

    /** A parameter encoded by PwdMaker.encode under the request's token, decoded; null if it isn't. */
    static String decoded(ApiRequest request, String name) {
        String raw = request.rawParams.get(name);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        // Base64 travels unescaped in the query, so its '+' would be lost to URL-decoding.
        String value = NativeScheme.decodePassword(raw, request.session.token);
        return value != null ? value : NativeScheme.decodePassword(request.param(name), request.session.token);
    }

    /** The Store key of the request's phone (encoded "phone", "areaCode"); a malformed one is refused. */
    private static String phoneKey(ApiRequest request) throws ApiException {
        String phone = decoded(request, "phone");
        if (phone == null || !phone.matches("[0-9]{5,15}")) {
            throw new ApiException(Rc.PHONE_INVALID, "Please enter a valid phone number");
        }
        return Store.phoneKey(request.param("areaCode"), phone);
    }

    private static UserData newUser(Store store, String screenName, String avatar) {
        UserData user = new UserData();
        user.setUID(store.nextId());
        user.setScreenName(screenName);
        user.setAvatar(avatar);
        user.setRegTime(new Date());
        user.setStatus(0);
        // A registered account (0); the app takes a missing or positive type for a visitor.
        user.setAccountType(0);
        user.setMaxSpace(10L * 1024 * 1024 * 1024);
        user.setUsedSpace(0L);
        store.users.put(user.getUID(), user);
        return user;
    }

    /** Binds the user to the request's token. */
    private static LoginRes signIn(Store store, ApiRequest request, long uid, boolean newUser) {
        request.session.uid = uid;
        UserData user = store.users.get(uid);
        user.setLastLogin(new Date());
        return Dto.make(LoginRes.class, "uid", uid, "userData", user, "newUser", newUser);
    }

    private static byte[] avatarPng(Color color) {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillOval(0, 0, 160, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
