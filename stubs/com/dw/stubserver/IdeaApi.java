/*
 * Part of the API server stand-in: comments and replies on an answer as the idea comment list reads them
 * (/idea/comment..., /idea/reply..., /idea/opt... for the answer's writer, who may delete and block), and
 * complaints (/audit/complain/add). A user doesn't see comments and replies of users he has blocked. A
 * comment, reply or like on someone's post becomes a message for its writer.
 */
package com.dw.stubserver;

import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.IQuora;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class IdeaApi {
    private IdeaApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        // Oldest first after startId (or from startIndex), count a page; count in the answer is the total.
        server.get("/idea/comment/list", request -> {
            long aid = request.longParam("aid", 0);
            long startId = request.longParam("startId", 0);
            int startIndex = (int) request.longParam("startIndex", 0);
            int count = (int) request.longParam("count", 20);
            List<Comment> all = new ArrayList<Comment>();
            for (Comment c : sorted(store.ideaComments.values())) {
                if (c.getAid() == aid && visible(c.getStatus()) && !blocked(store, request.uid(), c.getUid())) {
                    all.add(c);
                }
            }
            Set<Long> uids = new LinkedHashSet<Long>();
            List<Comment> list = new ArrayList<Comment>();
            for (int i = startId > 0 ? 0 : startIndex; i < all.size() && list.size() < count; i++) {
                if (all.get(i).getCid() > startId) {
                    list.add(viewed(server, all.get(i), request.uid(), uids));
                }
            }
            int next = list.isEmpty() ? startIndex : all.indexOf(store.ideaComments.get(list.get(list.size() - 1).getCid())) + 1;
            return Dto.make(CommentListRes.class, "list", list, "count", all.size(), "users", users(store, uids),
                    "startId", list.isEmpty() ? null : list.get(list.size() - 1).getCid(), "startIndex", next, "listId", aid);
        });

        server.post("/idea/comment/add", request -> {
            Comment c = request.body(Comment.class);
            if (c == null || c.getAid() == null || c.getData() == null || c.getData().isEmpty()) {
                throw new ApiException(Rc.PARAM_ERROR, "empty comment");
            }
            stamp(store, c, request.uid(), "cid");
            Dto.set(c, "likeNum", 0);
            Dto.set(c, "replyNum", 0);
            store.ideaComments.put(c.getCid(), c);
            Answer a = store.answers.get(c.getAid());
            if (a != null) {
                post(server, a.getUid(), request.uid(), IMsg.MsgType.InterIdeaComment, Dto.make(MsgIdeaComment.class,
                        "answer", QuoraApi.idea(server, a), "comment", c,
                        "question", QuoraApi.idea(server, store.questions.get(a.getQid()))));
            }
            List<Long> uids = new ArrayList<Long>();
            uids.add(request.uid());
            return Dto.make(CommentRes.class, "comment", c, "users", users(store, uids));
        });

        // A reply to the comment, or (replyTo set) to one of its replies; the one replied to gets a message.
        server.post("/idea/reply/add", request -> {
            Reply r = request.body(Reply.class);
            Comment c = comment(store, r == null ? null : r.getCid());
            if (r.getData() == null || r.getData().isEmpty()) {
                throw new ApiException(Rc.PARAM_ERROR, "empty reply");
            }
            Reply to = r.getReplyTo() == null || r.getReplyTo() <= 0 ? null : store.ideaReplies.get(r.getReplyTo());
            stamp(store, r, request.uid(), "rid");
            Dto.set(r, "aid", c.getAid());
            Dto.set(r, "qid", c.getQid());
            Dto.set(r, "userName", ActiApi.name(store, request.uid()));
            Dto.set(r, "uidTo", to == null ? c.getUid() : to.getUid());
            Dto.set(r, "userToName", ActiApi.name(store, to == null ? c.getUid() : to.getUid()));
            store.ideaReplies.put(r.getRid(), r);
            Dto.set(c, "replyNum", repliesOf(store, c.getCid(), 0).size());
            Answer a = store.answers.get(c.getAid());
            Object answer = QuoraApi.idea(server, a);
            Object question = a == null ? null : QuoraApi.idea(server, store.questions.get(a.getQid()));
            if (to == null) {
                post(server, c.getUid(), request.uid(), IMsg.MsgType.InterIdeaReply2Comment, Dto.make(MsgIdeaReply2Comment.class,
                        "answer", answer, "comment", c, "question", question, "reply", r));
            } else {
                post(server, to.getUid(), request.uid(), IMsg.MsgType.InterIdeaReply2Reply, Dto.make(MsgIdeaReply2Reply.class,
                        "answer", answer, "comment", c, "question", question, "reply", r, "replyTo", to));
            }
            return Dto.make(ReplyListRes.class, "list", repliesOf(store, c.getCid(), request.uid()));
        });

        server.get("/idea/reply/list", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            Set<Long> uids = new LinkedHashSet<Long>();
            return Dto.make(CommentRes.class, "comment", viewed(server, c, request.uid(), uids), "users", users(store, uids));
        });

        // status 1 likes the comment, 0 takes the like back.
        server.post("/idea/comment/like/update", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            boolean like = request.longParam("status", 0) == IQuora.LikeStatus.LIKE;
            if (store.setLike("ideaComment:" + c.getCid(), request.uid(), like) && like) {
                Answer a = store.answers.get(c.getAid());
                post(server, c.getUid(), request.uid(), IMsg.MsgType.InterIdeaLikeComment, Dto.make(MsgIdeaLikeComment.class,
                        "commentLikeId", store.nextId(), "likeUid", request.uid(), "likeTime", new Date(), "comment", c,
                        "answer", QuoraApi.idea(server, a),
                        "question", a == null ? null : QuoraApi.idea(server, store.questions.get(a.getQid()))));
            }
            Dto.set(c, "likeNum", store.likeCount("ideaComment:" + c.getCid()));
            return new CommonRes();
        });

        server.post("/idea/comment/delete", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            QuoraApi.mustOwn(c.getUid(), request.uid());
            Dto.set(c, "status", IQuora.Status.USER_DELETE);
            return new CommonRes();
        });

        server.post("/idea/reply/delete", request -> {
            Reply r = reply(store, request.longParam("rid", 0));
            QuoraApi.mustOwn(r.getUid(), request.uid());
            Dto.set(r, "status", IQuora.Status.USER_DELETE);
            return Dto.make(ReplyListRes.class, "list", replyCount(store, r));
        });

        // The answer's writer removes a comment or reply on it, and with black blocks its writer too.
        server.post("/idea/opt/comment/delete", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            mustOwnAnswer(store, c.getAid(), request.uid());
            Dto.set(c, "status", IQuora.Status.HOST_DELETED);
            if (Boolean.parseBoolean(request.param("black"))) {
                block(store, request.uid(), c.getUid());
            }
            return new CommonRes();
        });

        server.post("/idea/opt/reply/delete", request -> {
            Reply r = reply(store, request.longParam("rid", 0));
            mustOwnAnswer(store, r.getAid(), request.uid());
            Dto.set(r, "status", IQuora.Status.HOST_DELETED);
            if (Boolean.parseBoolean(request.param("black"))) {
                block(store, request.uid(), r.getUid());
            }
            return Dto.make(ReplyListRes.class, "list", replyCount(store, r));
        });

        server.post("/idea/opt/black/user/add", request -> {
            long uid = request.longParam("uid", 0);
            if (uid <= 0 || uid == request.uid()) {
                throw new ApiException(Rc.PARAM_ERROR, "bad uid");
            }
            block(store, request.uid(), uid);
            return new CommonRes();
        });

        server.post("/audit/complain/add", request -> {
            Complain c = request.body(Complain.class);
            if (c == null || Dto.get(c, "uid") == null || Dto.get(c, "source") == null) {
                throw new ApiException(Rc.PARAM_ERROR, "no complaint");
            }
            Dto.set(c, "reporter", request.uid());
            store.complains.add(c);
            return new CommonRes();
        });
    }

    private static void stamp(Store store, Object post, long uid, String idField) {
        Dto.set(post, idField, store.nextId());
        Dto.set(post, "uid", uid);
        Dto.set(post, "secret", store.newSecret());
        Dto.set(post, "status", 0);
        Dto.set(post, "createTime", new Date());
    }

    private static boolean visible(Integer status) {
        return status == null || status == 0;
    }

    private static boolean blocked(Store store, long viewer, Long writer) {
        Set<Long> set = store.blocked.get(viewer);
        return set != null && writer != null && set.contains(writer);
    }

    private static void block(Store store, long uid, Long other) {
        if (other != null && other != uid) {
            store.blocked.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(other);
        }
    }

    private static void mustOwnAnswer(Store store, Long aid, long uid) throws ApiException {
        QuoraApi.mustOwn(aid == null ? null : QuoraApi.answer(store, aid).getUid(), uid);
    }

    private static Comment comment(Store store, Long cid) throws ApiException {
        Comment c = cid == null ? null : store.ideaComments.get(cid);
        if (c == null || !visible(c.getStatus())) {
            throw new ApiException(IQuora.Error.COMMENT_NOT_EXIST, "no comment " + cid);
        }
        return c;
    }

    private static Reply reply(Store store, long rid) throws ApiException {
        Reply r = store.ideaReplies.get(rid);
        if (r == null || !visible(r.getStatus())) {
            throw new ApiException(IQuora.Error.REPLY_NOT_EXIST, "no reply " + rid);
        }
        return r;
    }

    /** The comment's replies left after a removal, keeping the comment's reply count in step. */
    private static List<Reply> replyCount(Store store, Reply removed) {
        List<Reply> left = repliesOf(store, removed.getCid(), 0);
        Comment c = store.ideaComments.get(removed.getCid());
        if (c != null) {
            Dto.set(c, "replyNum", left.size());
        }
        return left;
    }

    /** The comment's replies, oldest first, less those of users the viewer (when not 0) blocked. */
    private static List<Reply> repliesOf(Store store, long cid, long viewer) {
        List<Reply> list = new ArrayList<Reply>();
        for (Reply r : store.ideaReplies.values()) {
            if (r.getCid() == cid && visible(r.getStatus()) && !blocked(store, viewer, r.getUid())) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(a.getRid(), b.getRid()));
        return list;
    }

    private static List<Comment> sorted(Collection<Comment> comments) {
        List<Comment> list = new ArrayList<Comment>(comments);
        list.sort((a, b) -> Long.compare(a.getCid(), b.getCid()));
        return list;
    }

    /** A copy of the comment as the viewer sees it (liked, replies), its writers among uids. */
    private static Comment viewed(StubServer server, Comment c, long viewer, Set<Long> uids) {
        Comment copy = server.gson.fromJson(server.gson.toJson(c), Comment.class);
        Dto.set(copy, "liked", server.store().likes("ideaComment:" + c.getCid(), viewer));
        List<Reply> replies = repliesOf(server.store(), c.getCid(), viewer);
        Dto.set(copy, "replyList", replies);
        uids.add(c.getUid());
        for (Reply r : replies) {
            uids.add(r.getUid());
        }
        return copy;
    }

    private static List<User> users(Store store, Collection<Long> uids) {
        List<User> list = new ArrayList<User>();
        for (Long uid : uids) {
            com.dw.btime.dto.commons.UserData u = QuoraApi.user(store, uid);
            list.add(Dto.make(User.class, "uid", uid, "displayName", u.getScreenName(), "avatar", u.getAvatar(),
                    "babyType", u.getBabyInfo() == null ? null : u.getBabyInfo().getBabyType(),
                    "babyBirth", u.getBabyInfo() == null ? null : u.getBabyInfo().getBirthday()));
        }
        return list;
    }

    private static void post(StubServer server, Long toUid, long fromUid, int msgType, Object data) {
        server.store().postMsg(toUid == null ? 0 : toUid, fromUid, IMsg.GroupType.Interaction,
                IMsg.ReservedMsgGroup.Interaction, msgType, server.gson.toJson(data));
    }
}
