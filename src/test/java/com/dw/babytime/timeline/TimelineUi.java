package com.dw.babytime.timeline;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.timeline.view.ActiListItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The timeline tab as the tests use it: open it, compose an entry with photos, find an entry's row. */
public final class TimelineUi {
    /**
     * Only static helpers live here.
     */
    private TimelineUi() {
    }

    /** The main tabs, on the timeline tab. */
    public static TimelineFragment timelineTab(AppTestSupport app) {
        // The fragment is looked up by its tag after an idle pass. It is null if it has not been
        // attached.
        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_TIMELINE);
        AppTestSupport.idle();
        return (TimelineFragment) main.getSupportFragmentManager().findFragmentByTag("TimelineFragment");
    }

    /** A 64x48 JPEG of one colour, in the app's external files. */
    public static File photo(AppTestSupport app, String name, int rgb) throws IOException {
        // One colour of 64x48, the same size compose reports for every file.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(app.app.getExternalFilesDir(null), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Opens the composer from the timeline's Add tool and hands it the photos, taken then, as the picker's result does. */
    public static AddBabyRecorder compose(AppTestSupport app, TimelineFragment timeline, String text, long taken,
                                          File... photos) {
        assertTrue(AppTestSupport.clickText(timeline.getActivity(), "Add"));
        AddBabyRecorder recorder = (AddBabyRecorder) app.follow();
        // Without photos, no picker result is sent and the entry holds only text.
        if (photos.length > 0) {
            ArrayList<String> names = new ArrayList<String>();
            long[] dates = new long[photos.length];
            int[] widths = new int[photos.length];
            int[] heights = new int[photos.length];
            for (int i = 0; i < photos.length; i++) {
                names.add(photos[i].getAbsolutePath());
                dates[i] = taken;
                // Every file is reported as 64x48, including larger ones such as the 1200x900
                // photo.
                widths[i] = 64;
                heights[i] = 48;
            }
            // Request code 201 and these extras form the picker result the composer reads. The
            // idle pass lets it take the photos in.
            recorder.onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("media_type", 1)
                    .putExtra("multi_sel", true).putStringArrayListExtra("filename", names)
                    .putExtra("filedate", dates).putExtra("width", widths).putExtra("height", heights));
            AppTestSupport.idle();
        }
        ((EditText) recorder.findViewById(R.id.et_des)).setText(text);
        return recorder;
    }

    /** The position of the entry's row in the timeline's list; -1 while it has none. */
    public static int row(TimelineFragment timeline, long actId) {
        ListView list = (ListView) timeline.getView().findViewById(R.id.list);
        // A missing adapter gives -1, the same as a missing row.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ActiListItem && ((ActiListItem) item).actId == actId) {
                return i;
            }
        }
        return -1;
    }
}
