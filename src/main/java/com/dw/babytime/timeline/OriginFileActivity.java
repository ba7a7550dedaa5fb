/*
 * Shows the original version of a timeline file, a photo or a video, fetched by the id and secret
 * in the launching intent, and lets the user play it, save it, or pass it back to the caller as
 * the result. onCreate wires the views and starts an asynchronous request through the engine's
 * common manager, keeping the returned request id. The "/file/org/get" receiver accepts only the
 * message carrying that id. It stores the FileData, relabels the rollback button, shows or hides
 * the video icon, and then sizes and loads the thumbnail on the UI thread. The click handlers,
 * isVideo and loadThumb all read the shared fileData field, which is null until a successful
 * response arrives.
 */
package com.dw.babytime.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;

public class OriginFileActivity extends BaseActivity{
    private ImageView thumbImage;
    private ImageView videoIcon;
    private View thumbView;
    private View progressBar;
    private TextView rollbackText;
    private int screenWidth;
    private int screenHeight;
    private FileData fileData;
    /**
     * Request id of the pending original-file fetch; while it is 0, or when a message carries a
     * different id, the receiver ignores the message.
     */
    private int requestId = 0;
    private long babyId;
    private long activityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full display size in pixels feeds both the thumbnail container size and the image
        // request size in loadThumb.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // A missing "id" extra becomes 0 and a missing "secret" becomes null; both go unchanged
        // into the fetch at the end of onCreate.
        long fileId = getIntent().getLongExtra("id", 0);
        String secret = getIntent().getStringExtra("secret");
        babyId = getIntent().getLongExtra("bid", 0);
        activityId = getIntent().getLongExtra("actId", 0);
        setContentView(R.layout.origin_file);
        progressBar = findViewById(R.id.progressbar);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        thumbView = findViewById(R.id.view_thumb);
        thumbImage = (ImageView) findViewById(R.id.iv_thumb);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fileData is passed as it stands, so it is null if the response has not arrived
                // yet.
                playVideo(activityId, babyId, false, fileData
                        , true, false, false);
            }
        });
        TextView tvDown = (TextView) findViewById(R.id.tv_down);
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving and rollback both require a network connection; without one the same
                // server-error tip is shown instead.
                if (BTNetWorkUtils.networkIsAvailable(OriginFileActivity.this)) {
                    // isVideo decides between the video and the photo save path; with no fileData
                    // yet it reports false, so the photo path is taken.
                    if (isVideo()) {
                        saveVideo(false, fileData);
                    } else {
                        savePhoto(false, fileData);
                    }
                } else {
                    CommonUI.showTipInfo(OriginFileActivity.this, R.string.err_server_exception);
                }
            }
        });
        rollbackText = (TextView) findViewById(R.id.tv_rollback);
        rollbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BTNetWorkUtils.networkIsAvailable(OriginFileActivity.this)) {
                    Intent data = new Intent();
                    // The caller receives RESULT_OK in every case, but the "filedate" extra is
                    // present only once the file data has loaded.
                    if (fileData != null) {
                        data.putExtra("filedate", fileData);
                    }
                    OriginFileActivity.this.setResult(Activity.RESULT_OK, data);
                    OriginFileActivity.this.finish();
                } else {
                    CommonUI.showTipInfo(OriginFileActivity.this, R.string.err_server_exception);
                }
            }
        });

        // Issued after every view is looked up, because the response handler writes to those
        // views; the id returned here is what the receiver compares against.
        requestId = BTEngine.singleton().getCommonMgr().getOriginFileData(fileId, secret);
    }

    private void back() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/file/org/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // A message without a "requestId" reads as 0 and can never match a real request.
                int rid = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != rid){
                    return;
                }
                // Any matched response, success or failure, hides the progress indicator.
                showProgress(false);
                if (BaseActivity.isMessageOK(msg)) {
                    // If the response object is null, fileData keeps its previous value, null on a
                    // first response, so the steps below treat the file as a photo and loadThumb
                    // returns early.
                    FileDataRes divideRes = (FileDataRes) msg.obj;
                    if (null != divideRes) {
                        fileData = divideRes.getFileData();
                    }
                    if (rollbackText != null) {
                        if (isVideo()) {
                            rollbackText.setText(R.string.rollback_origin_video);
                        } else {
                            rollbackText.setText(R.string.rollback_origin);
                        }
                    }
                    updateVideoIcon();
                    // setThumbBitmap skips a null bitmap, so the current image stays in place
                    // until the loader delivers the new one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setThumbBitmap(0, null);
                            loadThumb();
                        }
                    });
                } else {
                    // msg.arg1 carries the error code that CommonUI.showError turns into a
                    // message.
                    CommonUI.showError(OriginFileActivity.this, msg.arg1);
                }
            }

        });
    }

    private boolean isVideo() {
        if (fileData != null) {
            // Only the first URL returned for the file decides the media type; a null fileData or
            // a null URL array gives false.
            String[] urls = ImageUrlUtil.getFileUrl(fileData);
            if (urls != null) {
                int type = BTFileUtils.getMediaType(urls[0]);
                // media type 3 is video
                if (type == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateVideoIcon() {
        if (videoIcon != null) {
            if (isVideo()) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }
        }
    }


    private void loadThumb() {
        if (fileData == null){
            return;
        }

        final long fileId = fileData.getFid() == null ? 0 : fileData.getFid();
        // The request size is capped at 1080x1920, while the container below is fitted to the full
        // screen; a 1440x2560 screen requests 1080x1920 but sizes its box against 1440x2560.
        int w = screenWidth > 1080 ? 1080 : screenWidth;
        int h = screenHeight > 1920 ? 1920 : screenHeight;
        // A missing width or height counts as 0; Arr[0] and Arr[1] become the container's width
        // and height.
        int[] Arr = BTBitmapUtils.getFitInSize( fileData.getWidth() == null ? 0 : fileData.getWidth(),
                fileData.getHeight() == null ? 0 : fileData.getHeight(), screenWidth, screenHeight);
        if (thumbView != null){
            // The cast requires thumbView's layout params to be FrameLayout params; if it has none
            // yet, new params are created at the fitted size.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)thumbView.getLayoutParams();
            if (lp == null){
                lp = new FrameLayout.LayoutParams(Arr[0], Arr[1]);
            }
            lp.width = Arr[0];
            lp.height = Arr[1];
            thumbView.setLayoutParams(lp);
        }

        int size = 0;
        String smallUrl = null;
        String fitInUrl = null;
        // Index 0 holds the small URL and index 1 the fit-in URL. Only when index 2 equals
        // "larger" are index 4 (a middle URL) and index 5 (a size parsed with Integer.parseInt,
        // which throws on non-numeric text) read.
        String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, w, h, true);
        String middleUrl = null;
        if (urls != null){
            smallUrl = urls[0];
            fitInUrl = urls[1];
            if("larger".equals(urls[2])) {
                middleUrl = urls[4];
                size = Integer.parseInt(urls[5]);
            }
        }

        // Without a fit-in URL nothing is loaded, although the container has already been resized
        // above.
        if (fitInUrl == null){
            return;
        }

        // With no size from the URL helper, the screen dimensions bound the load; otherwise the
        // size is used for width, height and size, so 1280 gives loadImage(..., 1280, 1280, 1280,
        // ...).
        if(size == 0) {
            BTImageLoader.loadImage(this, smallUrl, middleUrl, fitInUrl, 1, screenWidth, screenHeight, size, imageTarget, Request.generateRequestTag());
        }
        else {
            BTImageLoader.loadImage(this, smallUrl, middleUrl, fitInUrl, 1, size, size, size, imageTarget, Request.generateRequestTag());
        }
    }

    private void setThumbBitmap(int requestID, Bitmap bitmap) {
        if (thumbImage != null && bitmap != null){
            thumbImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Loader callback that forwards each result to setThumbBitmap and drops the request id; a null
     * bitmap leaves the current image unchanged.
     */
    private ITarget<Bitmap> imageTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap arg0, int arg1) {
            setBitmap(arg0, arg1);
        }
        public void setBitmap(Bitmap bitmap, int requstId) {
            setThumbBitmap(0, bitmap);
        }
    };

    /**
     * Changes the visibility only when it differs from the target; hiding uses GONE, and showing
     * also replaces INVISIBLE.
     */
    private void showProgress(boolean show) {
        if (progressBar != null) {
            if (show) {
                if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
