/*
 * Exercises the Q&A community end to end under Robolectric against the stub server. Each test
 * signs a user in and opens the ideas tab of the main screen through ideaTab. It then taps through
 * the screens or calls the app's quora manager directly, and checks both what is shown and the
 * server's Store. seedThread writes another user's question, answer, comment and replies straight
 * into the Store and records their ids in aid and cid for later lookups. The find, shows, tap and
 * dialog helpers walk the shown view tree by text, and app.await polls until a condition holds,
 * since posts, likes and uploads finish asynchronously.
 */
package com.dw.babytime.goodidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.goodidea.action.AddQuestionResultFragment;
import com.dw.babytime.goodidea.comment.CommentListActivity;
import com.dw.babytime.goodidea.hot.HotIdeaFragment;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.dao.QuoraQuestionDao;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.Reply;
import com.dw.stubserver.Dto;
import com.dw.stubserver.Store;
import com.dw.btime.dto.quora.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Collections;
import java.util.List;

/** The Q&A community, reached from the ideas tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IdeaJobsTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so neither the Store nor the signed-in user
     * carries over between tests.
     */
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void askQuestionShowsInFeedAndMyQuestions() throws Exception {
        // Each test signs in with its own phone number and nickname.
        MainTabActivity main = ideaTab("13800000101", "Ann");
        hot(main).getView().findViewById(R.id.tv_idea_main_ask).performClick();
        Activity ask = app.follow();
        assertBarAtBottom(ask);
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText("when do babies walk");
        EditText des = ask.findViewById(R.id.edt_idea_ask_question_des);
        des.requestFocus();
        tapFirstEmoji(ask);
        // The emoji goes in as its code text, [img000], at the focused field. That is why the
        // description field is focused first.
        assertEquals("[img000]", des.getText().toString());
        AppTestSupport.screenshot(ask, "idea-ask");
        tap(ask, "Post");
        Activity result = app.follow();
        assertTrue(fragment(result) instanceof AddQuestionResultFragment);
        // Exactly one question reached the server, and the ask flow ends on the result fragment.
        assertEquals(1, app.server.store().questions.size());

        // a tap on the Q&A tab already shown refreshes its feed
        main.findViewById(R.id.main_tab_idea).performClick();
        // The feed shows the title capitalised and with a full-width question mark, not as it was
        // typed.
        app.await("the question in the feed", () -> shows(main, "When do babies walk？"));
        // The feed was empty at first: its empty view goes with the questions.
        assertTrue(!hot(main).getView().findViewById(R.id.empty).isShown());
        AppTestSupport.screenshot(main, "idea-feed");

        hot(main).getView().findViewById(R.id.iv_idea_main_head_img).performClick();
        Activity person = app.follow();
        ((ViewPager) person.findViewById(R.id.vp_my_info)).setCurrentItem(1);
        app.await("my questions", () -> shows(person, "When do babies walk？"));
    }

    @Test
    public void answerWithPhotoShowsOnTheQuestionWhileUploadingAndAfter() throws Exception {
        MainTabActivity main = ideaTab("13800000102", "Bob");
        // ask posts through the manager and skips the ask screen, so only the answer flow goes
        // through the screens.
        ask("What do babies eat？");
        Activity detail = openQuestion(main, "What do babies eat？");
        detail.findViewById(R.id.tv_idea_question_add_answer).performClick();
        Activity answer = app.follow();
        assertBarAtBottom(answer);
        EditText content = answer.findViewById(R.id.content_et);
        content.setText("Mashed banana works well");
        content.requestFocus();
        // Puts the cursor at the end so that the emoji code is appended after the typed text
        // rather than inserted at the start.
        content.setSelection(content.length());
        tapFirstEmoji(answer);
        assertEquals("Mashed banana works well[img000]", content.getText().toString());
        AppTestSupport.screenshot(answer, "idea-answer");
        answer.findViewById(R.id.add_photo).performClick();
        // Taps the dialog entry whose text is the app's str_babyinfo_dialog_choose string. That
        // starts the picker that nextStarted returns next.
        tapDialog(app.app.getString(R.string.str_babyinfo_dialog_choose));
        Intent picker = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        Intent picked = new Intent();
        // The answer screen gets its picked paths as a string list under filename. The comment
        // test below sends a single string with multi_sel false instead.
        picked.putStringArrayListExtra("filename", new ArrayList<String>(Collections.singletonList(photo())));
        // Delivers the picked photo as the picker's result, as if the user had chosen it.
        shadowOf(answer).receiveResult(picker, Activity.RESULT_OK, picked);
        AppTestSupport.idle();
        tap(answer, "Post");
        // Post closes the compose screen at once, before the upload ends. The answer must already
        // show on the question page while it uploads.
        assertTrue(answer.isFinishing());
        app.await("the answer while uploading", () -> shows(detail, "Mashed banana works well"));

        app.await("the answer on the server", () -> app.server.store().answers.size() == 1);
        Answer posted = app.server.store().answers.values().iterator().next();
        // On the server the answer has two parts: first the text with its emoji code, and second
        // the photo as type 1.
        assertEquals(2, posted.getAnswerDataList().size());
        assertEquals(1, (int) posted.getAnswerDataList().get(1).getType());
        assertEquals("Mashed banana works well[img000]", posted.getAnswerDataList().get(0).getData());
        // A freshly opened question page must also show the answer once the upload is done.
        Activity again = openQuestion(main, "What do babies eat？");
        app.await("the uploaded answer", () -> shows(again, "Mashed banana works well"));
    }

    @Test
    public void answerDetailLikeCommentWithPhotoReplyAndLikeComment() throws Exception {
        // Three replies give the comment a "View all replies" entry and a "reply 3" for the thread
        // to wait for.
        seedThread("Dora", 3);
        MainTabActivity main = ideaTab("13800000104", "Eli");
        Activity detail = openQuestion(main, "Is a dummy fine？");
        tap(detail, "Use one at night");
        Activity answer = app.follow();
        app.await("the answer's comments", () -> shows(answer, "Nice tip"));

        answer.findViewById(R.id.ll_answer_detail_add_like).performClick();
        // likeCount is keyed by kind and id, here "answer:" plus the seeded aid.
        app.await("/quora/answer/like/update", () -> app.server.store().likeCount("answer:" + aid) == 1);
        long qid = app.server.store().answers.get(aid).getQid();
        // The like must also be written into the question rows that QuoraQuestionDao stores for
        // this qid, not only sent to the server.
        app.await("the like in the cached feed rows", () -> {
            List<com.dw.btime.dto.quora.QuestionData> rows = QuoraQuestionDao.Instance().queryQuestions(qid);
            return !rows.isEmpty() && Boolean.TRUE.equals(rows.get(0).getAnswerList().get(0).getAnswer().getLiked());
        });

        answer.findViewById(R.id.fl_answer_detail_add_comment).performClick();
        Activity comment = app.follow();
        assertBarAtBottom(comment);
        AppTestSupport.screenshot(comment, "idea-add-comment");
        EditText content = comment.findViewById(R.id.content_et);
        content.setText("Worked for us");
        content.requestFocus();
        content.setSelection(content.length());
        tapFirstEmoji(comment);
        assertEquals("Worked for us[img000]", content.getText().toString());
        comment.findViewById(R.id.add_photo).performClick();
        tapDialog(app.app.getString(R.string.str_babyinfo_dialog_choose));
        Intent picker = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        Intent picked = new Intent();
        // This compose screen reads a single path under filename with multi_sel false, unlike the
        // answer screen's list.
        picked.putExtra("multi_sel", false);
        picked.putExtra("filename", photo());
        shadowOf(comment).receiveResult(picker, Activity.RESULT_OK, picked);
        // Waits for the file on the server and for the upload prompt to hide before it taps
        // Submit.
        app.await("/file/upload", () -> !app.server.store().files.isEmpty()
                && !comment.findViewById(R.id.upload_prompt).isShown());
        tap(comment, "Submit");
        // The seeded comment plus this new one make two.
        app.await("/quora/comment/add", () -> app.server.store().comments.size() == 2);
        // newest picks the largest cid, which is taken to be the comment just added.
        com.dw.btime.dto.quora.Comment mine = newest(app.server.store().comments.values());
        // Text and photo give two content parts.
        assertEquals(2, mine.getCommentDataList().size());
        app.await("the comment screen closing", comment::isFinishing);
        app.await("the comment on the answer", () -> shows(answer, "Worked for us"));

        tap(answer, "View all replies");
        Activity thread = app.follow();
        app.await("the comment's replies", () -> shows(thread, "reply 3"));
        // btn_zan likes the comment, and the like is counted under "comment:" plus the seeded cid.
        thread.findViewById(R.id.btn_zan).performClick();
        app.await("/quora/comment/like/update", () -> app.server.store().likeCount("comment:" + cid) == 1);
        thread.findViewById(R.id.comment_et).performClick();
        Activity reply = app.follow();
        ((EditText) reply.findViewById(R.id.content_et)).setText("Same here");
        // The title is read before submitting, so the wait below can tell when its count changes.
        String commentsTitle = commentsTitle(answer);
        tap(reply, "Submit");
        // Three seeded replies plus this one make four.
        app.await("/quora/reply/add", () -> app.server.store().replies.size() == 4);
        app.await("the reply in the thread", () -> shows(thread, "Same here"));
        // The answer page takes the comment's replies: still the first ones and the way to all of them.
        app.await("the answer page's count", () -> !commentsTitle.equals(commentsTitle(answer)));
        assertTrue(shows(answer, "reply 1") && shows(answer, "View all replies"));
    }

    @Test
    public void aLikeAfterAnsweringKeepsTheQuestionInTheStoredFeed() {
        // No replies are needed, only the seeded question and its one answer.
        seedThread("Dora", 0);
        MainTabActivity main = ideaTab("13800000114", "Oli");
        postAnswer(main, "We used one until two");
        // The user's answer joins Dora's seeded one, so the Store holds two.
        app.await("the answer on the server", () -> app.server.store().answers.size() == 2);
        Answer doras = app.server.store().answers.get(aid);
        // Likes Dora's answer through the manager after the user's own answer is stored.
        BTEngine.singleton().getQuoraMgr().requestLikeAnswer(doras.getQid(), aid, 1, doras.getSecret());
        app.await("the like in the cached rows", () -> {
            List<com.dw.btime.dto.quora.QuestionData> rows = QuoraQuestionDao.Instance().queryQuestions(doras.getQid());
            return !rows.isEmpty() && Boolean.TRUE.equals(rows.get(0).getAnswerList().get(0).getAnswer().getLiked());
        });
        // After both updates, the stored feed list queried with zero for both arguments still
        // holds exactly the one question.
        assertEquals(1, QuoraQuestionDao.Instance().queryQuestionsWithPuidAndScope(0, 0).size());
    }

    @Test
    public void ownCommentReplyAndAnswerCanBeDeleted() {
        MainTabActivity main = ideaTab("13800000105", "Fay");
        ask("Bath every day？");
        // The Store holds only this question, so its first key is its qid.
        long qid = app.server.store().questions.keySet().iterator().next();
        // The user answers their own question, so the answer is theirs to delete from its title
        // bar.
        answerVia(qid, "Every other day is fine");
        Activity detail = openQuestion(main, "Bath every day？");
        tap(detail, "Every other day is fine");
        Activity answer = app.follow();
        app.await("the answer", () -> shows(answer, "Every other day is fine"));
        answer.findViewById(R.id.fl_answer_detail_add_comment).performClick();
        Activity comment = app.follow();
        ((EditText) comment.findViewById(R.id.content_et)).setText("My own note");
        tap(comment, "Submit");
        app.await("the comment", () -> shows(answer, "My own note"));

        // Tapping one's own comment opens a menu with Delete, and that is followed by a confirm
        // dialog.
        tap(answer, "My own note");
        tapDialog("Delete");
        tapDialog(app.app.getString(R.string.str_confirm));
        // A deleted comment stays in the Store with a non-zero status. It is the only comment, so
        // it is the first value.
        app.await("/quora/comment/delete", () -> app.server.store().comments.values().iterator().next().getStatus() != 0);
        app.await("the comment gone", () -> !shows(answer, "My own note"));

        // titleTool takes the last clickable image shown in the title bar as the owner's menu.
        titleTool(answer).performClick();
        tapDialog("Delete");
        tapDialog(app.app.getString(R.string.str_ok));
        // Reads the answer's status through Dto.get, and deletion must leave it non-zero.
        app.await("/quora/answer/delete", () -> !Integer.valueOf(0).equals(Dto.get(app.server.store().answers.values().iterator().next(), "status")));
        app.await("the answer page closes", answer::isFinishing);
    }

    @Test
    public void ownReplyCanBeDeleted() {
        seedThread("Dora", 3);
        MainTabActivity main = ideaTab("13800000112", "Max");
        Activity detail = openQuestion(main, "Is a dummy fine？");
        tap(detail, "Use one at night");
        Activity answer = app.follow();
        app.await("the answer's comments", () -> shows(answer, "Nice tip"));
        tap(answer, "View all replies");
        Activity thread = app.follow();
        app.await("the comment's replies", () -> shows(thread, "reply 1"));
        thread.findViewById(R.id.comment_et).performClick();
        Activity reply = app.follow();
        ((EditText) reply.findViewById(R.id.content_et)).setText("Mine to drop");
        // The thread was opened from the answer's comment, so the new reply goes to the seeded
        // comment.
        tap(reply, "Submit");
        app.await("the reply in the thread", () -> shows(thread, "Mine to drop"));

        tap(thread, "Mine to drop");
        tapDialog("Delete");
        // The reply just added has the largest rid in the Store.
        Reply mine = app.server.store().replies.get(Collections.max(app.server.store().replies.keySet()));
        // Deleting a reply takes a single dialog step, with no confirm, and leaves a non-zero
        // status.
        app.await("/quora/reply/delete", () -> !Integer.valueOf(0).equals(mine.getStatus()));
        app.await("the reply gone", () -> !shows(thread, "Mine to drop"));
    }

    @Test
    public void ownReplyCanBeDeletedOnTheAnswerPage() {
        seedThread("Dora", 1);
        MainTabActivity main = ideaTab("13800000113", "Ned");
        // There is one seeded reply. Setting its uid to the signed-in user's id makes it the
        // user's own and so deletable.
        Reply mine = app.server.store().replies.values().iterator().next();
        Dto.set(mine, "uid", BTEngine.singleton().getUserMgr().getUID());
        Activity detail = openQuestion(main, "Is a dummy fine？");
        tap(detail, "Use one at night");
        Activity answer = app.follow();
        app.await("the comment's reply", () -> shows(answer, "reply 1"));
        tap(answer, "reply 1");
        tapDialog("Delete");
        app.await("/quora/reply/delete", () -> !Integer.valueOf(0).equals(mine.getStatus()));
    }

    @Test
    public void aUsersPageShowsTheirAnswers() {
        seedThread("Dora", 0);
        MainTabActivity main = ideaTab("13800000106", "Gil");
        Activity detail = openQuestion(main, "Is a dummy fine？");
        // Tapping the answerer's name on the question page opens their person page.
        tap(detail, "Dora");
        Activity person = app.follow();
        assertEquals(QuoraPersonInfoActivity.class, person.getClass());
        app.await("Dora's answers", () -> shows(person, "Use one at night") && shows(person, "Dora"));
    }

    @Test
    public void emojiCodesShowAsImages() {
        MainTabActivity main = ideaTab("13800000107", "Hana");
        // The [img001] code in the title must be drawn as an image span, not shown as text.
        ask("Teething again [img001]？");
        hot(main).refreshAndScrollToTop();
        app.await("the question in the feed", () -> shows(main, "Teething again"));
        TextView title = (TextView) find(main.getWindow().getDecorView(), "Teething again");
        Spanned text = (Spanned) title.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The single span covers exactly the eight characters of "[img001]".
        assertEquals("[img001]", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void tooShortAnswerShowsTheAppsMessage() {
        seedThread("Dora", 0);
        MainTabActivity main = ideaTab("13800000108", "Ivy");
        // The two-letter answer is rejected with the app's str_content_too_short message.
        Activity answer = postAnswer(main, "ok");
        assertTrue(dialogTexts().contains(app.app.getString(R.string.str_content_too_short)));
        tapDialog(app.app.getString(R.string.str_ok));
        // After OK the compose screen stays open, and the Store holds only the seeded answer.
        assertTrue(!answer.isFinishing());
        assertEquals(1, app.server.store().answers.size());
    }

    @Test
    public void questionPastTheLimitIsCutWithTheAppsMessage() {
        MainTabActivity main = ideaTab("13800000109", "Jo");
        hot(main).getView().findViewById(R.id.tv_idea_main_ask).performClick();
        Activity ask = app.follow();
        EditText title = ask.findViewById(R.id.edt_idea_ask_question_title);
        // Types 101 'a' characters. The field keeps 100 of them and shows the limit message as a
        // toast.
        title.setText(new String(new char[101]).replace('\0', 'a'));
        assertEquals(100, title.getText().length());
        assertEquals(app.app.getString(R.string.str_comment_text_count_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerLinkOpensTheIdeaCommentList() {
        // seedThread returns the seeded user's uid, which is reused here as the idea comment's
        // author.
        long other = seedThread("Dora", 0);
        Store store = app.server.store();
        // An idea-module Comment is a separate type kept in ideaComments, and its data is a JSON
        // list of content parts.
        com.dw.btime.dto.idea.Comment c = Dto.make(com.dw.btime.dto.idea.Comment.class, "cid", store.nextId(), "aid", aid,
                "uid", other, "data", "[{\"type\":0,\"data\":\"An older comment\"}]", "status", 0, "createTime", new Date(), "likeNum", 0, "replyNum", 0);
        store.ideaComments.put(c.getCid(), c);
        // Signs in directly, without ideaTab, since the main screen is launched from a link here.
        app.signIn("13800000110", "Kai");
        // The pending link is stored in the temp manager before launch. MainTabActivity, started
        // with from_url, then leads to the idea comment list.
        BTEngine.singleton().getTempMgr().setQbb6Url("qbb6url://module?module=idea&sub_module=answerdetail&aid=" + aid);
        app.launch(new Intent(app.app, MainTabActivity.class).putExtra("from_url", true));
        Activity list = app.follow();
        assertEquals(CommentListActivity.class, list.getClass());
        app.await("the idea comments", () -> shows(list, "An older comment"));
    }

    @Test
    public void aQuestionDeletedMeanwhileShowsTheAppsMessage() {
        seedThread("Dora", 0);
        MainTabActivity main = ideaTab("13800000111", "Lea");
        hot(main).refreshAndScrollToTop();
        app.await("the question in the feed", () -> shows(main, "Is a dummy fine？"));
        // The question is marked deleted on the server after it appears in the feed, so the detail
        // screen finds out only when it loads.
        Dto.set(app.server.store().questions.values().iterator().next(), "status", 1);
        tap(main, "Is a dummy fine？");
        Activity detail = app.follow();
        app.await("the deleted message", () -> shows(detail, app.app.getString(R.string.question_be_deleted)));
    }

    @Test
    public void emptyQuestionShowsTheAppsMessage() {
        MainTabActivity main = ideaTab("13800000103", "Cy");
        hot(main).getView().findViewById(R.id.tv_idea_main_ask).performClick();
        Activity ask = app.follow();
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText("");
        tap(ask, "Post");
        assertTrue(dialogTexts().contains(app.app.getString(R.string.str_title_too_short)));
        tapDialog(app.app.getString(R.string.str_ok));
        assertTrue(app.server.store().questions.isEmpty());
    }

    // ---- helpers

    private long aid;
    /**
     * Ids of the answer and comment made by the last seedThread call. Tests use them for Store
     * lookups and like keys.
     */
    private long cid;

    /** Another user's question with one answer, whose one comment has the given number of replies, on the server. */
    private long seedThread(String name, int replies) {
        Store store = app.server.store();
        // Every id, for the user, question, answer, comment and each reply, comes from
        // store.nextId.
        long uid = store.nextId();
        com.dw.btime.dto.user.UserData user = new com.dw.btime.dto.user.UserData();
        user.setScreenName(name);
        Dto.set(user, "uid", uid);
        store.users.put(uid, user);
        Question q = Dto.make(Question.class, "qid", store.nextId(), "uid", uid, "title", "Is a dummy fine？",
                "secret", store.newSecret(), "status", 0, "createTime", new Date(), "answerNum", 1);
        store.questions.put(q.getQid(), q);
        Answer a = Dto.make(Answer.class, "aid", store.nextId(), "qid", q.getQid(), "uid", uid, "secret", store.newSecret(),
                "status", 0, "createTime", new Date(), "likeNum", 0, "commentNum", 1, "answerDataList", text("Use one at night"));
        store.answers.put(a.getAid(), a);
        aid = a.getAid();
        // replyNum is set to the number of replies made below, so the comment's count matches the
        // Store.
        com.dw.btime.dto.quora.Comment c = Dto.make(com.dw.btime.dto.quora.Comment.class, "cid", store.nextId(),
                "aid", a.getAid(), "qid", q.getQid(), "uid", uid, "secret", store.newSecret(), "status", 0,
                "createTime", new Date(), "likeNum", 0, "replyNum", replies, "commentDataList", text("Nice tip"));
        store.comments.put(c.getCid(), c);
        cid = c.getCid();
        // Replies are numbered from 1, which gives the texts "reply 1" to "reply n" that tests
        // wait for.
        for (int i = 1; i <= replies; i++) {
            Reply r = Dto.make(Reply.class, "rid", store.nextId(), "cid", c.getCid(), "aid", a.getAid(), "qid", q.getQid(),
                    "uid", uid, "uidTo", uid, "userName", name, "secret", store.newSecret(), "status", 0,
                    "createTime", new Date(), "replyDataList", text("reply " + i));
            store.replies.put(r.getRid(), r);
        }
        return uid;
    }

    /** A post's content: one text part. */
    public static List<ContentData> text(String text) {
        ContentData data = new ContentData();
        // Type 0 is a text part. The answer test finds its photo part as type 1.
        data.setType(0);
        data.setData(text);
        return new ArrayList<ContentData>(Collections.singletonList(data));
    }

    /** Answers through the app's manager (what the uploader sends for a text answer). */
    private void answerVia(long qid, String text) {
        Answer answer = new Answer();
        answer.setQid(qid);
        answer.setAnswerDataList(text(text));
        AnswerData data = new AnswerData();
        data.setAnswer(answer);
        // Nothing is passed as the second argument. Completion is seen by polling the Store.
        BTEngine.singleton().getQuoraMgr().requestAddAnswer(data, null);
        app.await("/quora/answer/add", () -> !app.server.store().answers.isEmpty());
    }

    /**
     * The largest cid wins, and null is returned for an empty collection.
     */
    private static <T extends com.dw.btime.dto.quora.Comment> T newest(Collection<T> comments) {
        T newest = null;
        for (T c : comments) {
            newest = newest == null || c.getCid() > newest.getCid() ? c : newest;
        }
        return newest;
    }

    /** The answer page's comments title, "All comments (count)". */
    private String commentsTitle(Activity answer) {
        String all = app.app.getString(R.string.str_all_comment);
        for (String t : AppTestSupport.texts(answer)) {
            // Matched by prefix, since the title goes on to end with the count.
            if (t.startsWith(all)) {
                return t;
            }
        }
        throw new AssertionError("no comments title in " + AppTestSupport.describe(answer));
    }

    /** The bottom bar of a compose screen sits at the bottom while the emoji panel is hidden. */
    private static void assertBarAtBottom(Activity activity) {
        View bar = activity.findViewById(R.id.layout_bottom_bar);
        // The bar's bottom edge equals its parent's height only when nothing is laid out below it.
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
    }

    /** Opens the compose screen's emoji panel and taps the first emoji of its first page. */
    private void tapFirstEmoji(Activity activity) {
        activity.findViewById(R.id.expression).performClick();
        app.await("the emoji panel", () -> activity.findViewById(R.id.expression_bar).isShown());
        // The first child of the emoji scroll view is taken as the first page's grid.
        GridView page = (GridView) ((ViewGroup) activity.findViewById(R.id.sv_expression)).getChildAt(0);
        // Builds row 0's view from the adapter, because performItemClick needs a view for the
        // position it reports.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        AppTestSupport.idle();
    }

    /** The answer page's owner tool (the "more" button of its title bar). */
    private static View titleTool(Activity activity) {
        ViewGroup bar = activity.findViewById(R.id.title_bar);
        List<View> shown = new ArrayList<View>();
        collectImages(bar, shown);
        // The last shown clickable image is the tool. This throws IndexOutOfBoundsException when
        // the bar has none.
        return shown.get(shown.size() - 1);
    }

    private static void collectImages(View view, List<View> out) {
        // Only images that are shown and have a click listener count.
        if (view instanceof android.widget.ImageView && view.isShown() && view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectImages(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private MainTabActivity ideaTab(String phone, String nick) {
        app.signIn(phone, nick);
        app.launch(Launcher.class);
        Activity next = app.follow();
        // Launcher must lead straight to the main screen. On failure the message describes the
        // screen reached instead.
        assertEquals(AppTestSupport.describe(next), MainTabActivity.class, next.getClass());
        MainTabActivity main = (MainTabActivity) next;
        main.findViewById(R.id.main_tab_idea).performClick();
        // Waits for the first load's progress view to hide, so later refreshes and taps don't race
        // it.
        app.await("the feed's first load", () -> !hot(main).getView().findViewById(R.id.progress).isShown());
        return main;
    }

    private static HotIdeaFragment hot(MainTabActivity main) {
        // Looked up by tag, and null until the ideas tab has been opened.
        return (HotIdeaFragment) main.getSupportFragmentManager().findFragmentByTag("HotIdeaFragment");
    }

    /** Asks a question through the app's manager, as the ask screen does. */
    private void ask(String title) {
        Question question = new Question();
        question.setTitle(title);
        // The count is taken before the request, so the wait also works when questions already
        // exist.
        final int before = app.server.store().questions.size();
        BTEngine.singleton().getQuoraMgr().requestAddQuestion(question);
        app.await("/quora/question/add", () -> app.server.store().questions.size() > before);
    }

    /** Refreshes the feed and opens the question with the title from it. */
    private Activity openQuestion(MainTabActivity main, String title) {
        // The refresh picks up questions added on the server after the feed's first load.
        hot(main).refreshAndScrollToTop();
        app.await("the question in the feed", () -> shows(main, title));
        tap(main, title);
        Activity detail = app.follow();
        // waitFor returns false on timeout instead of failing, so the error can describe the
        // detail screen.
        if (!app.waitFor(() -> shows(detail, title), AppTestSupport.TIMEOUT_MS)) {
            throw new AssertionError("no question in " + AppTestSupport.describe(detail));
        }
        return detail;
    }

    /** Opens the seeded question from the feed, writes the answer and taps Post. */
    private Activity postAnswer(MainTabActivity main, String text) {
        Activity detail = openQuestion(main, "Is a dummy fine？");
        detail.findViewById(R.id.tv_idea_question_add_answer).performClick();
        Activity answer = app.follow();
        ((EditText) answer.findViewById(R.id.content_et)).setText(text);
        tap(answer, "Post");
        return answer;
    }

    /** A small real image file, as the photo picker hands back. */
    private String photo() throws Exception {
        // A 40 by 30 red PNG written to the app's cache directory under one name, overwritten on
        // each call.
        File file = new File(app.app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static Fragment fragment(Activity container) {
        // Container screens hold their fragment in layout_container_root.
        return ((FragmentActivity) container).getSupportFragmentManager().findFragmentById(R.id.layout_container_root);
    }

    private static boolean shows(Activity activity, String text) {
        // A substring match over every text that AppTestSupport.texts finds on the screen.
        for (String t : AppTestSupport.texts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown text as a finger would: the row or button holding it. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text, AppTestSupport.describe(activity));
    }

    private static void tapDialog(String text) {
        // Lets pending work run first, so a dialog opened by the last tap is the latest one.
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure message lists the dialog's texts.
        tap(dialog.getWindow().getDecorView(), text, String.valueOf(dialogTexts()));
    }

    private static void tap(View root, String text, String screen) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + screen);
        }
        // Climbs from the text to the nearest clickable ancestor, stopping at a list row whose
        // parent is an AdapterView.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // Row taps go through the AdapterView, so its item listener gets the row's position and
        // id. performClick on the row would bypass that listener.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Runs what the tap posted before the caller checks the result.
        AppTestSupport.idle();
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so text in a gone or invisible view never matches.
        if (!view.isShown()) {
            return null;
        }
        // Depth-first, and the first match in child order wins.
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> dialogTexts() {
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> list = new ArrayList<String>();
        // An empty list when no dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), list);
        }
        return list;
    }

    private static void collect(View view, List<String> list) {
        // Unlike find, this collects hidden views' texts too.
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }
}
