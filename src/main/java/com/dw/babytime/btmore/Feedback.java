/*
 * Feedback screen where the user types up to 400 characters and an optional contact, and attaches
 * up to three uploaded photos before sending. Picked photos go from AddPhotoHelper to
 * onSelectPhoto and are uploaded through CommonMgr. They join imageItems once the matching upload
 * id returns, and refreshPhotoZone mirrors imageItems into the thumbnail strip. Tapping a
 * thumbnail opens a viewer whose returned list rebuilds imageItems in setImageItems. Sending packs
 * text, contact and channel into one string plus the uploaded file data as JSON, and a registered
 * message receiver handles the reply, closing the screen on success.
 */
package com.dw.babytime.btmore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.community.CommunityFixedThumbView.CommunityImgItem;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CommonMgr;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.media.largeview.DeleteLargeViewActivity;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.util.BTDeviceInfoUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.AutoFixedFeedBackThumbView;
import com.dw.babytime.views.AutoFixedThumbBaseView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.commons.AppVersionSecretInfo;
import com.dw.btime.dto.commons.AppVersionSecretInfoRes;
import com.dw.btime.dto.file.FileData;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Feedback extends BTUrlBaseActivity implements View.OnTouchListener,
        AddPhotoHelper.OnHelperResultListener, AutoFixedThumbBaseView.OnThumbClickListener {
    private AddPhotoHelper photoHelper;
    private SoftKeyInputHelper softKeyHelper;

    private AutoFixedFeedBackThumbView photoZone;
    private View uploadPrompt;
    /**
     * Id of the upload in flight, where 0 means none is pending. Only a result carrying this id is
     * accepted in onUploadFinished, so a later pick supersedes an earlier one.
     */
    private int uploadRequestId = 0;
    /**
     * Attached photos in display order, null until the first successful upload. Cloud items carry
     * FileData, while items with isCloud false hold only a local path.
     */
    private List<CommunityImgItem> imageItems;
    /**
     * Thumbnail size read from photoZone, used to build fit-in image URLs when items are rebuilt
     * from the viewer's result.
     */
    private int thumbWidth;
    private int thumbHeight;

    private EditText contentInput;
    private EditText contactInput;
    private TextView wordCountView;
    private TextView contactTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is initialised before the layout is set and released in onDestroy; it also
        // saves and restores its own state along with the activity.
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);
        setContentView(R.layout.feedback);

        softKeyHelper = new SoftKeyInputHelper(this);
        softKeyHelper.attach(false, null);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_title_feekback);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                hideKeyboard();
                finish();
            }
        });
        TextView sendButton = (TextView) titleBar.setRightTool(13);
        BTViewUtils.setTitleBarRightBg(sendButton);
        titleBar.setOnSendListener(new TitleBar.OnSendListener() {

            @Override
            public void onSend(View v) {
                // Both fields are trimmed, so whitespace-only content counts as empty and is
                // rejected with a tip.
                String content = contentInput.getText().toString().trim();
                String contact = contactInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    CommonUI.showTipInfo(Feedback.this, R.string.str_feedback_no_content_tip);
                    return;
                }
                // Typing the exact word versioncode, in any case, requests app version info
                // instead of sending feedback; the version-info receiver handles the reply.
                if ("versioncode".equalsIgnoreCase(content)) {
                    showBTWaittingDialog();
                    BTEngine.singleton().getCommonMgr().verifyAppInfo();
                    return;
                }

                CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
                // A blank contact falls back to the saved one, or to an empty string; a typed
                // contact is saved for the next visit.
                if (TextUtils.isEmpty(contact)) {
                    contact = commonSp.getFeedbackContact();
                    if (TextUtils.isEmpty(contact)) {
                        contact = "";
                    }
                } else {
                    commonSp.setFeedbackContact(contact);
                }
                // Text, contact and channel are joined with percent signs: content "crash" with
                // contact "abc" becomes "crash%abc%" followed by the channel. With no contact the
                // middle is empty, giving "crash%%" plus the channel.
                content += ("%" + contact + "%" + BTDeviceInfoUtils.getChannel(Feedback.this));

                com.dw.btime.dto.feedback.Feedback feedback = new com.dw.btime.dto.feedback.Feedback();
                feedback.setText(content);
                // Only items with FileData are sent, serialised as one JSON array; when none
                // qualify, the image data is left unset.
                if (imageItems != null) {
                    List<FileData> fdList = null;
                    for (CommunityImgItem item : imageItems) {
                        if (item == null || item.fileData == null) {
                            continue;
                        }
                        if (fdList == null) {
                            fdList = new ArrayList<>();
                        }
                        fdList.add(item.fileData);
                    }
                    if (fdList != null) {
                        Gson gson = GsonUtil.createGson();
                        String photoId = gson.toJson(fdList);
                        feedback.setImgData(photoId);
                    }
                }
                BTEngine.singleton().getCommonMgr().addFeedback(feedback);
                hideKeyboard();
                // The waiting dialog stays until the /feedback/add/with/image receiver hides it.
                showBTWaittingDialog();
            }
        });

        wordCountView = (TextView) findViewById(R.id.tv_text_count);
        contentInput = (EditText) findViewById(R.id.et_feedback);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text beyond 400 characters is cut by Utils.afterBeyondMaxText around the cursor
                // and written back. setText fires this watcher again with the new text, and that
                // pass updates the counter. The cursor then moves to the end.
                int realLen = s.length();
                if (realLen > 400) {
                    int start = contentInput.getSelectionStart();
                    String newString = Utils.afterBeyondMaxText(start, 400, s.toString());
                    contentInput.setText(newString);
                    contentInput.setSelection(newString.length());
                    CommonUI.showTipInfo(Feedback.this,
                            R.string.str_addnew_text_count_beyond_max);
                } else {
                    wordCountView.setText(getResources().getString(R.string.str_feedback_word_num, realLen, 400));
                }
            }
        });
        contentInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // Keeps the parent from intercepting touches while the finger is on the multi-line
                // input, so dragging scrolls the text rather than the page; the hold is released
                // on ACTION_UP. Returning false leaves normal EditText handling intact.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(
                                false);
                        break;
                }
                return false;
            }
        });

        contactInput = (EditText) findViewById(R.id.et_contact);
        // Pre-fills the contact saved by a previous send and puts the cursor after it.
        CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
        String contact = commonSp.getFeedbackContact();
        if (!TextUtils.isEmpty(contact)) {
            contactInput.setText(contact);
            contactInput.setSelection(contact.length());
        }

        setupPhotoZone();
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView uploadPromptTextView = (TextView)findViewById(R.id.tv_favorite_state);
        uploadPromptTextView.setText(R.string.str_forum_post_uploading);
        contactTipView= (TextView) findViewById(R.id.tv_contact_tip);
        setupContactTip();

        // Must come after setupPhotoZone, which assigns photoZone; thumb size feeds the fit-in
        // URL in setImageItems.
        int[] widths = photoZone.getSize();
        thumbWidth = widths[0];
        thumbHeight = widths[1];
    }

    private void setupContactTip() {
        if(contactTipView!=null){
            contactTipView.setText(getResources().getString(R.string.str_feedback_tip,
                    "support@mail.example" ));
        }
    }

    private void setupPhotoZone() {
        photoZone = (AutoFixedFeedBackThumbView) findViewById(R.id.photo_zone);
        photoZone.setOnTouchListener(this);
        // At most three photos; setFiles(null) starts the strip empty.
        photoZone.setMaxPhotoCount(3);
        photoZone.setListener(this);
        photoZone.setFiles(null);

    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to the versioncode request: on success the app info dialog is shown, and
        // dismissing it closes the screen.
        registerMessageReceiver("/commons/check/version/info", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    AppVersionSecretInfoRes info = (AppVersionSecretInfoRes) msg.obj;
                    showVersionDialog(info.getInfo());
                }
            }
        });

        // Reply to addFeedback: success shows a tip and closes the screen, while failure shows the
        // error for the code in arg1 and keeps the input for another try.
        registerMessageReceiver("/feedback/add/with/image", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    CommonUI.showTipInfo(Feedback.this, R.string.str_feedback_succeed);
                    finish();
                } else {
                    CommonUI.showError(Feedback.this, msg.arg1);
                }
            }
        });
    }

    private void showVersionDialog(AppVersionSecretInfo appVersionSecretInfo) {
        if (appVersionSecretInfo != null) {
            BTDialogV2.showAppInfoDialog(Feedback.this, appVersionSecretInfo, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the photo helper, drops the attached items and detaches the keyboard helper.
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if (imageItems != null) {
            imageItems.clear();
            imageItems = null;
        }
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
    }

    private void hideKeyboard() {
        KeyBoardUtils.hideSoftKeyBoard(this, getCurrentFocus());
    }

    @Override
    public void onAdd() {
        if (photoHelper != null) {
            // Opens the gallery picker through the helper; picks come back through the helper's
            // listener methods, such as onSelectPhoto.
            photoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
        }
    }

    @Override
    public void onThumbClick(int index) {
        // Builds the list the viewer shows, in imageItems order: cloud items as FileData JSON and
        // local items as plain paths. The filename list holds the paths of cloud items only and is
        // sent just when non-empty. The viewer's list comes back under the same key with request
        // code 40, handled in onActivityResult.
        if (imageItems != null && imageItems.size() > 0) {
            Gson gson = GsonUtil.createGson();
            Intent intent = new Intent(this, DeleteLargeViewActivity.class);
            ArrayList<String> fileArray = new ArrayList<String>();
            ArrayList<String> filename = new ArrayList<String>();
            CommunityImgItem item = null;
            for (int i = 0; i < imageItems.size(); i++) {
                item = imageItems.get(i);
                if (item != null) {
                    if (item.isCloud) {
                        String fileDescString = gson.toJson(item.fileData);
                        fileArray.add(fileDescString);
                        filename.add(item.path);
                    } else {
                        fileArray.add(item.path);
                    }
                }
            }
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("from_edit", false);
            intent.putExtra("edit_show", false);
            intent.putStringArrayListExtra("gson_list",
                    fileArray);
            if (!filename.isEmpty()) {
                intent.putStringArrayListExtra("filename", filename);
            }
            startActivityForResult(intent,
                    40);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching the photo strip hides the keyboard; returning false lets the strip still
            // handle the touch.
            if (v.equals(photoZone)) {
                hideKeyboard();
            }
        }
        return false;
    }

    @Override
    public void onSelectPhoto(String filePath, long photoId, boolean filter) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        // The returned id is remembered so that only this upload's result is applied. The callback
        // is posted to the UI thread before it touches views or imageItems.
        uploadRequestId = commonMgr.uploadImg(filePath, new CommonMgr.FileUploadListener() {
            @Override
            public void onFileUpload(final int errCode, final int requestId, final String path, final FileData fileData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadFinished(errCode, requestId, path, fileData);
                    }
                });
            }
        });
        setUploadPromptVisible(true);
    }

    private void setUploadPromptVisible(boolean visible) {
        if (uploadPrompt != null) {
            if (visible) {
                // Fades run only on a real visibility change, so repeated calls do not restart the
                // animation.
                if (uploadPrompt.getVisibility() == View.INVISIBLE || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    private void onUploadFinished(int errCode, int tag, String path, FileData fileData) {
        // The prompt hides on any result, even a stale one. A result whose id is not the pending
        // one, or one arriving when none is pending, is dropped; otherwise the id is reset, so a
        // duplicate delivery is ignored.
        setUploadPromptVisible(false);
        if (tag != uploadRequestId || uploadRequestId == 0) {
            return;
        }
        uploadRequestId = 0;
        if (ErrorCode.isOK(errCode)) {
            if (imageItems == null) {
                imageItems = new ArrayList<>();
            }
            // A successful upload becomes a cloud item that holds both the path shown in the strip
            // and the FileData sent with the feedback.
            CommunityImgItem item = new CommunityImgItem();
            item.path = path;
            item.fileData = fileData;
            item.isCloud = true;
            imageItems.add(item);
            refreshPhotoZone();
        } else {
            CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
        }
    }

    private void refreshPhotoZone() {
        if (photoZone == null) {
            return;
        }
        // Items without a path are skipped; if none remain, null is passed, which clears the strip
        // as in setupPhotoZone.
        List<String> filenames = null;
        if (imageItems != null) {
            for (CommunityImgItem item : imageItems) {
                if (item == null || TextUtils.isEmpty(item.path)) {
                    continue;
                }
                if (filenames == null) {
                    filenames = new ArrayList<String>();
                }
                filenames.add(item.path);
            }
        }
        photoZone.setFiles(filenames);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null) {
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored entirely, including the helper's; every OK result goes to
        // the helper first.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 40:
                // Code 40 comes from the viewer started in onThumbClick; its returned list
                // replaces imageItems before the strip is redrawn.
                if (data != null) {
                    ArrayList<String> strFdList = data
                            .getStringArrayListExtra("gson_list");
                    setImageItems(strFdList);
                }
                refreshPhotoZone();
                break;
            default:
                break;
        }
    }

    private void setImageItems(ArrayList<String> strFdList) {
        // Each returned string is first matched to an existing item, so kept photos keep their
        // objects. An unmatched string is parsed as FileData and given the fit-in path at index 1
        // if that file exists, else the one at index 4. If FileData is null or no fit-in URL is
        // produced, the string adds no item, and if parsing throws, it is kept as a local path
        // item. A null or empty list clears all items.
        if (strFdList != null && !strFdList.isEmpty()) {
            List<CommunityImgItem> list = new ArrayList<CommunityImgItem>();
            for (String str : strFdList) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                CommunityImgItem item = findImageItem(str);
                if (item != null) {
                    list.add(item);
                    continue;
                }
                boolean fitinError = true;
                try {
                    FileData fd = FileDataUtils.createFileDataThrowEx(str);
                    if (fd == null) {
                        fitinError = false;
                    } else {
                        String[] sizeFile = ImageUrlUtil.getFitinImageUrl(fd, thumbWidth,
                                thumbHeight, true);
                        if (sizeFile == null) {
                            fitinError = false;
                        } else {
                            item = new CommunityImgItem();
                            item.fileData = fd;
                            item.isCloud = true;
                            if (BTFileUtils.isFileExist(sizeFile[1])) {
                                item.path = sizeFile[1];
                            } else {
                                item.path = sizeFile[4];
                            }
                            list.add(item);
                            fitinError = false;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fitinError) {
                    item = new CommunityImgItem();
                    item.isCloud = false;
                    item.path = str;
                    list.add(item);
                }
            }
            imageItems = list;
        } else {
            if (imageItems != null) {
                imageItems.clear();
            }
        }
    }

    private CommunityImgItem findImageItem(String str) {
        // Cloud items match by re-serialising their FileData to JSON and comparing it with the
        // string, and local items match by path. The first match wins, and null means none
        // matched.
        if (TextUtils.isEmpty(str) || imageItems == null || imageItems.isEmpty()) {
            return null;
        }
        for (CommunityImgItem item : imageItems) {
            if (item == null) {
                continue;
            }
            if (item.isCloud) {
                if (str.equals(GsonUtil.createGson().toJson(item.fileData))) {
                    return item;
                }
            } else {
                if (str.equals(item.path)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Video, edit and cloud-selection callbacks have no effect on this screen; only single photo
     * picks are handled.
     */
    @Override
    public void onSelectVideoList(ArrayList<String> filePaths, long[] videoIds,
                                  int[] takens, int[] durations, long[] videoFileSizes) {
    }

    @Override
    public void onCaptureVideo(String s, Uri videoUri, int duration, int thumbnailOrientation, long thumnailId, int thumbnailHeight, int thumbnailWidth, int photoOrientation, int photoHeight, int photoWidth, int takenTime, int videoSize) {
    }

    @Override
    public void onEditPhoto(String photoPath, String orgPath) {

    }

    @Override
    public void onEditVideo(String thumbnailPath, int duration, int addPhotoEnum, long timeStamp, int opId, String fullVideoPath) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> cloudPhotos, ArrayList<String> localPhotos) {
    }

    @Override
    public void onSelectCloudVideo(String path) {

    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> filePaths, long[] timestamps, int[] takens, int[] durations, boolean isIsHandSelect, int flash) {
    }
}
