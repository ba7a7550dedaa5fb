/*
 * Serves file uploads from a WebViewEx. Each onFileChoose variant stores the page's ValueCallback
 * and starts a chooser for a result with request code 141, through the Fragment if one was given,
 * otherwise through the Activity. The host must forward its activity results to OnResult. Below
 * Lollipop, OnResult hands the picked Uri to the single-value callback; from Lollipop on, it hands
 * the parsed Uri array to the multi-value callback. Each new choice overwrites the stored callback
 * of its kind.
 */
package com.dw.babytime.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dw.babytime.webview.WebViewEx;

public class BTWebFileChooser implements WebViewEx.OnFileChoosedListener {
    private Activity activity;
    private Fragment fragment;
    /**
     * Set by the three older variants; OnResult answers it only below Lollipop.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Set by the FileChooserParams variant; OnResult answers it from Lollipop on.
     */
    private ValueCallback<Uri[]> fileCallbacks;

    public BTWebFileChooser(Activity activity, WebViewEx webViewEx) {
        this.activity = activity;
        webViewEx.setOnFileChoosedListener(this);
    }
    public BTWebFileChooser(Fragment fragment, WebViewEx webViewEx) {
        this.fragment = fragment;
        webViewEx.setOnFileChoosedListener(this);
    }
    /**
     * After this, startChooserActivity launches nothing; the stored callbacks are kept.
     */
    public void unInitBTWebFileChooser() {
        activity = null;
        fragment = null;
    }

    @Override
    public void onFileChoose(ValueCallback<Uri> uploadFile) {
        try{
            fileCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startChooserActivity(Intent.createChooser(i, "File Chooser"), 141);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onFileChoose(ValueCallback<Uri> uploadFile, String acceptType) {
        try{
            fileCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startChooserActivity(Intent.createChooser(i, "File Browser"), 141);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onFileChoose(ValueCallback<Uri> uploadFile,
                             String acceptType, String capture) {
        try{
            fileCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startChooserActivity(Intent.createChooser(i, "File Chooser"), 141);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("NewApi")
    @Override
    public void onFileChoose(ValueCallback<Uri[]> uploadFile,
                             WebChromeClient.FileChooserParams fileChooserParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                fileCallbacks = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startChooserActivity(fileChooserParams.createIntent(), 141);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Fragment wins when both are set; with neither, nothing is started.
     */
    private void startChooserActivity(Intent intent, int requestCode) {
        if (fragment != null ) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Other request codes are ignored, so the host can forward every result here. Below Lollipop,
     * null data gives a null Uri, which tells the page nothing was chosen. From Lollipop on,
     * parseResult turns resultCode and data into the Uri array, which is null on cancel.
     */
    public void OnResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 141) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Uri result = data == null ? null : data.getData();
                if(fileCallback != null)
                    fileCallback.onReceiveValue(result);
            } else {
                try {
                    if(fileCallbacks != null) {
                        Uri[] parse = WebChromeClient.FileChooserParams.parseResult(resultCode,data);
                        fileCallbacks.onReceiveValue(parse);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
