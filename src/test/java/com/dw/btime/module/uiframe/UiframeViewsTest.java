/*
 * Robolectric tests for three uiframe pieces. A BTWaittingDialog on a plain Activity is shown, and
 * its title and spinning progress image are read from the dialog Robolectric recorded; then it is
 * hidden. A fragment's wait dialog is cancelled, and the cancel is expected to reach the listener
 * set on the fragment. A BTCircleProgress built from an AttributeSet is measured with no size
 * imposed by its parent.
 */
package com.dw.btime.module.uiframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.module.uiframe.widget.BTCircleProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UiframeViewsTest {

    @Test
    public void waitDialogShowsTitleAndSpinsUntilHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BTWaittingDialog waitDialog = new BTWaittingDialog(activity, false, "Saving");
        waitDialog.showWaittingDialog();

        // Robolectric records each dialog shown, so the latest one is what showWaittingDialog just
        // displayed, and its views can be looked up by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(waitDialog.isShowing());
        TextView title = dialog.findViewById(R.id.title_tv);
        assertEquals("Saving", title.getText().toString());
        ImageView progress = dialog.findViewById(R.id.progress);
        assertNotNull("spin animation from R.anim.bt_waitting_dialog", progress.getAnimation());

        waitDialog.hideWaittingDialog();
        assertFalse(waitDialog.isShowing());
    }

    /**
     * An empty concrete subclass, so the test can create a LifeProcessorFragment and attach it to
     * an activity.
     */
    public static class WaitFragment extends LifeProcessorFragment {
    }

    @Test
    public void cancellingTheFragmentWaitDialogReachesItsCancelListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WaitFragment fragment = new WaitFragment();
        // commitNow attaches the fragment synchronously, so it is in the activity before its
        // dialog is shown.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "wait").commitNow();
        // A one-element array lets the anonymous listener record the call from inside its
        // effectively final scope.
        final boolean[] cancelled = new boolean[1];
        fragment.setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        fragment.showBTWaittingDialog(true);
        ShadowDialog.getLatestDialog().cancel();
        // Draining the main looper runs whatever the cancel posted, so the listener has run before
        // the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void circleProgressTakesItsSizeFromItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.arcColor, "#FF0000")
                .addAttribute(R.attr.borderWidth, "4px")
                .addAttribute(R.attr.progressRadius, "40px")
                .build();
        BTCircleProgress progress = new BTCircleProgress(activity, attrs);
        progress.setPadding(2, 2, 2, 2);
        // UNSPECIFIED specs let the view pick its own size from its attributes and padding.
        progress.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Of the expected 44 px, the padding accounts for 4 (2 on each side). The remaining 40
        // must come from the radius and border attributes.
        assertEquals(44, progress.getMeasuredWidth());
        assertEquals(44, progress.getMeasuredHeight());
    }
}
