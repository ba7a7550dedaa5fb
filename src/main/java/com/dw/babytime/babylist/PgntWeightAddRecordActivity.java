/*
 * Lets a user add or edit one pregnancy weight record for the baby entry given by babyId. It has
 * two modes: a plain mode with a date and the current weight, and a BMI mode with pre-pregnancy
 * height and weight, plus the date and current weight when adding. initIntent picks the mode and
 * loads any edited record into fields, initViewsV1 shows the matching input groups, and saveRecord
 * turns the text into scaled integers before sending a request through BTEngine's pregnant
 * manager. Replies arrive on registered message channels and must match the stored request id. A
 * successful BMI add triggers a second add for the dated weight, and each finished add, update or
 * delete returns the record to the caller as the activity result.
 */
package com.dw.babytime.babylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorEditText;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.MathUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.pregnant.IPregnant;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 孕期添加体重页面
 */
public class PgntWeightAddRecordActivity extends BaseActivity {
    /**
     * Baby looked up from babyId; its EDC bounds the date picker, and its rights help decide
     * whether delete is offered.
     */
    private BabyData baby;
    private long babyId;
    /**
     * True when opened with an existing record; edit mode sends update requests carrying weightId
     * instead of add requests.
     */
    private boolean isEdit;

    private MonitorEditText dateEdit;
    private MonitorEditText weightEdit;
    /**
     * Wid used when the edited record carries none; add requests never set a wid.
     */
    private static final int DEFAULT_WID = 0;
    private long weightId = DEFAULT_WID;

    private MonitorEditText preHeightEdit;//准妈妈孕前身高
    private MonitorEditText preWeightEdit;//准妈妈孕前体重

    /**
     * Date sent with plain weight records; it defaults to the current time, and the picker
     * replaces it only with a date inside the allowed range.
     */
    private Date recordTime;
    private PregnantWeight pregnantWeight;
    /**
     * Zero marks a value that is not yet parsed; weights are the entered number times 1000, so
     * 30000..150000 accepts entries from 30.0 to 150.0.
     */
    private static final int DEFAULT_ERR = 0;
    private static final int MIN_WEIGHT = 30000;
    private static final int MAX_WEIGHT = 150000;
    /**
     * Current weight from weightEdit, set by checkWeight; heightValue and bmiWeightValue hold the
     * pre-pregnancy height (tenths) and weight (same scale as this one).
     */
    private int weightValue = DEFAULT_ERR;
    private int heightValue = DEFAULT_ERR;
    private int bmiWeightValue = DEFAULT_ERR;
    /**
     * Height limits in tenths of the entered number, so 50.0 to 300.0.
     */
    private static final int MIN_HEIGHT = 500;
    private static final int MAX_HEIGHT = 3000;

    private View deleteView;
    private LinearLayout preContainer;//孕前体重和身高的容器
    private LinearLayout afterContainer;

    /**
     * BMI mode; in edit mode it follows the loaded record's type, whatever the intent flag said.
     */
    private boolean isBmi;

    /**
     * Id of the add or update request awaiting a reply; replies with another id are ignored, and 0
     * means nothing is pending.
     */
    private int pendingRequestId;
    /**
     * Set only by a BMI add in saveRecord; tells the add reply handler that the saved BMI record
     * must be followed by a second add of the dated weight.
     */
    private boolean pendingBmiAdd;
    private RelativeLayout dateContainer;
    private RelativeLayout weightContainer;
    private BTDatePickerDialog datePicker;
    /**
     * Records that a back key-down reached this activity, so onKeyUp acts only on a complete
     * press.
     */
    private boolean backPressed;
    private View lineView;
    /**
     * Separate id for the delete (status update) request, so its reply cannot be taken for an add
     * or update reply.
     */
    private int statusRequestId = 0;
    private View helpView;
    private SimpleDateFormat dateFormat;

    @Override
    public int generateIdLayout() {
        return R.layout.activity_add_record_add;
    }

    @Override
    public void initIntent(Intent intent) {
        // A missing id reads as 0 and closes the screen.
        babyId = intent.getLongExtra("bid", 0L);
        if (babyId == 0) {
            finish();
        }
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null) {
            finish();
        }
        isEdit = intent.getBooleanExtra("is_edit", false);
        isBmi = intent.getBooleanExtra("pgnt_weight_is_BMI", false);
        if (isEdit) {
            // The record to edit travels as a Serializable extra under the same key the result
            // intent uses.
            pregnantWeight = (PregnantWeight) intent.getSerializableExtra("pgnt_weight_data_body");
            if (pregnantWeight != null) {
                // A null type is read as 0 before comparing with the BMI type.
                int type = pregnantWeight.getType() == null ? 0 : pregnantWeight.getType();
                // The record's own type overrides the intent flag, so an edited BMI record gets
                // the height and pre-pregnancy weight fields.
                if (type == IPregnant.PregnantWightType.BMI) {//如果是BMI类型的影像记录
                    isBmi = true;
                    heightValue = pregnantWeight.getHeight() == null ? 0 : pregnantWeight.getHeight();
                    bmiWeightValue = pregnantWeight.getWeight() == null ? 0 : pregnantWeight.getWeight();
                } else {//不是BMI类型的影响记录
                    isBmi = false;
                    weightValue = pregnantWeight.getWeight() == null ? 0 : pregnantWeight.getWeight();
                }
                weightId = pregnantWeight.getWid() == null ? DEFAULT_WID : pregnantWeight.getWid();
                // A record with no time is treated as recorded now.
                recordTime = pregnantWeight.getRecordTime() == null ? new Date() : pregnantWeight.getRecordTime();
            } else {
                finish();
            }
        }
        // Add mode reaches here with no time, so new records start at the moment the screen opens.
        if (recordTime == null) {
            recordTime = new Date();
        }
    }

    @Override
    public void initDataV1() {

    }

    @Override
    public void initViewsV1() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView leftTv = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftTv);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View anchor) {
                onBackPressed();
            }
        });
        TextView saveTv = (TextView) titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(saveTv);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View anchor) {
                saveRecord();
            }
        });
        deleteView = findViewById(R.id.tv_delete);
        // Delete is offered only when editing a plain weight record, and only to the user who
        // created it or to someone with full rights on the baby; BMI records are not offered it
        // here.
        if (isEdit && !isBmi) {
            if (pregnantWeight != null) {
                if ((pregnantWeight.getUid() != null
                        && pregnantWeight.getUid() == BTEngine.singleton().getUserMgr().getUID())
                        || Utils.getBabyRight(baby) == IBaby.RELATIVE_RIGHT_ALL) {
                    BTViewUtils.setViewVisible(deleteView);
                }
            }
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        dateEdit = (MonitorEditText) findViewById(R.id.et_date);
        weightEdit = (MonitorEditText) findViewById(R.id.et_weight);
        preHeightEdit = (MonitorEditText) findViewById(R.id.et_pre_pgnt_height);
        preWeightEdit = (MonitorEditText) findViewById(R.id.et_pre_pgnt_weight);
        //整体容器
        afterContainer = (LinearLayout) findViewById(R.id.rl_after_pgnt_container);
        //孕前信息容器
        preContainer = (LinearLayout) findViewById(R.id.ll_pre_pgnt_container);

        dateContainer = (RelativeLayout) findViewById(R.id.current_date_container);
        weightContainer = (RelativeLayout) findViewById(R.id.rl_weight_container);
        lineView = findViewById(R.id.iv_line);
        helpView = findViewById(R.id.div_help_center);
        dateFormat = new SimpleDateFormat(CommonUI.getDataFormat(this));
        // Three layouts: BMI edit shows only the pre-pregnancy fields, BMI add shows both groups
        // plus help, and plain mode shows only date and weight.
        if (isBmi) {
            if (isEdit) {//孕期的BMI体重编辑
                titleBar.setTitle(R.string.pgnt_weight_and_height_edit);
                //显示孕前信息，隐藏孕后信息
                BTViewUtils.setViewVisible(preContainer);
                BTViewUtils.setViewGone(helpView);
                BTViewUtils.setViewGone(afterContainer);
                // Zero means nothing was loaded, so the field stays empty; otherwise the cursor is
                // placed after the prefilled text.
                if (heightValue > 0) {
                    String height = GrowthMgr.heightFormat2String(heightValue);
                    preHeightEdit.setText(height);
                    preHeightEdit.setSelection(height.length());
                }
                if (bmiWeightValue > 0) {
                    String weight = GrowthMgr.weightFormat2String(bmiWeightValue);
                    preWeightEdit.setText(weight);
                    preWeightEdit.setSelection(weight.length());
                }
            } else {//孕期的BMI添加体重
                titleBar.setTitle(R.string.pgnt_weight_add_record_title);
                //显示孕前信息和孕后信息
                BTViewUtils.setViewVisible(preContainer);
                BTViewUtils.setViewVisible(helpView);
                BTViewUtils.setViewVisible(afterContainer);
                // In BMI add the keyboard action on the weight field moves focus onward instead of
                // completing.
                weightEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                if (recordTime != null) {
                    dateEdit.setText(BTDateUtils.getRecordDateFormatStr(this,recordTime));
                }
            }
        } else {//孕期，普通的体重记录
            if (isEdit) {
                titleBar.setTitle(R.string.pgnt_weight_record_weight_of_pgnt_edit);
                if (weightValue > 0) {
                    String weight = GrowthMgr.weightFormat2String(weightValue);
                    weightEdit.setText(weight);
                    weightEdit.setSelection(weight.length());
                }
            } else {
                titleBar.setTitle(R.string.pgnt_weight_record_weight_of_pgnt);
            }
            //隐藏孕前信息，显示孕后信息
            BTViewUtils.setViewGone(preContainer);
            BTViewUtils.setViewGone(helpView);
            BTViewUtils.setViewVisible(afterContainer);
            if (recordTime != null) {
                dateEdit.setText(BTDateUtils.getRecordDateFormatStr(this,recordTime));
            }
        }
        // TYPE_NULL keeps the soft keyboard from editing the date, so it changes only through the
        // picker.
        dateEdit.setInputType(InputType.TYPE_NULL);

        dateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opening on ACTION_UP means one tap opens one picker; returning false leaves the
                // event to the view's default handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                return false;
            }
        });

        //始终显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide the keyboard for every input, since any of them may hold focus.
        hideKeyboard(dateEdit);
        hideKeyboard(preHeightEdit);
        hideKeyboard(preWeightEdit);
        hideKeyboard(weightEdit);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/pregnant/weight/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden before the id check, so a reply for another request
                // also dismisses it.
                hideBTWaittingDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                if (pendingRequestId != requestId) {
                    return;
                }
                // Clearing the id first means a repeated reply with the same id is ignored.
                pendingRequestId = 0;
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes wRes = (PregnantWeightRes) msg.obj;
                        // Activity id defaults to 0 here; it reaches the caller as actId.
                        long aId = 0;
                        if (wRes.getActivity() != null && wRes.getActivity().getActid() != null) {
                            aId = wRes.getActivity().getActid();
                        }
                        PregnantWeight weight = wRes.getWeight();
                        finishWithUpdateResult(weight, aId);
                    }
                } else {
                    // Prefer the server's error text and fall back to the code in arg1.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Unlike the update handler, the dialog stays up until the reply is known to be
                // ours, because a BMI add keeps it visible across two requests.
                int requestId = msg.getData().getInt("requestId", 0);
                if (pendingRequestId != requestId) {
                    return;
                }
                pendingRequestId = 0;
                boolean isOK = isMessageOK(msg);
                if (isOK) {
                    if (msg.obj != null) {
                        PregnantWeightRes wRes = (PregnantWeightRes) msg.obj;
                        PregnantWeight weight = wRes.getWeight();
                        int type = 0;
                        if (weight != null && weight.getType() != null) {
                            type = weight.getType();
                        }
                        //BMI的添加记录已保存，继续提交孕期体重
                        if (!isEdit && isBmi && pendingBmiAdd && weight != null && type == IPregnant.PregnantWightType.BMI) {
                            //提交体重添加的接口，参数已全部录入
                            pendingBmiAdd = false;
                            // Both values were validated in saveRecord before the first request;
                            // this second check guards the chained request, and a failure stops
                            // the chain with no add sent.
                            if (recordTime == null) {
                                CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_record_date_tip, 0);
                                hideBTWaittingDialog();
                                return;
                            }
                            //体重未按照常规要求添加，提示
                            if (weightValue == DEFAULT_ERR || weightValue < MIN_WEIGHT
                                    || weightValue > MAX_WEIGHT) {
                                CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_record_right_weight_tip, 0);
                                hideBTWaittingDialog();
                                return;
                            }
                            // The second request is a dated NORMAL record with the current weight;
                            // its reply returns to this handler with pendingBmiAdd now false and
                            // takes the else branch.
                            PregnantWeight pgntWeight = new PregnantWeight();
                            pgntWeight.setBid(babyId);
                            pgntWeight.setWeight(weightValue);
                            pgntWeight.setRecordTime(recordTime);
                            pgntWeight.setType(IPregnant.PregnantWightType.NORMAL);
                            //提交添加请求，并传回requestID用于广播返回是判断
                            showBTWaittingDialog();
                            // Storing the new id makes the next reply the expected one.
                            pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightAdd(pgntWeight);
                        } else {
                            // Reached for plain adds and for the second step of a BMI add, so
                            // after a BMI add the caller receives the NORMAL record, not the BMI
                            // one.
                            hideBTWaittingDialog();
                            long aId = 0;
                            if (wRes.getActivity() != null && wRes.getActivity().getActid() != null) {
                                aId = wRes.getActivity().getActid();
                            }
                            finishWithAddResult(weight, aId);
                        }
                    } else {
                        // A success with no payload only dismisses the dialog and leaves the
                        // screen open.
                        hideBTWaittingDialog();
                    }
                } else {
                    hideBTWaittingDialog();
                    // Either step failing clears the chain flag; a new save sets it again.
                    pendingBmiAdd = false;
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (statusRequestId != requestId) {
                    return;
                }
                // Cleared before handling, so repeated replies for this delete are ignored.
                statusRequestId = 0;
                hideBTWaittingDialog();
                boolean isOK = isMessageOK(msg);
                if (isOK) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                        // Only a returned status of DELETED counts as success; anything else shows
                        // a delete-failed tip and keeps the screen open.
                        if (res.getWeight() != null && res.getWeight().getStatus() != null
                                && res.getWeight().getStatus() == IPregnant.PregnantWightStatus.DELETED) {
                            // actId defaults to -1 here, unlike 0 in the add and update handlers.
                            long aId = -1;
                            if (res.getActivity() != null && res.getActivity().getActid() != null) {
                                aId = res.getActivity().getActid();
                            }
                            // A delete reaches the caller as an update of the record, which now
                            // carries the deleted status.
                            finishWithUpdateResult(res.getWeight(), aId);
                        } else {
                            CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.str_delete_failed, 0);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    private void showDeleteDialog() {
        // The record's timeline activity id goes to CommonUI.getDeleteActPrompt, which builds the
        // prompt text from it and the baby.
        long timelineActId = 0;
        if (pregnantWeight != null && pregnantWeight.getActid() != null) {
            timelineActId = pregnantWeight.getActid();
        }
        String delTip = CommonUI.getDeleteActPrompt(this, baby, timelineActId, 0);
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt), delTip,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok)
                , getResources().getString(R.string.str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // Delete is a status update of weightId to DELETED; the reply is matched
                        // by statusRequestId.
                        statusRequestId = BTEngine.singleton().getPregnantMgr().requestWeightStatusUpdate(babyId, weightId, IPregnant.PregnantWightStatus.DELETED);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Returns RESULT_OK with the saved record, actId and a pgnt_weight_add flag so the caller can
     * tell an add from an update; with no record only RESULT_OK is set. The screen is then left
     * through onBackPressed after the result is in place.
     */
    private void finishWithAddResult(PregnantWeight weight, long timelineActId) {
        if (weight != null) {
            Intent intent = new Intent();
            intent.putExtra("pgnt_weight_add", true);
            intent.putExtra("actId", timelineActId);
            intent.putExtra("pgnt_weight_data_body", weight);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        onBackPressed();
    }

    /**
     * Same as finishWithAddResult but flags the result with pgnt_weight_update; used for both
     * edits and deletes.
     */
    private void finishWithUpdateResult(PregnantWeight weight, long timelineActId) {
        if (weight != null) {
            Intent intent = new Intent();
            intent.putExtra("pgnt_weight_update", true);
            intent.putExtra("actId", timelineActId);
            intent.putExtra("pgnt_weight_data_body", weight);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        onBackPressed();
    }

    /**
     * Reads all three inputs whatever the mode, then validates in the order each branch shows.
     * Each check method shows its own dialog on failure and stores the parsed value in a field,
     * which the request objects below read. Every path that sends a request shows the waiting
     * dialog and records the returned id in pendingRequestId.
     */
    private void saveRecord() {
        String height = preHeightEdit.getText().toString().trim();
        String preWeight = preWeightEdit.getText().toString().trim();
        String weight = weightEdit.getText().toString().trim();
        // Type value sent with plain weight records.
        int commonType = 0;
        // Cleared on each save so only the BMI add path below arms the two-step chain.
        pendingBmiAdd = false;
        if (isBmi) {
            if (isEdit) {//BMI的编辑操作，提交孕前身高和体重
                if (!checkHeight(height)) {
                    return;
                }
                if (!checkBmiWeight(preWeight)) {
                    return;
                }
                // BMI edit sends only height, pre-pregnancy weight, wid and type; no record time
                // is set.
                PregnantWeight pgntWeight = new PregnantWeight();
                pgntWeight.setBid(babyId);
                pgntWeight.setWeight(bmiWeightValue);
                pgntWeight.setHeight(heightValue);
                pgntWeight.setWid(weightId);
                pgntWeight.setType(IPregnant.PregnantWightType.BMI);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightUpdate(pgntWeight);
            } else {//如果是BMI的添加操作，需要先提交身高，然后再提交体重
                // All four inputs are validated before anything is sent, because the current
                // weight is submitted later from the add reply handler, which reuses weightValue.
                if (!hasRecordTime()) {
                    return;
                }
                if (!checkWeight(weight)) {
                    return;
                }
                if (!checkHeight(height)) {
                    return;
                }
                if (!checkBmiWeight(preWeight)) {
                    return;
                }
                // Arms the chain: the add reply handler sends the dated weight once this BMI
                // record is saved.
                pendingBmiAdd = true;
                // The BMI record itself carries no record time.
                PregnantWeight pgntWeight = new PregnantWeight();
                pgntWeight.setBid(babyId);
                pgntWeight.setWeight(bmiWeightValue);
                pgntWeight.setHeight(heightValue);
                pgntWeight.setType(IPregnant.PregnantWightType.BMI);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightAdd(pgntWeight);
            }
        } else {//保存体重
            if (!hasRecordTime()) {
                return;
            }
            if (!checkWeight(weight)) {
                return;
            }
            // Edit adds the wid so the existing record is updated; otherwise the same fields go
            // out as an add.
            if (isEdit) {
                PregnantWeight pgntWeight = new PregnantWeight();
                pgntWeight.setBid(babyId);
                pgntWeight.setWid(weightId);
                pgntWeight.setWeight(weightValue);
                pgntWeight.setRecordTime(recordTime);
                pgntWeight.setType(commonType);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightUpdate(pgntWeight);
            } else {
                PregnantWeight pgntWeight = new PregnantWeight();
                pgntWeight.setBid(babyId);
                pgntWeight.setWeight(weightValue);
                pgntWeight.setRecordTime(recordTime);
                pgntWeight.setType(commonType);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightAdd(pgntWeight);
            }
        }
    }

    /**
     * 校验并保存身高信息
     *
     * @param height 输入的身高
     */
    private boolean checkHeight(String height) {
        // Empty and out-of-range input show the same tip, and the field keeps its text.
        if (TextUtils.isEmpty(height)) {
            BTDialogV2.showCommonDialog(PgntWeightAddRecordActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.pgnt_weight_pre_record_right_height_tip)
                    , R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_record_tip_dlg_ok), null, null);
            return false;
        }
        // The input is rounded half-up to one decimal and stored in tenths, so 165.25 becomes
        // 165.3 and is stored as 1653. The accepted range 500..3000 therefore covers 50.0 to
        // 300.0. Text that is not a number counts as 0 and is rejected below.
        double hDouble = MathUtils.getRoundHalfUp(1, parseOrZero(height));
        heightValue = (int) (hDouble * 10);
        // heightValue keeps the rejected number even when false is returned; callers stop before
        // sending it.
        if (heightValue == DEFAULT_ERR || heightValue < MIN_HEIGHT || heightValue > MAX_HEIGHT) {
            BTDialogV2.showCommonDialog(PgntWeightAddRecordActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.pgnt_weight_pre_record_right_height_tip)
                    , R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_record_tip_dlg_ok), null, null);
            return false;
        }
        return true;
    }

    /**
     * Validates the pre-pregnancy weight like checkWeight, storing it in bmiWeightValue with the
     * same scale and range but showing the pre-pregnancy tip. For example 62.46 rounds to 62.5 and
     * is stored as 62500, while 29.9 gives 29900 and is rejected.
     */
    private boolean checkBmiWeight(String bmiWeight) {
        if (TextUtils.isEmpty(bmiWeight)) {
            BTDialogV2.showCommonDialog(PgntWeightAddRecordActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.pgnt_weight_pre_record_right_weight_tip)
                    , R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_record_tip_dlg_ok), null, null);
            return false;
        }
        double bmiWeightDouble;
        bmiWeightDouble = MathUtils.getRoundHalfUp(1, parseOrZero(bmiWeight));
        bmiWeightValue = (int) (bmiWeightDouble * 1000);
        if (bmiWeightValue == DEFAULT_ERR || bmiWeightValue < MIN_WEIGHT || bmiWeightValue > MAX_WEIGHT) {
            BTDialogV2.showCommonDialog(PgntWeightAddRecordActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.pgnt_weight_pre_record_right_weight_tip)
                    , R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_record_tip_dlg_ok), null, null);
            return false;
        }
        return true;
    }

    /**
     * 校验并保存体重信息
     *
     * @param weight 输入的体重
     */
    private boolean checkWeight(String weight) {
        if (TextUtils.isEmpty(weight)) {
            BTDialogV2.showCommonDialog(PgntWeightAddRecordActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.pgnt_weight_record_right_weight_tip)
                    , R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_record_tip_dlg_ok), null, null);
            return false;
        }
        // Same rounding as checkHeight but scaled by 1000: 62.46 gives 62.5 and then 62500, inside
        // 30000..150000; 150.04 rounds to 150.0 and passes, while 150.06 rounds to 150.1 and is
        // rejected.
        double wDouble = MathUtils.getRoundHalfUp(1, parseOrZero(weight));
        weightValue = (int) (wDouble * 1000);
        // weightValue keeps a rejected value when false is returned; the add reply handler checks
        // it again before a chained request.
        if (weightValue == DEFAULT_ERR || weightValue < MIN_WEIGHT || weightValue > MAX_WEIGHT) {
            BTDialogV2.showCommonDialog(PgntWeightAddRecordActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.pgnt_weight_record_right_weight_tip)
                    , R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_record_tip_dlg_ok), null, null);
            return false;
        }
        return true;
    }

    /**
     * Text such as "abc" becomes 0, which every caller rejects. Callers pass only non-empty
     * trimmed text. "NaN" parses, but casting NaN times 10 or 1000 to int gives 0, so it is
     * rejected too.
     */
    private static double parseOrZero(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null time and an epoch-zero time both count as missing.
     */
    private boolean hasRecordTime() {
        if (recordTime != null && recordTime.getTime() != 0) {
            return true;
        }
        return false;
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        hideKeyboard(dateEdit);
        // The picker is built once and reused, so its upper bound is the time of the first
        // opening.
        if (datePicker == null) {
            if (baby == null) {
                baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            }
            if (baby == null) {
                return;
            }
            Date edc = baby.getEdcTime();//只在有EDC时间有效，无EDC信息无法确立时间范围，所以只在有EDC信息的情况下才可以记录孕期体重
            if (edc == null) {
                return;
            }
            // EDC minus 280 days; the long cast keeps the product from overflowing int, since
            // 280*24*60*60*1000 is 24,192,000,000, far above Integer.MAX_VALUE.
            long min = edc.getTime() - (long) 280 * 24 * 60 * 60 * 1000;
            // A lower bound at or before the epoch leaves the picker unbuilt, so the method
            // returns without showing anything.
            if (min > 0) {
                Date minDate = new Date(DateUtils.getCustomTimeInMillis(new Date(min), 0, 0, 0, 0));
                Calendar minC = Calendar.getInstance();
                minC.clear();
                minC.setTime(minDate);
                datePicker = new BTDatePickerDialog(PgntWeightAddRecordActivity.this, true, minC.getTimeInMillis(), System.currentTimeMillis());
            }
        }
        if (datePicker == null) {
            return;
        }

        // Guarantees the picker opens on some date even if no time was set.
        if (recordTime == null) {
            recordTime = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(recordTime);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months run 0 to 11, so one is added before handing the date to the picker.
        datePicker.setDate(year, month + 1, day);

        // The listener is replaced on every opening.
        datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int month, int day) {
                if (baby == null) {
                    baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                }
                if (baby == null) {
                    return;
                }
                Date edc = baby.getEdcTime();
                if (edc == null) {
                    return;
                }
                // The picked day is checked again against a lower bound normalized by
                // DateUtils.getCustomTimeInMillis and against the EDC itself, both inclusive.
                long min = edc.getTime() - (long) 280 * 24 * 60 * 60 * 1000;
                if (min > 0) {
                    Date minDate = new Date(DateUtils.getCustomTimeInMillis(new Date(min), 0, 0, 0, 0));
                    Date date = null;
                    Calendar dateC = Calendar.getInstance();
                    // dateC starts at the current moment and set changes only the date fields, so
                    // the saved recordTime keeps the present time of day.
                    dateC.set(year, month, day);
                    Date selectDate = new Date(DateUtils.getCustomTimeInMillis(dateC.getTime(), 0, 0, 0, 0));
                    if (selectDate.compareTo(minDate) >= 0 && selectDate.compareTo(edc) <= 0) {
                        date = dateC.getTime();
                    }
                    // A day before minDate or after the EDC leaves date null and shows the
                    // out-of-range tip without changing recordTime.
                    if (date == null) {
                        CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_time_out_of_range, 0);
                        return;
                    }
                    recordTime = date;
                    dateEdit.setText(BTDateUtils.getRecordDateFormatStr(PgntWeightAddRecordActivity.this,recordTime));
                }
            }
        });
        datePicker.show();
    }

    /**
     * 收起软键盘
     *
     * @param editText 软键盘焦点所在view
     */
    private void hideKeyboard(View editText) {
        KeyBoardUtils.hideSoftKeyBoard(PgntWeightAddRecordActivity.this, editText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key-down is consumed and only flagged; the work happens on key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen with finish and sets no result, unlike the save paths, which go
        // through the finishWith methods.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            hideKeyboard(dateEdit);
            hideKeyboard(preHeightEdit);
            hideKeyboard(preWeightEdit);
            hideKeyboard(weightEdit);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builds an edit intent; no BMI flag is passed because initIntent takes the mode from the
     * record's type.
     */
    public static Intent buildEditPgntWeightIntent(Context context, long babyId, @NonNull PregnantWeight weight){
        Intent intent = new Intent(context,PgntWeightAddRecordActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("pgnt_weight_data_body", weight);
        intent.putExtra("is_edit",true);
        return intent;
    }

    /**
     * Builds an add intent; isBected becomes the BMI flag that selects the two-step BMI add in
     * saveRecord.
     */
    public static Intent buildAddPgntWeightIntent(Context context,long babyId, boolean isBected){
        Intent intent = new Intent(context,PgntWeightAddRecordActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("pgnt_weight_is_BMI",isBected);
        intent.putExtra("is_edit",false);
        return intent;
    }
}
