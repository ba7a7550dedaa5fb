/*
 * Edits one baby's nickname or blood type. The mode comes from the "babyinfo_edit_type" extra and
 * the baby id from the "bid" extra. onCreate loads the baby and builds only the editor for that
 * mode, and text and click listeners keep hasChange current by calling hasChanged after every
 * edit. Save sends a Gson copy of the baby with the new value through updateBabyData and keeps the
 * returned request id. The "/baby/info/update" listener closes the screen with RESULT_OK only when
 * a reply carries that id, while cancel and the back key leave without saving.
 */
package com.dw.babytime.babylist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;

@SuppressLint("SimpleDateFormat")
public class BabyInfoEditActivity extends BabyInfoBaseActivity {
    /**
     * Baby as loaded in onCreate; saveBabyInfo applies edits to a copy, not to this object.
     */
    private BabyData baby = null;
    private EditText nicknameEdit = null;
    /**
     * Request id from the last updateBabyData call; 0 means this screen has sent nothing, so every
     * update message is ignored.
     */
    private int pendingRequestId = 0;
    /**
     * True between onPause and onResume, so a failed save shows no error while the screen is
     * hidden.
     */
    private boolean paused = false;
    /**
     * Blood type chosen on screen; it starts as the stored value, or stays 0 when the baby has
     * none stored.
     */
    private int bloodType = 0;
    /**
     * Result of the last hasChanged call; Save sends an update when it is true and otherwise only
     * checks the input and closes.
     */
    private boolean hasChange = false;
    /**
     * Compared with BabyInfoActivity.MODE_EDIT_NICKNAME and MODE_EDIT_BLOOD; any other value
     * inflates neither editor and makes Save do nothing.
     */
    private int editType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        long bid = intent.getLongExtra("bid", 0);
        editType = intent.getIntExtra("babyinfo_edit_type", -1);

        baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        // When no baby is found for the id, the screen closes before any layout is set.
        if (baby == null) {
            finish();
            return;
        }

        setContentView(R.layout.baby_info_edit);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTViewUtils.setTitleBarLeftBg((TextView) titleBar.setLeftTool(5));
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                hideKeyboard(nicknameEdit);
                goBack();
            }
        });

        BTViewUtils.setTitleBarRightBg((TextView) titleBar.setRightTool(6));
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                if (editType == BabyInfoActivity.MODE_EDIT_NICKNAME) {
                    hideKeyboard(nicknameEdit);
                    String newNickName = nicknameEdit.getText().toString().trim();
                    // With no change, an empty field shows the hint instead of closing, and an
                    // unchanged non-empty name just closes; for example, a stored "Mia" left as
                    // "Mia" closes without a request.
                    if (hasChange) {
                        if (newNickName.length() > 20) {
                            CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_babyinfo_nick_length_over);
                            return;
                        }
                        saveBabyInfo(editType);
                    } else if (TextUtils.isEmpty(newNickName)) {
                        CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_babyinfo_nickname_hint);
                    } else {
                        goBack();
                    }
                } else if (editType == BabyInfoActivity.MODE_EDIT_BLOOD) {
                    // With no change, a bloodType of 0 means nothing was stored or picked, so a
                    // tip asks for a choice; otherwise the stored value stands and the screen
                    // closes.
                    if (hasChange) {
                        saveBabyInfo(editType);
                    } else if (bloodType == 0) {
                        CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.error_babyinfo_no_blood);
                    } else {
                        goBack();
                    }
                }
            }
        });

        if (editType == BabyInfoActivity.MODE_EDIT_NICKNAME) {
            titleBar.setTitle(getString(R.string.str_babyinfo_title_nickname));
            initNicknameEdit();
        } else if (editType == BabyInfoActivity.MODE_EDIT_BLOOD) {
            titleBar.setTitle(getString(R.string.str_babyinfo_title_blood_type));
            initBloodTypeViews();
        }
    }

    private void initNicknameEdit() {
        ViewStub stub = (ViewStub) findViewById(R.id.vs_nickname);
        View nickname = stub.inflate();
        nicknameEdit = (EditText) nickname.findViewById(R.id.et_nickname);
        // NicknameWatcher is attached before setText, so filling in the stored name runs
        // hasChanged once; the text then equals the stored name, so hasChange starts false.
        nicknameEdit.addTextChangedListener(new NicknameWatcher());

        if (!TextUtils.isEmpty(baby.getNickName())) {
            nicknameEdit.setText(baby.getNickName());
            // The cursor goes after the last character so typing appends to the name.
            nicknameEdit.setSelection(baby.getNickName().length());
        }

        // Caps the text at 20 characters. The delete inside afterTextChanged fires both watchers
        // again, so hasChange is recomputed for the shortened text. Because this watcher is added
        // after setText, a longer stored name is not cut when the screen opens.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    if (editable.length() > 20) {
                        try {
                            // Example: text grown to 25 characters loses positions 20 to 25,
                            // keeping the first 20, and the limit tip is shown.
                            editable.delete(20, editable.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_comment_text_count_limit);
                    }
                }
            }
        });
    }

    private void initBloodTypeViews() {
        // Each ImageView is the check mark of one blood row; each click leaves exactly one of them
        // visible.
        final ImageView ivBloodO, ivBloodA, ivBloodB, ivBloodAb, ivBloodUnknown;
        ViewStub stub = (ViewStub) findViewById(R.id.vs_blood);
        View blood = stub.inflate();
        View vBloodO = blood.findViewById(R.id.layout_blood_o);
        View vBloodA = blood.findViewById(R.id.layout_blood_a);
        View vBloodB = blood.findViewById(R.id.layout_blood_b);
        View vBloodAb = blood.findViewById(R.id.layout_blood_ab);
        View vBloodUnknown = blood.findViewById(R.id.layout_blood_unknow);

        ivBloodO = (ImageView) findViewById(R.id.iv_blood_o);
        ivBloodA = (ImageView) findViewById(R.id.iv_blood_a);
        ivBloodB = (ImageView) findViewById(R.id.iv_blood_b);
        ivBloodAb = (ImageView) findViewById(R.id.iv_blood_ab);
        ivBloodUnknown = (ImageView) findViewById(R.id.iv_blood_unknow);
        // Each row handler shows its own mark, hides the other four, stores its IBaby constant in
        // bloodType and recomputes hasChange against the stored value.
        vBloodO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.VISIBLE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.GONE);
                bloodType = IBaby.BLOOD_TYPE_O;
                hasChange = hasChanged(baby, null);
            }
        });

        vBloodA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.VISIBLE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.GONE);
                bloodType = IBaby.BLOOD_TYPE_A;
                hasChange = hasChanged(baby, null);
            }
        });

        vBloodB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.VISIBLE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.GONE);
                bloodType = IBaby.BLOOD_TYPE_B;
                hasChange = hasChanged(baby, null);
            }
        });

        vBloodAb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.VISIBLE);
                ivBloodUnknown.setVisibility(View.GONE);
                bloodType = IBaby.BLOOD_TYPE_AB;
                hasChange = hasChanged(baby, null);
            }
        });

        vBloodUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.VISIBLE);
                bloodType = IBaby.BLOOD_TYPE_NONE;
                hasChange = hasChanged(baby, null);
            }
        });


        // The stored blood replaces the default 0 before the marks are set; a null stored value
        // leaves bloodType at 0.
        if (baby.getBlood() != null) {
            bloodType = baby.getBlood();
        }

        // If bloodType matches none of the cases, the marks keep the visibility from the inflated
        // layout.
        switch (bloodType) {
            case IBaby.BLOOD_TYPE_O:
                ivBloodO.setVisibility(View.VISIBLE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.GONE);
                break;
            case IBaby.BLOOD_TYPE_A:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.VISIBLE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.GONE);
                break;
            case IBaby.BLOOD_TYPE_B:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.VISIBLE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.GONE);
                break;
            case IBaby.BLOOD_TYPE_AB:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.VISIBLE);
                ivBloodUnknown.setVisibility(View.GONE);
                break;
            case IBaby.BLOOD_TYPE_NONE:
                ivBloodO.setVisibility(View.GONE);
                ivBloodA.setVisibility(View.GONE);
                ivBloodB.setVisibility(View.GONE);
                ivBloodAb.setVisibility(View.GONE);
                ivBloodUnknown.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * This reports whether the pending edit differs from the stored baby. A nickname counts as
     * changed only when the new name is non-empty and differs from the stored name. Because of
     * that, clearing the name never sets hasChange.
     */
    private boolean hasChanged(BabyData baby, String nickName) {
        boolean ret = false;
        if (baby != null) {
            if (editType == BabyInfoActivity.MODE_EDIT_NICKNAME &&
                    !TextUtils.isEmpty(nickName) &&
                    !nickName.equals(baby.getNickName())) {
                ret = true;
            }
            // The blood check runs only in blood mode. It counts a change whenever nothing is
            // stored or the stored value differs from bloodType, so with no stored blood any pick,
            // unknown included, is a change.
            if (!ret && editType == BabyInfoActivity.MODE_EDIT_BLOOD) {
                if (baby.getBlood() == null || baby.getBlood() != bloodType) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void hideKeyboard(EditText editView) {
        KeyBoardUtils.hideSoftKeyBoard(this, editView);
    }

    /**
     * Round-trips this.baby through JSON with GsonUtil's Gson to get a separate BabyData, so the
     * setters in saveBabyInfo leave the loaded baby untouched; any exception gives null, and
     * saveBabyInfo then returns without sending.
     */
    private BabyData copyBaby() {
        BabyData baby = null;
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(this.baby);
            baby = gson.fromJson(json, BabyData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baby;
    }

    private void saveBabyInfo(int editType) {
        BabyData baby = copyBaby();
        if (baby == null) {
            return;
        }

        if (editType == BabyInfoActivity.MODE_EDIT_NICKNAME) {
            if (nicknameEdit != null) {
                String nickName = nicknameEdit.getText().toString().trim();
                // The text is read and trimmed again here; a field holding only spaces trims to
                // empty and shows the hint instead of saving.
                if (TextUtils.isEmpty(nickName)) {
                    CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_babyinfo_nickname_hint);
                    return;
                }
                baby.setNickName(nickName);
            }
        } else if (editType == BabyInfoActivity.MODE_EDIT_BLOOD) {
            baby.setBlood(bloodType);
        }
        // The wait dialog stays up until an update message arrives.
        showWaitDialog();
        // Only the id is kept here; the outcome arrives later through the "/baby/info/update"
        // listener.
        pendingRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (nicknameEdit != null) {
            // The check runs 50 ms later through the view's queue; the keyboard opens only if the
            // nickname field holds focus at that moment.
            nicknameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nicknameEdit.hasFocus()) {
                        KeyBoardUtils.showSoftKeyBoard(nicknameEdit);
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The dialog is hidden for every update message, before the id check, so a reply
                // to another request also dismisses it.
                hideWaitDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                // Replies to other requests, and any reply before this screen has saved, stop
                // here.
                if (pendingRequestId == 0 || requestId != pendingRequestId) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    CommonUI.showTipInfo(BabyInfoEditActivity.this, R.string.str_add_relationship_update_succeed);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A success still finishes while paused; only the error tip, built from the
                    // code in msg.arg1, is skipped.
                    if (paused) {
                        return;
                    }
                    CommonUI.showError(BabyInfoEditActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key goes through goBack, which finishes without saving; false is
        // returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                goBack();
            }
            break;
        }
        return false;
    }

    /**
     * Keeps hasChange in step with the raw, untrimmed text: with "Mia" stored, typing "Mia "
     * counts as a change, and saving then trims it and sends "Mia".
     */
    class NicknameWatcher implements TextWatcher {
        private NicknameWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            hasChange = hasChanged(baby, s.toString());
        }
    }
}
