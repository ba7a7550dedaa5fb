/*
 * Part of the API server stand-in: the /baby paths (babies, their relatives, invitation codes) and the
 * invitation texts. A baby's members are its relatives (Store.relatives, and Store.babiesOfUser); the
 * creator manages it (right 1), others join with the code BID + secret. A BabyData is answered as the
 * asking user sees it: relationship, right and babyOrder are that user's (from his Relative).
 */
package com.dw.stubserver;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.baby.InviteTempRes;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.baby.RelativeListRes;
import com.dw.btime.dto.baby.RelativeRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.user.UserData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class BabyApi {
    /** What the client may change of a baby (/baby/info/update). */
    private static final String[] BABY_FIELDS = {"nickName", "birthday", "gender", "height", "weight", "avatar",
            "cover", "blood", "babyType", "edcTime", "lastMenstrualPeriod", "pCareVisible"};
    /** Letters of the invitation secret: no I or O, so a code read aloud can't be taken for digits. */
    private static final String SECRET_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

    private BabyApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        // Topped babies first (latest topped first), then in the order joined.
        server.get("/baby/and/litclass/list/get", request -> {
            ArrayList<BabyData> list = new ArrayList<BabyData>();
            for (BabyData b : store.babiesOf(request.uid())) {
                list.add(view(server, b.getBID(), request.uid()));
            }
            list.sort((a, b) -> Integer.compare(order(b), order(a)));
            return Dto.make(LitClassAndBabyListRes.class, "babyDatas", list);
        });

        server.post("/baby/new", request -> {
            long uid = UserApi.signedIn(request);
            BabyData body = request.body(BabyData.class);
            if (body == null || body.getNickName() == null) {
                throw new ApiException(Rc.PARAM_ERROR, "the baby needs a nickName");
            }
            BabyData baby = new BabyData();
            copy(body, baby);
            long bid = store.nextId();
            baby.setBID(bid);
            baby.setCreator(uid);
            baby.setRegTime(new Date());
            baby.setSecret(newSecret(store));
            // A baby made with a due date is a pregnancy; any other is born.
            Dto.set(baby, "babyType", baby.getEdcTime() != null ? IBaby.BABY_TYPE_PREGNANT : IBaby.BABY_TYPE_NORMAL);
            store.babies.put(bid, baby);
            Relative relative = addRelative(store, bid, uid, body.getRelationship(), request.param("title"),
                    IBaby.RELATIVE_RIGHT_ALL, 0);
            return Dto.make(NewBabyRes.class, "bid", bid, "babyData", view(server, bid, uid),
                    "relative", relative, "relativeInfos", copyCandidates(store, uid, bid));
        });

        server.get("/baby/info/get", request -> {
            long bid = request.longParam("bid", 0);
            member(store, request, bid);
            return Dto.make(BabyDataRes.class, "babyData", view(server, bid, request.uid()));
        });

        server.post("/baby/info/update", request -> {
            BabyData body = request.body(BabyData.class);
            long bid = body == null || body.getBID() == null ? 0 : body.getBID();
            Relative me = member(store, request, bid);
            if (me.getRight() != null && me.getRight() == IBaby.RELATIVE_RIGHT_READ_ONLY) {
                throw new ApiException(IBaby.ERR_RESPONSE, "You can only view this baby");
            }
            copy(body, store.babies.get(bid));
            return Dto.make(BabyDataRes.class, "babyData", view(server, bid, request.uid()));
        });

        // A pregnancy is born: its name, birthday and gender become the baby's.
        server.post("/baby/born", request -> {
            BabyData body = request.body(BabyData.class);
            long bid = body == null || body.getBID() == null ? 0 : body.getBID();
            Relative me = member(store, request, bid);
            if (me.getRight() != null && me.getRight() == IBaby.RELATIVE_RIGHT_READ_ONLY) {
                throw new ApiException(IBaby.ERR_RESPONSE, "You can only view this baby");
            }
            BabyData baby = store.babies.get(bid);
            for (String field : new String[] {"nickName", "birthday", "gender"}) {
                if (Dto.get(body, field) != null) {
                    Dto.set(baby, field, Dto.get(body, field));
                }
            }
            Dto.set(baby, "babyType", IBaby.BABY_TYPE_BORNED);
            return Dto.make(BabyDataRes.class, "babyData", view(server, bid, request.uid()));
        });

        // The babies a tool (IBaby.BabyInfoType) serves: the labour record serves pregnancies, the
        // others born babies.
        server.get("/baby/info/list/get", request -> {
            int type = (int) request.longParam("type", 0);
            List<BabyInfo> list = new ArrayList<BabyInfo>();
            for (BabyData b : store.babiesOf(request.uid())) {
                boolean pregnant = b.getBabyType() != null && b.getBabyType() == IBaby.BABY_TYPE_PREGNANT;
                if (pregnant == (type == IBaby.BabyInfoType.CHILDBIRTH_PACKAGE)) {
                    list.add(Dto.make(BabyInfo.class, "babyData", view(server, b.getBID(), request.uid())));
                }
            }
            return Dto.make(BabyInfoListRes.class, "type", type, "list", list);
        });

        server.post("/baby/top/set", request -> {
            long bid = request.longParam("bid", 0);
            Relative me = member(store, request, bid);
            Integer order = null;
            if ("true".equals(request.param("top"))) {
                int max = 0;
                for (BabyData b : store.babiesOf(request.uid())) {
                    max = Math.max(max, order(view(server, b.getBID(), request.uid())));
                }
                order = max + 1;
            }
            me.setBabyOrder(order);
            return Dto.make(BabyDataRes.class, "babyData", view(server, bid, request.uid()));
        });

        server.post("/baby/invitation/code/reset", request -> {
            long bid = request.longParam("bid", 0);
            manager(member(store, request, bid));
            store.babies.get(bid).setSecret(newSecret(store));
            return Dto.make(BabyDataRes.class, "babyData", view(server, bid, request.uid()));
        });

        // Joining a baby by its invitation code; the baby's creator gets a message about it.
        server.post("/baby/relative/add/current_user", request -> {
            long uid = UserApi.signedIn(request);
            String code = request.requireParam("inviteCode").trim();
            BabyData baby = null;
            for (BabyData b : store.babies.values()) {
                if ((b.getBID() + b.getSecret()).equalsIgnoreCase(code)) {
                    baby = b;
                }
            }
            if (baby == null) {
                throw new ApiException(IBaby.ERR_INVITATION_INVALID, "The invitation code is wrong or has been reset");
            }
            long bid = baby.getBID();
            if (store.relative(bid, uid) != null) {
                throw new ApiException(IBaby.ERR_RELATIONSHIP_EXISTED, "You are already in this baby's family");
            }
            Relative relative = addRelative(store, bid, uid, null, null, IBaby.RELATIVE_RIGHT_WRITE, baby.getCreator());
            notifyCreator(server, bid, uid, relative);
            return Dto.make(BindRelativeRes.class, "babyData", view(server, bid, uid), "relative", relative);
        });

        // Copies into a new baby relatives of the user's other babies (what /baby/new offered as
        // relativeInfos), each told by a message.
        server.post("/baby/relative/add/batch", request -> {
            long uid = UserApi.signedIn(request);
            List<RelativeInfo> infos = request.body(new TypeToken<List<RelativeInfo>>() { }.getType());
            if (infos != null) {
                for (RelativeInfo info : infos) {
                    long bid = info.getBid() == null ? 0 : info.getBid();
                    manager(member(store, request, bid));
                    Relative source = findCandidate(store, uid, bid, info);
                    if (source != null && store.relative(bid, source.getUID()) == null) {
                        Relative r = addRelative(store, bid, source.getUID(), info.getRelationship(), info.getTitle(),
                                IBaby.RELATIVE_RIGHT_WRITE, uid);
                        r.setRsName(info.getRsName());
                        store.postMsg(source.getUID(), uid, IMsg.GroupType.Activity, bid,
                                IMsg.MsgType.NEW_RELATIVE_COPIED, server.gson.toJson(r));
                    }
                }
            }
            return new CommonRes();
        });

        server.get("/baby/relative/get/specified_user", request -> {
            long bid = request.longParam("bid", 0);
            member(store, request, bid);
            Relative r = store.relative(bid, request.longParam("uid", 0));
            if (r == null) {
                throw new ApiException(IBaby.ERR_RELATIONSHIP_NOT_EXISTED, "not in this baby's family");
            }
            return Dto.make(RelativeRes.class, "relative", r);
        });

        server.get("/baby/relative/list/get", request -> {
            long bid = request.longParam("bid", 0);
            member(store, request, bid);
            return Dto.make(RelativeListRes.class, "list", new ArrayList<Relative>(store.relativesOf(bid)));
        });

        // A user sets his own relationship and title; the manager may set anyone's, and rights.
        server.post("/baby/relative/info/update", request -> {
            Relative body = request.body(Relative.class);
            long bid = body == null || body.getBID() == null ? 0 : body.getBID();
            Relative me = member(store, request, bid);
            Relative r = body.getUID() == null ? me : store.relative(bid, body.getUID());
            if (r == null) {
                throw new ApiException(IBaby.ERR_RELATIONSHIP_NOT_EXISTED, "not in this baby's family");
            }
            boolean isManager = me.getRight() != null && me.getRight() == IBaby.RELATIVE_RIGHT_ALL;
            if (r != me && (!isManager || r.getUID().equals(store.babies.get(bid).getCreator()))) {
                throw new ApiException(IBaby.ERR_RELATIVE_CREATOR_CAN_NOT_MODIFY, "You can't change this relative");
            }
            for (String field : new String[] {"relationship", "title", "rsName"}) {
                if (Dto.get(body, field) != null) {
                    Dto.set(r, field, Dto.get(body, field));
                }
            }
            if (isManager && r != me && body.getRight() != null) {
                r.setRight(body.getRight());
            }
            r.setUpdateTime(new Date());
            return Dto.make(RelativeRes.class, "relative", r);
        });

        // A visit counts on the visitor's relative entry and tells the baby's creator.
        server.post("/baby/relative/visited", request -> {
            long bid = request.longParam("bid", 0);
            Relative me = member(store, request, bid);
            me.setVisitNum(me.getVisitNum() == null ? 1 : me.getVisitNum() + 1);
            me.setVisitTime(new Date());
            notifyCreator(server, bid, request.uid(), me);
            return new CommonRes();
        });

        // Removes a relative (uid, or the relative's id), the asking user himself when neither. A
        // manager leaving a baby others still have gets them back (relatives) to pick a new manager
        // from, and nothing is removed.
        server.post("/baby/relative/remove/check", request -> {
            long bid = request.longParam("bid", 0);
            Relative me = member(store, request, bid);
            Relative target = me;
            if (request.param("uid") != null) {
                target = store.relative(bid, request.longParam("uid", 0));
            } else if (request.param("id") != null) {
                target = null;
                for (Relative r : store.relativesOf(bid)) {
                    if (r.getID() == request.longParam("id", 0)) {
                        target = r;
                    }
                }
            }
            if (target == null) {
                throw new ApiException(IBaby.ERR_RELATIONSHIP_NOT_EXISTED, "not in this baby's family");
            }
            if (target != me) {
                manager(me);
                if (target.getUID().equals(store.babies.get(bid).getCreator())) {
                    throw new ApiException(IBaby.ERR_RELATIVE_CREATOR_CAN_NOT_DELETE, "The baby's creator can't be removed");
                }
            } else if (isManager(me)) {
                List<Relative> others = othersOf(store, bid, me);
                if (!others.isEmpty() && !hasOtherManager(others)) {
                    return Dto.make(BabyDataRes.class, "relatives", others);
                }
            }
            leave(store, bid, target.getUID());
            return Dto.make(BabyDataRes.class, "babyData",
                    store.relative(bid, request.uid()) == null ? null : view(server, bid, request.uid()));
        });

        server.post("/baby/relative/remove/and/transfer/manager", request -> {
            long bid = request.longParam("bid", 0);
            Relative me = member(store, request, bid);
            long uid = request.longParam("uid", request.uid());
            Relative leaving = store.relative(bid, uid);
            Relative next = store.relative(bid, request.longParam("transferUid", 0));
            if (leaving == null || next == null || next == leaving) {
                throw new ApiException(IBaby.ERR_REMOVE_RELATIVE, "Pick someone of the family as the new manager",
                        Dto.make(BabyDataRes.class, "relatives", othersOf(store, bid, leaving == null ? me : leaving)));
            }
            if (leaving != me) {
                manager(me);
            }
            next.setRight(IBaby.RELATIVE_RIGHT_ALL);
            store.babies.get(bid).setCreator(next.getUID());
            leave(store, bid, uid);
            return new BabyDataRes();
        });

        // The texts the app shares to invite family, each with the code and a link to it.
        server.get("/commons/baby/invite/temp/get", request -> {
            long bid = request.longParam("bid", 0);
            member(store, request, bid);
            BabyData baby = store.babies.get(bid);
            String code = baby.getBID() + baby.getSecret();
            UserData me = store.users.get(request.uid());
            String who = me == null ? "Your family" : me.getScreenName();
            List<InviteContentInfo> list = new ArrayList<InviteContentInfo>();
            String[] names = {"Facebook", "WhatsApp", "SMS"};
            int[] types = {IBaby.InviteType.FACEBOOK, IBaby.InviteType.WHATSAPP, IBaby.InviteType.SMS};
            for (int i = 0; i < types.length; i++) {
                list.add(Dto.make(InviteContentInfo.class, "inviteType", types[i],
                        "title", "Join " + baby.getNickName() + "'s family",
                        "description", who + " invites you to see " + baby.getNickName()
                                + " grow. Invitation code: " + code + " (" + names[i] + ")",
                        "picture", baby.getAvatar(),
                        "webpageUrl", server.url() + "/invite?code=" + code));
            }
            return Dto.make(InviteTempRes.class, "inviteContentInfos", list);
        });
    }

    /**
     * The relationships a user can have to a baby (client config): id is what a Relative's relationship
     * holds (IBaby.RELATIONSHIP_CODE_*), code orders them (0 mom, 1 dad); id 100000 is the entry for a
     * name of one's own, which the client sends back as 1000 with the name in rsName.
     */
    static ArrayList<RelationshipCode> relationshipCodes() {
        Object[][] rows = {
                {IBaby.RELATIONSHIP_CODE_MAMA, 0, "Mom", "f"},
                {IBaby.RELATIONSHIP_CODE_BABA, 1, "Dad", "m"},
                {IBaby.RELATIONSHIP_CODE_YEYE, 2, "Grandpa (dad's side)", "m"},
                {IBaby.RELATIONSHIP_CODE_NAINAI, 3, "Grandma (dad's side)", "f"},
                {IBaby.RELATIONSHIP_CODE_WAIGONG, 4, "Grandpa (mom's side)", "m"},
                {IBaby.RELATIONSHIP_CODE_WAIPO, 5, "Grandma (mom's side)", "f"},
                {IBaby.RELATIONSHIP_CODE_OTHER, 6, "Relative", null},
                {100000, 7, "Other...", null}};
        ArrayList<RelationshipCode> list = new ArrayList<RelationshipCode>();
        for (Object[] row : rows) {
            list.add(Dto.make(RelationshipCode.class, "id", row[0], "code", row[1], "title", row[2],
                    "gender", row[3], "lang", "en"));
        }
        return list;
    }

    /** The baby as the user sees it (a copy): his relationship, right and order, the family size. */
    static BabyData view(StubServer server, long bid, long uid) {
        BabyData baby = server.gson.fromJson(server.gson.toJson(server.store().babies.get(bid)), BabyData.class);
        Relative r = server.store().relative(bid, uid);
        if (r != null) {
            baby.setRelationship(r.getRelationship());
            baby.setRight(r.getRight());
            baby.setBabyOrder(r.getBabyOrder());
        }
        baby.setRelativesNum(server.store().relativesOf(bid).size());
        return baby;
    }

    /** The asking user's relative entry of the baby; 7004 for no such baby, 7002 for not his. */
    static Relative member(Store store, ApiRequest request, long bid) throws ApiException {
        if (!store.babies.containsKey(bid)) {
            throw new ApiException(IBaby.ERR_BABY_NOT_EXISTED, "This baby doesn't exist");
        }
        Relative r = store.relative(bid, request.uid());
        if (r == null) {
            throw new ApiException(IBaby.ERR_RELATIONSHIP_NOT_EXISTED, "You are not in this baby's family");
        }
        return r;
    }

    private static void manager(Relative me) throws ApiException {
        if (!isManager(me)) {
            throw new ApiException(IBaby.ERR_RESPONSE, "Only the baby's manager can do this");
        }
    }

    private static boolean isManager(Relative r) {
        return r.getRight() != null && r.getRight() == IBaby.RELATIVE_RIGHT_ALL;
    }

    private static boolean hasOtherManager(List<Relative> others) {
        for (Relative r : others) {
            if (isManager(r)) {
                return true;
            }
        }
        return false;
    }

    private static List<Relative> othersOf(Store store, long bid, Relative me) {
        List<Relative> others = store.relativesOf(bid);
        others.remove(me);
        return others;
    }

    /** The user leaves; a baby nobody is left in is gone. */
    private static void leave(Store store, long bid, long uid) {
        store.removeBabyMember(bid, uid);
        if (store.relativesOf(bid).isEmpty()) {
            store.babies.remove(bid);
            store.relatives.remove(bid);
        }
    }

    private static Relative addRelative(Store store, long bid, long uid, Integer relationship, String title,
                                        int right, long inviter) {
        UserData user = store.users.get(uid);
        Relative r = new Relative();
        r.setID(store.nextId());
        r.setBID(bid);
        r.setUID(uid);
        r.setRelationship(relationship);
        r.setTitle(title);
        r.setRight(right);
        r.setStatus(IBaby.RelativeStatus.Normal);
        r.setAvatar(user == null ? null : user.getAvatar());
        r.setCreateTime(new Date());
        r.setUpdateTime(r.getCreateTime());
        r.setVisitNum(0);
        if (inviter > 0) {
            r.setInviter(inviter);
        }
        store.relatives.computeIfAbsent(bid, k -> new ArrayList<Relative>());
        List<Relative> list = store.relatives.get(bid);
        synchronized (list) {
            list.add(r);
        }
        store.addBabyMember(bid, uid);
        return r;
    }

    private static void notifyCreator(StubServer server, long bid, long fromUid, Relative relative) {
        Long creator = server.store().babies.get(bid).getCreator();
        if (creator != null) {
            server.store().postMsg(creator, fromUid, IMsg.GroupType.Activity, bid,
                    IMsg.MsgType.NEW_RELATIVE_BINDED, server.gson.toJson(relative));
        }
    }

    /** The people of the user's other babies, offered for copying into the new baby bid. */
    private static List<RelativeInfo> copyCandidates(Store store, long uid, long bid) {
        List<RelativeInfo> infos = new ArrayList<RelativeInfo>();
        Set<Long> seen = new HashSet<Long>();
        seen.add(uid);
        for (BabyData b : store.babiesOf(uid)) {
            for (Relative r : store.relativesOf(b.getBID())) {
                UserData user = store.users.get(r.getUID());
                if (b.getBID() != bid && user != null && seen.add(r.getUID())) {
                    infos.add(Dto.make(RelativeInfo.class, "bid", bid, "babyName", b.getNickName(),
                            "nickName", user.getScreenName(), "avatar", user.getAvatar(), "gender", user.getGender(),
                            "relationship", r.getRelationship(), "rsName", r.getRsName(), "title", r.getTitle()));
                }
            }
        }
        return infos;
    }

    /** Which of copyCandidates an info the client sent back stands for (RelativeInfo carries no uid). */
    private static Relative findCandidate(Store store, long uid, long bid, RelativeInfo info) {
        for (BabyData b : store.babiesOf(uid)) {
            for (Relative r : store.relativesOf(b.getBID())) {
                UserData user = store.users.get(r.getUID());
                if (b.getBID() != bid && r.getUID() != uid && user != null && b.getNickName().equals(info.getBabyName())
                        && String.valueOf(user.getScreenName()).equals(info.getNickName())) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void copy(BabyData from, BabyData to) {
        for (String field : BABY_FIELDS) {
            Object value = Dto.get(from, field);
            if (value != null) {
                Dto.set(to, field, value);
            }
        }
    }

    private static String newSecret(Store store) {
        return store.randomString(4, SECRET_LETTERS);
    }

    private static int order(BabyData b) {
        return b.getBabyOrder() == null ? 0 : b.getBabyOrder();
    }
}
