package com.dw.babytime.util;

import android.app.Activity;
import android.os.Bundle;

import com.dw.babytime.MyApplication;

/**
 * An activity without content. While it lives, MyApplication.blankActivity points at it; it
 * finishes as soon as it is created.
 */
public class BlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.blankActivity = this;
        // onDestroy follows, and it clears the field again.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer BlankActivity may already have replaced the field, so only this instance's own
        // reference is cleared.
        if (MyApplication.blankActivity == this) {
            MyApplication.blankActivity = null;
        }
    }
}
