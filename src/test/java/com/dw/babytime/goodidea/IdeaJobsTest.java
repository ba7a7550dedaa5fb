package com.dw.babytime.goodidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.goodidea.action.AddQuestionResultFragment;
import com.dw.babytime.goodidea.hot.HotIdeaFragment;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Q&A community, reached from the ideas tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IdeaJobsTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        // The phone has room for photos.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void askQuestionShowsInFeedAndMyQuestions() {
        MainTabActivity main = ideaTab("13800000101", "Ann");
        hot(main).getView().findViewById(R.id.tv_idea_main_ask).performClick();
        Activity ask = app.follow();
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText("when do babies walk");
        tap(ask, "Post");
        Activity result = app.follow();
        assertTrue(fragment(result) instanceof AddQuestionResultFragment);
        assertEquals(1, app.server.store().questions.size());

        hot(main).refreshAndScrollToTop();
        app.await("the question in the feed", () -> shows(main, "When do babies walk？"));

        hot(main).getView().findViewById(R.id.iv_idea_main_head_img).performClick();
        Activity person = app.follow();
        ((ViewPager) person.findViewById(R.id.vp_my_info)).setCurrentItem(1);
        app.await("my questions", () -> shows(person, "When do babies walk？"));
    }

    @Test
    public void answerWithPhotoShowsOnTheQuestionWhileUploadingAndAfter() throws Exception {
        MainTabActivity main = ideaTab("13800000102", "Bob");
        ask("What do babies eat？");
        Activity detail = openQuestion(main, "What do babies eat？");
        detail.findViewById(R.id.tv_idea_question_add_answer).performClick();
        Activity answer = app.follow();
        ((EditText) answer.findViewById(R.id.content_et)).setText("Mashed banana works well");
        answer.findViewById(R.id.add_photo).performClick();
        tapDialog(app.app.getString(R.string.str_babyinfo_dialog_choose));
        Intent picker = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        Intent picked = new Intent();
        picked.putStringArrayListExtra("filename", new ArrayList<String>(Collections.singletonList(photo())));
        shadowOf(answer).receiveResult(picker, Activity.RESULT_OK, picked);
        AppTestSupport.idle();
        tap(answer, "Post");
        Activity shown = app.follow();
        assertTrue(AppTestSupport.describe(shown), shows(shown, "Mashed banana works well"));

        app.await("the answer on the server", () -> app.server.store().answers.size() == 1);
        Answer posted = app.server.store().answers.values().iterator().next();
        assertEquals(2, posted.getAnswerDataList().size());
        assertEquals(1, (int) posted.getAnswerDataList().get(1).getType());
        Activity again = openQuestion(main, "What do babies eat？");
        app.await("the uploaded answer", () -> shows(again, "Mashed banana works well"));
    }

    @Test
    public void tooShortQuestionShowsTheAppsMessage() {
        MainTabActivity main = ideaTab("13800000103", "Cy");
        hot(main).getView().findViewById(R.id.tv_idea_main_ask).performClick();
        Activity ask = app.follow();
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText("why");
        tap(ask, "Post");
        assertTrue(dialogTexts().contains(app.app.getString(R.string.str_title_too_short)));
        assertTrue(app.server.store().questions.isEmpty());
    }

    // ---- helpers

    private MainTabActivity ideaTab(String phone, String nick) {
        app.signIn(phone, nick);
        app.launch(Launcher.class);
        Activity next = app.follow();
        assertEquals(AppTestSupport.describe(next), MainTabActivity.class, next.getClass());
        MainTabActivity main = (MainTabActivity) next;
        main.findViewById(R.id.main_tab_idea).performClick();
        AppTestSupport.idle();
        return main;
    }

    private static HotIdeaFragment hot(MainTabActivity main) {
        return (HotIdeaFragment) main.getSupportFragmentManager().findFragmentByTag("HotIdeaFragment");
    }

    /** Asks a question through the app's manager, as the ask screen does. */
    private void ask(String title) {
        Question question = new Question();
        question.setTitle(title);
        final int before = app.server.store().questions.size();
        BTEngine.singleton().getQuoraMgr().requestAddQuestion(question);
        app.await("/quora/question/add", () -> app.server.store().questions.size() > before);
    }

    /** Refreshes the feed and opens the question with the title from it. */
    private Activity openQuestion(MainTabActivity main, String title) {
        hot(main).refreshAndScrollToTop();
        app.await("the question in the feed", () -> shows(main, title));
        tap(main, title);
        Activity detail = app.follow();
        if (!app.waitFor(() -> shows(detail, title), AppTestSupport.TIMEOUT_MS)) {
            throw new AssertionError("no question in " + AppTestSupport.describe(detail));
        }
        return detail;
    }

    /** A small real image file, as the photo picker hands back. */
    private String photo() throws Exception {
        File file = new File(app.app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static Fragment fragment(Activity container) {
        return ((FragmentActivity) container).getSupportFragmentManager().findFragmentById(R.id.layout_container_root);
    }

    private static boolean shows(Activity activity, String text) {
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
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), text, String.valueOf(dialogTexts()));
    }

    private static void tap(View root, String text, String screen) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + screen);
        }
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        AppTestSupport.idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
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
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), list);
        }
        return list;
    }

    private static void collect(View view, List<String> list) {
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
