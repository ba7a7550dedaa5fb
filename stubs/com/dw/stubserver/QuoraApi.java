/*
 * Part of the API server stand-in: the Q&A community (/quora). Questions, answers, comments and replies are
 * shared by all users; likes are per user. An answer to someone's question, a comment on someone's answer,
 * a reply and a like become messages for the owner (IMsg Interaction group, the Msg*Idea* data the app
 * reads). Lists page by id: a page's cursor is the last id (or index) it holds.
 */
package com.dw.stubserver;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.BabyInfo;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.Page;
import com.dw.btime.dto.commons.UserData;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.dw.btime.dto.msg.MsgIdeaLikeAnswer;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.AnswerRes;
import com.dw.btime.dto.quora.Comment;
import com.dw.btime.dto.quora.CommentData;
import com.dw.btime.dto.quora.CommentDataRes;
import com.dw.btime.dto.quora.CommentRes;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.dto.quora.QuestionDataRes;
import com.dw.btime.dto.quora.QuestionListRes;
import com.dw.btime.dto.quora.QuestionRes;
import com.dw.btime.dto.quora.QuoraData;
import com.dw.btime.dto.quora.QuoraDataRes;
import com.dw.btime.dto.quora.Reply;
import com.dw.btime.dto.quora.ReplyDataRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class QuoraApi {
    private QuoraApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        server.post("/quora/question/add", request -> {
            Question q = request.body(Question.class);
            if (q == null || ((q.getTitle() == null || q.getTitle().isEmpty()) && q.getQuestionDataList() == null)) {
                throw new ApiException(Rc.PARAM_ERROR, "empty question");
            }
            stamp(store, q, request.uid(), "qid");
            Dto.set(q, "answerNum", 0);
            Dto.set(q, "canAddAnswer", 1);
            store.questions.put(q.getQid(), q);
            return new QuestionRes();
        });

        // Newest questions first, each with its most liked answer; start is the last qid of the previous page.
        server.get("/quora/home/list", request -> {
            long start = request.longParam("start", Long.MAX_VALUE);
            int count = (int) request.longParam("count", 20);
            List<QuestionData> list = new ArrayList<QuestionData>();
            Set<Long> uids = new LinkedHashSet<Long>();
            for (Question q : sorted(store.questions.values(), true)) {
                if (visible(q.getStatus()) && q.getQid() < start && list.size() < count) {
                    List<AnswerData> top = new ArrayList<AnswerData>();
                    Answer best = null;
                    for (Answer a : answersOf(store, q.getQid())) {
                        best = best == null || likeCount(store, a) > likeCount(store, best) ? a : best;
                    }
                    if (best != null) {
                        top.add(answerData(server, best, request.uid(), uids));
                    }
                    uids.add(q.getUid());
                    list.add(Dto.make(QuestionData.class, "question", q, "answerList", top, "canAddAnswer", 1));
                }
            }
            Page page = list.isEmpty() ? null
                    : Dto.make(Page.class, "start", String.valueOf(list.get(list.size() - 1).getQuestion().getQid()));
            return Dto.make(QuoraDataRes.class, "quoraData", Dto.make(QuoraData.class, "dataList", list,
                    "userDataList", users(store, uids)), "page", page);
        });

        // The question with a page of its answers (oldest first after startId); an asked aid comes first.
        server.get("/quora/question/detail/get", request -> {
            Question q = question(store, request.longParam("qid", 0));
            long aid = request.longParam("aid", 0);
            long startId = request.longParam("startId", 0);
            int count = (int) request.longParam("count", 20);
            Set<Long> uids = new LinkedHashSet<Long>();
            uids.add(q.getUid());
            List<AnswerData> list = new ArrayList<AnswerData>();
            Answer asked = aid > 0 ? answer(store, aid) : null;
            if (asked != null && startId == 0) {
                list.add(answerData(server, asked, request.uid(), uids));
            }
            for (Answer a : answersOf(store, q.getQid())) {
                if (a.getAid() > startId && a != asked && list.size() < count) {
                    list.add(answerData(server, a, request.uid(), uids));
                }
            }
            // The page is always sent (the app shows the question only with one); no startId ends the list.
            Page page = Dto.make(Page.class, "startId", list.isEmpty() ? null : list.get(list.size() - 1).getAnswer().getAid());
            return Dto.make(QuestionDataRes.class, "page", page, "questionData", Dto.make(QuestionData.class,
                    "question", q, "answerList", list, "canAddAnswer", 1, "userDataList", users(store, uids)));
        });

        server.post("/quora/answer/add", request -> {
            Question q = question(store, request.longParam("qid", 0));
            checkSecret(q.getSecret(), request.param("qsecret"));
            Answer a = request.body(Answer.class);
            if (a == null || a.getAnswerDataList() == null || a.getAnswerDataList().isEmpty()) {
                throw new ApiException(Rc.PARAM_ERROR, "empty answer");
            }
            stamp(store, a, request.uid(), "aid");
            Dto.set(a, "qid", q.getQid());
            Dto.set(a, "likeNum", 0);
            Dto.set(a, "commentNum", 0);
            store.answers.put(a.getAid(), a);
            Dto.set(q, "answerNum", answersOf(store, q.getQid()).size());
            post(server, q.getUid(), request.uid(), IMsg.MsgType.InterIdeaAnswer, Dto.make(MsgIdeaAnswer.class,
                    "answer", idea(server, a), "question", idea(server, q)));
            return Dto.make(AnswerRes.class, "answer", a);
        });

        // status 1 likes the answer, any other status takes the like back.
        server.post("/quora/answer/like/update", request -> {
            Answer a = answer(store, request.longParam("aid", 0));
            checkSecret(a.getSecret(), request.param("asecret"));
            boolean like = request.longParam("status", 0) == IQuora.LikeStatus.LIKE;
            if (store.setLike("answer:" + a.getAid(), request.uid(), like) && like) {
                post(server, a.getUid(), request.uid(), IMsg.MsgType.InterIdeaLikeAnswer, Dto.make(MsgIdeaLikeAnswer.class,
                        "answerLikeId", store.nextId(), "likeUid", request.uid(), "likeTime", new Date(),
                        "answer", idea(server, a), "question", idea(server, question(store, a.getQid()))));
            }
            Dto.set(a, "likeNum", likeCount(store, a));
            return new CommonRes();
        });

        server.post("/quora/answer/delete", request -> {
            Answer a = answer(store, request.longParam("aid", 0));
            checkSecret(a.getSecret(), request.param("asecret"));
            mustOwn(a.getUid(), request.uid());
            Dto.set(a, "status", IQuora.AnswerStatus.UserDeleted);
            Question q = store.questions.get(a.getQid());
            if (q != null) {
                Dto.set(q, "answerNum", answersOf(store, q.getQid()).size());
            }
            return new CommonRes();
        });

        server.get("/quora/comment/list", request -> {
            Answer a = answer(store, request.longParam("aid", 0));
            long startId = request.longParam("startId", 0);
            int count = (int) request.longParam("count", 20);
            Set<Long> uids = new LinkedHashSet<Long>();
            List<Comment> list = new ArrayList<Comment>();
            for (Comment c : commentsOf(store, a.getAid())) {
                if (c.getCid() > startId && list.size() < count) {
                    list.add(viewed(server, c, request.uid(), uids));
                }
            }
            Page page = Dto.make(Page.class, "startId", list.isEmpty() ? null : list.get(list.size() - 1).getCid());
            return Dto.make(CommentDataRes.class, "commentData", Dto.make(CommentData.class, "commentList", list,
                    "page", page, "userDataList", users(store, uids)));
        });

        server.post("/quora/comment/add", request -> {
            Answer a = answer(store, request.longParam("aid", 0));
            checkSecret(a.getSecret(), request.param("asecret"));
            Comment c = request.body(Comment.class);
            if (c == null || c.getCommentDataList() == null || c.getCommentDataList().isEmpty()) {
                throw new ApiException(Rc.PARAM_ERROR, "empty comment");
            }
            stamp(store, c, request.uid(), "cid");
            Dto.set(c, "aid", a.getAid());
            Dto.set(c, "qid", a.getQid());
            Dto.set(c, "likeNum", 0);
            Dto.set(c, "replyNum", 0);
            store.comments.put(c.getCid(), c);
            Dto.set(a, "commentNum", commentsOf(store, a.getAid()).size());
            post(server, a.getUid(), request.uid(), IMsg.MsgType.InterIdeaComment, Dto.make(MsgIdeaComment.class,
                    "answer", idea(server, a), "comment", idea(server, c),
                    "question", idea(server, question(store, a.getQid()))));
            return Dto.make(CommentRes.class, "comment", c, "userData", user(store, request.uid()));
        });

        server.post("/quora/comment/like/update", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            checkSecret(c.getSecret(), request.param("csecret"));
            boolean like = request.longParam("status", 0) == IQuora.LikeStatus.LIKE;
            if (store.setLike("comment:" + c.getCid(), request.uid(), like) && like) {
                Answer a = store.answers.get(c.getAid());
                post(server, c.getUid(), request.uid(), IMsg.MsgType.InterIdeaLikeComment, Dto.make(MsgIdeaLikeComment.class,
                        "commentLikeId", store.nextId(), "likeUid", request.uid(), "likeTime", new Date(),
                        "comment", idea(server, c), "answer", idea(server, a),
                        "question", idea(server, store.questions.get(c.getQid()))));
            }
            Dto.set(c, "likeNum", store.likeCount("comment:" + c.getCid()));
            return new CommonRes();
        });

        // The comment's writer or the answer's writer may delete it.
        server.post("/quora/comment/delete", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            checkSecret(c.getSecret(), request.param("csecret"));
            Answer a = store.answers.get(c.getAid());
            if (a == null || a.getUid() != request.uid()) {
                mustOwn(c.getUid(), request.uid());
            }
            Dto.set(c, "status", IQuora.Status.USER_DELETE);
            if (a != null) {
                Dto.set(a, "commentNum", commentsOf(store, a.getAid()).size());
            }
            return new CommonRes();
        });

        server.get("/quora/reply/list", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            Set<Long> uids = new LinkedHashSet<Long>();
            Comment viewed = viewed(server, c, request.uid(), uids);
            return Dto.make(ReplyDataRes.class, "comment", viewed, "replyList", viewed.getReplyList(),
                    "userDataList", users(store, uids));
        });

        // A reply to the comment, or (replyTo set) to one of its replies; the one replied to gets a message.
        server.post("/quora/reply/add", request -> {
            Comment c = comment(store, request.longParam("cid", 0));
            checkSecret(c.getSecret(), request.param("csecret"));
            Reply r = request.body(Reply.class);
            if (r == null || r.getReplyDataList() == null || r.getReplyDataList().isEmpty()) {
                throw new ApiException(Rc.PARAM_ERROR, "empty reply");
            }
            Reply to = r.getReplyTo() == null || r.getReplyTo() <= 0 ? null : store.replies.get(r.getReplyTo());
            stamp(store, r, request.uid(), "rid");
            Dto.set(r, "cid", c.getCid());
            Dto.set(r, "aid", c.getAid());
            Dto.set(r, "qid", c.getQid());
            Dto.set(r, "userName", ActiApi.name(store, request.uid()));
            Dto.set(r, "uidTo", to == null ? c.getUid() : to.getUid());
            Dto.set(r, "userToName", ActiApi.name(store, to == null ? c.getUid() : to.getUid()));
            store.replies.put(r.getRid(), r);
            Dto.set(c, "replyNum", repliesOf(store, c.getCid()).size());
            Answer a = store.answers.get(c.getAid());
            Question q = store.questions.get(c.getQid());
            if (to == null) {
                post(server, c.getUid(), request.uid(), IMsg.MsgType.InterIdeaReply2Comment, Dto.make(MsgIdeaReply2Comment.class,
                        "answer", idea(server, a), "comment", idea(server, c), "question", idea(server, q), "reply", idea(server, r)));
            } else {
                post(server, to.getUid(), request.uid(), IMsg.MsgType.InterIdeaReply2Reply, Dto.make(MsgIdeaReply2Reply.class,
                        "answer", idea(server, a), "comment", idea(server, c), "question", idea(server, q),
                        "reply", idea(server, r), "replyTo", idea(server, to)));
            }
            // The comment's replies, the new one last, as /quora/reply/list gives them.
            Set<Long> uids = new LinkedHashSet<Long>();
            Comment viewed = viewed(server, c, request.uid(), uids);
            return Dto.make(ReplyDataRes.class, "comment", viewed, "replyList", viewed.getReplyList(),
                    "userDataList", users(store, uids));
        });

        // The reply's writer or the comment's writer may delete it.
        server.post("/quora/reply/delete", request -> {
            Reply r = store.replies.get(request.longParam("rid", 0));
            if (r == null || !visible(r.getStatus())) {
                throw new ApiException(IQuora.Error.REPLY_NOT_EXIST, "no reply");
            }
            checkSecret(r.getSecret(), request.param("rsecret"));
            Comment c = store.comments.get(r.getCid());
            if (c == null || c.getUid() != request.uid()) {
                mustOwn(r.getUid(), request.uid());
            }
            Dto.set(r, "status", IQuora.Status.USER_DELETE);
            if (c != null) {
                Dto.set(c, "replyNum", repliesOf(store, c.getCid()).size());
            }
            return Dto.make(ReplyDataRes.class, "comment", c);
        });

        // A user's answers (the signed-in user's without uid), newest first, each under its question.
        server.get("/quora/personal/home", request -> {
            long uid = request.longParam("uid", request.uid());
            long startId = request.longParam("startId", Long.MAX_VALUE);
            int count = (int) request.longParam("count", 20);
            Set<Long> uids = new LinkedHashSet<Long>();
            uids.add(uid);
            List<QuestionData> list = new ArrayList<QuestionData>();
            List<Answer> mine = new ArrayList<Answer>();
            for (Answer a : store.answers.values()) {
                if (a.getUid() == uid && visible(Dto.get(a, "status")) && a.getAid() < startId) {
                    mine.add(a);
                }
            }
            mine.sort((x, y) -> Long.compare(y.getAid(), x.getAid()));
            for (Answer a : mine.subList(0, Math.min(count, mine.size()))) {
                Question q = store.questions.get(a.getQid());
                List<AnswerData> one = new ArrayList<AnswerData>();
                one.add(answerData(server, a, request.uid(), uids));
                list.add(Dto.make(QuestionData.class, "question", q, "answerList", one, "canAddAnswer", 1));
            }
            Page page = mine.isEmpty() ? null : Dto.make(Page.class, "startId", list.get(list.size() - 1).getAnswerList().get(0).getAnswer().getAid());
            return Dto.make(QuoraDataRes.class, "quoraData", Dto.make(QuoraData.class, "dataList", list,
                    "userDataList", users(store, uids)), "page", page);
        });

        server.get("/quora/my/question/list", request -> {
            int startIndex = (int) request.longParam("startIndex", 0);
            int count = (int) request.longParam("count", 20);
            List<Question> mine = new ArrayList<Question>();
            for (Question q : sorted(store.questions.values(), true)) {
                if (q.getUid() == request.uid() && visible(q.getStatus())) {
                    mine.add(q);
                }
            }
            List<Question> list = new ArrayList<Question>(mine.subList(Math.min(startIndex, mine.size()),
                    Math.min(startIndex + count, mine.size())));
            return Dto.make(QuestionListRes.class, "list", list,
                    "page", Dto.make(Page.class, "startIndex", startIndex + list.size()));
        });
    }

    /** The author's post as the app reads it in the community: id, owner, secret, time, baby. */
    private static void stamp(Store store, Object post, long uid, String idField) {
        Dto.set(post, idField, store.nextId());
        Dto.set(post, "uid", uid);
        Dto.set(post, "secret", store.newSecret());
        Dto.set(post, "status", 0);
        Dto.set(post, "createTime", new Date());
        BabyInfo baby = user(store, uid).getBabyInfo();
        if (baby != null) {
            Dto.set(post, "babyType", baby.getBabyType());
            Dto.set(post, "babyBirthday", baby.getBirthday());
        }
    }

    static UserData user(Store store, long uid) {
        com.dw.btime.dto.user.UserData u = store.users.get(uid);
        List<BabyData> babies = store.babiesOf(uid);
        BabyInfo baby = babies.isEmpty() ? null : Dto.make(BabyInfo.class,
                "babyType", babies.get(0).getBabyType(), "birthday", babies.get(0).getBirthday());
        return Dto.make(UserData.class, "uid", uid, "screenName", u == null ? null : u.getScreenName(),
                "avatar", u == null ? null : u.getAvatar(), "babyInfo", baby);
    }

    private static List<UserData> users(Store store, Collection<Long> uids) {
        List<UserData> list = new ArrayList<UserData>();
        for (Long uid : uids) {
            list.add(user(store, uid));
        }
        return list;
    }

    private static boolean visible(Integer status) {
        return status == null || status == 0;
    }

    private static Question question(Store store, long qid) throws ApiException {
        Question q = store.questions.get(qid);
        if (q == null || !visible(q.getStatus())) {
            throw new ApiException(IQuora.Error.QUESTION_NOT_EXIST, "no question " + qid);
        }
        return q;
    }

    static Answer answer(Store store, long aid) throws ApiException {
        Answer a = store.answers.get(aid);
        if (a == null || !visible(Dto.get(a, "status"))) {
            throw new ApiException(IQuora.Error.ANSWER_NOT_EXIST, "no answer " + aid);
        }
        return a;
    }

    private static Comment comment(Store store, long cid) throws ApiException {
        Comment c = store.comments.get(cid);
        if (c == null || !visible(c.getStatus())) {
            throw new ApiException(IQuora.Error.COMMENT_NOT_EXIST, "no comment " + cid);
        }
        return c;
    }

    private static void checkSecret(String secret, String given) throws ApiException {
        if (given != null && !given.isEmpty() && !given.equals(secret)) {
            throw new ApiException(Rc.PARAM_ERROR, "bad secret");
        }
    }

    static void mustOwn(Long owner, long uid) throws ApiException {
        if (owner == null || owner != uid) {
            throw new ApiException(Rc.PARAM_ERROR, "not the writer's");
        }
    }

    private static <T> List<T> sorted(Collection<T> items, boolean newestFirst) {
        List<T> list = new ArrayList<T>(items);
        list.sort((a, b) -> {
            long x = Dto.<Date>get(a, "createTime").getTime(), y = Dto.<Date>get(b, "createTime").getTime();
            long ix = idOf(a), iy = idOf(b);
            int c = x != y ? Long.compare(x, y) : Long.compare(ix, iy);
            return newestFirst ? -c : c;
        });
        return list;
    }

    private static long idOf(Object post) {
        return post instanceof Question ? ((Question) post).getQid() : post instanceof Answer ? ((Answer) post).getAid()
                : post instanceof Comment ? ((Comment) post).getCid() : ((Reply) post).getRid();
    }

    private static List<Answer> answersOf(Store store, long qid) {
        List<Answer> list = new ArrayList<Answer>();
        for (Answer a : sorted(store.answers.values(), false)) {
            if (a.getQid() == qid && visible(Dto.get(a, "status"))) {
                list.add(a);
            }
        }
        return list;
    }

    private static List<Comment> commentsOf(Store store, long aid) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : sorted(store.comments.values(), false)) {
            if (c.getAid() == aid && visible(c.getStatus())) {
                list.add(c);
            }
        }
        return list;
    }

    private static List<Reply> repliesOf(Store store, long cid) {
        List<Reply> list = new ArrayList<Reply>();
        for (Reply r : sorted(store.replies.values(), false)) {
            if (r.getCid() == cid && visible(r.getStatus())) {
                list.add(r);
            }
        }
        return list;
    }

    private static int likeCount(Store store, Answer a) {
        return store.likeCount("answer:" + a.getAid());
    }

    /** A copy of the answer as the viewer sees it (liked), with its writer among uids. */
    private static AnswerData answerData(StubServer server, Answer a, long viewer, Set<Long> uids) {
        Answer copy = server.gson.fromJson(server.gson.toJson(a), Answer.class);
        Dto.set(copy, "liked", server.store().likes("answer:" + a.getAid(), viewer));
        Dto.set(copy, "likeNum", likeCount(server.store(), a));
        uids.add(a.getUid());
        return Dto.make(AnswerData.class, "answer", copy);
    }

    /** A copy of the comment as the viewer sees it (liked), with its replies, its writers among uids. */
    private static Comment viewed(StubServer server, Comment c, long viewer, Set<Long> uids) {
        Comment copy = server.gson.fromJson(server.gson.toJson(c), Comment.class);
        Dto.set(copy, "liked", server.store().likes("comment:" + c.getCid(), viewer));
        List<Reply> replies = repliesOf(server.store(), c.getCid());
        Dto.set(copy, "replyList", replies);
        uids.add(c.getUid());
        for (Reply r : replies) {
            uids.add(r.getUid());
        }
        return copy;
    }

    private static void post(StubServer server, Long toUid, long fromUid, int msgType, Object data) {
        server.store().postMsg(toUid == null ? 0 : toUid, fromUid, IMsg.GroupType.Interaction,
                IMsg.ReservedMsgGroup.Interaction, msgType, server.gson.toJson(data));
    }

    /**
     * The post in the form the messages carry it (com.dw.btime.dto.idea): same fields by name, the content
     * list as contentDatas, and a comment's or reply's content list as JSON in data.
     */
    static Object idea(StubServer server, Object post) {
        if (post == null) {
            return null;
        }
        String json = server.gson.toJson(post);
        List<?> content = post instanceof Question ? ((Question) post).getQuestionDataList()
                : post instanceof Answer ? ((Answer) post).getAnswerDataList()
                : post instanceof Comment ? ((Comment) post).getCommentDataList() : ((Reply) post).getReplyDataList();
        String name = post.getClass().getSimpleName();
        Object out;
        try {
            out = server.gson.fromJson(json, Class.forName("com.dw.btime.dto.idea." + name));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (post instanceof Question || post instanceof Answer) {
            Dto.set(out, "contentDatas", server.gson.fromJson(server.gson.toJson(content),
                    new com.google.gson.reflect.TypeToken<List<com.dw.btime.dto.idea.ContentData>>() { }.getType()));
        } else {
            Dto.set(out, "data", server.gson.toJson(content));
        }
        return out;
    }
}
