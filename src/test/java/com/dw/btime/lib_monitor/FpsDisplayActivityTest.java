package com.dw.btime.lib_monitor;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dw.btime.lib_monitor.monitor.fps.FpsDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FpsDisplayActivityTest {

    @Test
    public void showsTitleAndInfoOnTwoLines() {
        FpsDisplayActivity activity = Robolectric.buildActivity(FpsDisplayActivity.class,
                FpsDisplayActivity.buildIntent(RuntimeEnvironment.getApplication(), "FPS 12", "MainTab: 12 fps"))
                .setup().get();
        TextView info = activity.findViewById(R.id.info_tv);
        assertEquals("FPS 12\nMainTab: 12 fps", info.getText().toString());
    }
}
