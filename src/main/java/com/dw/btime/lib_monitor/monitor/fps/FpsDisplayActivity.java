/*
 * Shows, in a single text view, the title and text that a monitor notification carries. The two
 * values arrive as intent extras built by buildIntent, are read in onCreate before the layout is
 * set, and are joined with a newline. If an extra is missing, the string "null" appears in its
 * place.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dw.btime.lib_monitor.R;

public class FpsDisplayActivity extends Activity {

    private String title;
    private String info;

    private TextView infoView;

    /**
     * The extra keys used here must match the ones readExtras reads back. FpsDisplayer passes the
     * same title and text it puts on the notification.
     */
    public static Intent buildIntent(Context context, String title, String info) {
        Intent intent = new Intent(context, FpsDisplayActivity.class);
        intent.putExtra("fps_title", title);
        intent.putExtra("fps_info", info);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras(getIntent());
        setContentView(R.layout.fps_diaplay_activity);
        initViews();
        updateInfoText();
    }

    private void readExtras(Intent intent) {
        title = intent.getStringExtra("fps_title");
        info = intent.getStringExtra("fps_info");
    }

    private void initViews() {
        infoView = findViewById(R.id.info_tv);
    }

    /**
     * The null check keeps onCreate from failing if the layout has no view with id info_tv.
     */
    private void updateInfoText() {
        if (infoView != null) {
            String text = title + "\n" + info;
            infoView.setText(text);
        }
    }

}
