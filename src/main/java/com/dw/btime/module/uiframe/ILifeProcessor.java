/*
 * Declares the hooks a screen fills in to build itself, from layout supply through ordered
 * initialization, message receivers and cache release.
 */
package com.dw.btime.module.uiframe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface ILifeProcessor {
    int generateIdLayout();
    View generateViewLayout();
    void initIntent(Intent intent);
    void initHelper();
    void initSavedBundle(Bundle savedInstanceState);
    void initUIParams();
    void initViewsV1();
    void initDataV1();
    void releaseCache();
    void onRegisterMessageReceiver();
    void onUnregisterMessageReceiver();
}
