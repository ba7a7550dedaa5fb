/*
 * Lets the user add a growth record (height, weight, head circumference and date) for one baby, or
 * edit or delete an existing record passed in as JSON. onCreate picks the mode from the intent
 * extras, looks up the baby (finishing at once if it is unknown) and fills the input rows. The
 * save handler validates and rounds the text, converts it into integer GrowthData fields and hands
 * it to the growth manager behind a wait dialog. Replies arrive later through message receivers
 * for add, update and delete, which set the added/updated/deleted flags and ask the baby manager
 * to refresh. The screen returns RESULT_OK with those flags only when the baby-info message
 * arrives, and the paused flag keeps error messages from showing while the screen is in the
 * background.
 */
package com.dw.babytime.babylist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.MathUtils;
import com.dw.babytime.views.GrowthCurvesView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 记录宝宝的生长值，如身高，体重等等。
 */
@SuppressLint("SimpleDateFormat")
public class GrowthInputActivity extends BaseActivity {
    /**
     * Set in onCreate. Every later handler is only wired up after a non-null baby is found, since
     * onCreate finishes before setContentView otherwise.
     */
    private BabyData baby = null;
    /**
     * Hold the prefilled values until save overwrites them with parsed, rounded input. Zero means
     * "not entered": fillInputs shows an empty field and save stores 0.
     */
    float height = 0f;// 长，高
    float weight = 0f;// 体重
    float headWidth = 0f;// 头围
    /**
     * Never null once onCreate has run; afterwards only the date picker's listener replaces it.
     */
    Date recordDate;// 记录的时间
    /**
     * Only set in edit mode. The same object is mutated and sent for update, or sent as is for
     * removal.
     */
    private GrowthData growthData;// 更新用保存传进来的数据
    private boolean addMode = true;// true:添加 false:更新 删除
    private boolean paused = false;
    private EditText heightInput = null;
    private EditText weightInput = null;
    private EditText headWidthInput = null;
    private EditText dateInput = null;
    private View hwidthView;
    private ImageView hwidthLine;
    /**
     * These three flags are set by the add, update and delete receivers and read by the baby-info
     * receiver to build the result intent.
     */
    private boolean deleted = false;// 标记是否删除
    private boolean updated = false;// 标记是否更新
    private boolean added = false;// 标记是否添加
    /**
     * Activity id copied from an update or delete reply and returned to the caller with the
     * result.
     */
    private long actId = 0;
    /**
     * Nonzero while an add request is in flight. It stops repeated save taps from sending a second
     * add, and lets the add receiver ignore replies to other requests.
     */
    private int pendingRequestId = 0;
    private BTDatePickerDialog datePicker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when absent; the baby lookup below then decides whether the screen can
        // open at all.
        long bid = intent.getLongExtra("bid", 0);
        addMode = intent.getBooleanExtra("add_growth", true);
        if (addMode) {// 插入
            height = intent.getFloatExtra("growth_int_height_value", 0);
            weight = intent.getFloatExtra("growth_int_weight_value", 0);
            headWidth = intent.getFloatExtra("growth_int_hwidth_value", 0);
            recordDate = new Date();// 插入默认的时间
        } else {// 更新或删除
            String tmp = intent.getStringExtra("growth_data");

            // If this yields null, the values stay zero and recordDate falls back to the current
            // time below.
            growthData = GsonUtil.createGson().fromJson(tmp, GrowthData.class);
            if (null != growthData) {
                // The record's fields are boxed and may be null; null becomes 0 so the matching
                // row shows empty.
                height = (growthData.getHeight() == null) ? 0 : growthData
                        .getHeight();
                weight = (growthData.getWeight() == null) ? 0 : growthData
                        .getWeight();
                headWidth = (growthData.getHead() == null) ? 0 : growthData
                        .getHead();
                recordDate = growthData.getRecordTime();
            }
        }
        if (recordDate == null) {// 为保证不为空
            recordDate = new Date();
        }

        baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        if (baby == null) {
            finish();
            return;
        }
        setContentView(R.layout.growth_input_view2);
        ViewGroup container = (ViewGroup) findViewById(R.id.growth_info);
        View childView = LayoutInflater.from(this).inflate(
                R.layout.growth_input_cells, null);
        heightInput = (EditText) childView.findViewById(R.id.et_height);
        weightInput = (EditText) childView.findViewById(R.id.et_weight);
        headWidthInput = (EditText) childView.findViewById(R.id.et_hwidth);
        dateInput = (EditText) childView.findViewById(R.id.et_date);
        hwidthView = childView.findViewById(R.id.view_hwidth);
        hwidthLine = (ImageView) childView.findViewById(R.id.iv_hwidth_line);
        container.addView(childView);
        fillInputs();
        // TYPE_NULL keeps the soft keyboard from opening for this field, so a date can only come
        // from the picker.
        dateInput.setInputType(InputType.TYPE_NULL);
        dateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                // Returning false lets the EditText go on handling the touch, such as taking
                // focus, after the picker is opened.
                return false;
            }
        });
        if (null != recordDate) {
            dateInput.setText(BTDateUtils.getRecordDateFormatStr(this,
                    recordDate));
        }
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        if (addMode) {
            titlebar.setTitle(R.string.growth_add_new_growth);
        } else {
            titlebar.setTitle(R.string.growth_modify_new_growth);
        }
        BTViewUtils.setTitleBarLeftBg((TextView) titlebar
                .setLeftTool(5));
        titlebar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                setResult(RESULT_CANCELED);
                finish();
                hideKeyboard(heightInput);
            }
        });
        BTViewUtils.setTitleBarRightBg((TextView) titlebar.setRightTool(6));
        titlebar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                // Blank fields are allowed individually; each value is parsed only when its text
                // is present, and blank ones are stored as 0.
                String heightStr = heightInput.getText().toString().trim();
                String weightStr = weightInput.getText().toString().trim();
                String headWidthStr = headWidthInput.getText().toString().trim();
                boolean noHeight = TextUtils.isEmpty(heightStr);
                boolean noWeight = TextUtils.isEmpty(weightStr);
                boolean noHeadWidth = TextUtils.isEmpty(headWidthStr);
                // isHeadWidthVisible() is true only while the head-width row is visible. With the
                // row shown, any one of the three values is enough. With it hidden, height or
                // weight is required.
                if (isHeadWidthVisible()) {
                    if (noHeight && noWeight && noHeadWidth) {
                        BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_height_or_weight_or_hwidth),
                                R.layout.bt_custom_hdialog , false, getResources().getString(
                                        R.string.str_record_tip_dlg_ok), null, null);
                        return;
                    }
                } else {
                    if (noHeight && noWeight) {
                        BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_height_correctly),
                                R.layout.bt_custom_hdialog , false, getResources().getString(
                                        R.string.str_record_tip_dlg_ok), null, null);
                        return;
                    }
                }
                // Double.valueOf throws NumberFormatException on non-numeric text, which the catch
                // turns into the same prompt. The range check runs on the rounded value, so
                // "29.96" rounds to 30.0 and passes, while "29.94" gives 29.9 and is rejected.
                if (!noHeight) {
                    try {
                        height = (float) MathUtils.getRoundHalfUp(1,
                                Double.valueOf(heightStr)); // 高度四舍五入保留一位小数
                        if (height < 30 || height > 180) {
                            BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                    R.string.str_prompt),
                                    getResources().getString(R.string.growth_pls_input_height_correctly),
                                    R.layout.bt_custom_hdialog , false, getResources().getString(
                                            R.string.str_record_tip_dlg_ok), null, null);
                            return;
                        }
                    } catch (Exception e) {
                        BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_height_correctly),
                                R.layout.bt_custom_hdialog , false, getResources().getString(
                                        R.string.str_record_tip_dlg_ok), null, null);
                        return;
                    }
                } else {
                    // A cleared field replaces any prefilled height, so editing a record can erase
                    // a value.
                    height = 0;
                }
                if (!noWeight) {
                    try {
                        // Weight keeps two decimals and must lie in 0.5 to 80 after rounding; for
                        // example "3.256" becomes 3.26.
                        weight = (float) MathUtils.getRoundHalfUp(2,
                                Double.valueOf(weightStr)); // 体重四舍五入保留两位小数
                        if (weight < 0.5 || weight > 80) {
                            BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                    R.string.str_prompt),
                                    getResources().getString(R.string.growth_pls_input_weight_correctly),
                                    R.layout.bt_custom_hdialog , false, getResources().getString(
                                            R.string.str_record_tip_dlg_ok), null, null);
                            return;
                        }
                    } catch (Exception e) {
                        BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_weight_correctly),
                                R.layout.bt_custom_hdialog , false, getResources().getString(
                                        R.string.str_record_tip_dlg_ok), null, null);
                        return;
                    }
                } else {
                    weight = 0;
                }
                // While the row is hidden, headWidth is forced to 0 even if the field still holds
                // text.
                if (isHeadWidthVisible() && !noHeadWidth) {
                    try {
                        headWidth = (float) MathUtils.getRoundHalfUp(1,
                                Double.valueOf(headWidthStr)); // 头围四舍五入保留一位小数
                        if (headWidth < 20 || headWidth > 70) {
                            BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                    R.string.str_prompt),
                                    getResources().getString(R.string.growth_pls_input_hwidth_correctly),
                                    R.layout.bt_custom_hdialog , false, getResources().getString(
                                            R.string.str_record_tip_dlg_ok), null, null);
                            return;
                        }
                    } catch (Exception e) {
                        BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                                R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_hwidth_correctly),
                                R.layout.bt_custom_hdialog , false, getResources().getString(
                                        R.string.str_record_tip_dlg_ok), null, null);
                        return;
                    }
                } else {
                    headWidth = 0;
                }


                // 更新数据
                if (!addMode && null != growthData) {
                    growthData.setHeight((int) (height * 10));
                    growthData.setWeight((int) (weight * 1000));
                    growthData.setHead((int) (headWidth * 10));
                    growthData.setRecordTime(recordDate);
                    // Unlike the insert branch, this call is not guarded by pendingRequestId. The
                    // wait dialog is dismissed by the update or baby-info receivers.
                    BTEngine.singleton().getGrowthMgr().updateGrowth(growthData);
                    showWaitDialog();
                } else {// 插入数据
                    GrowthData data = new GrowthData();
                    data.setHeight((int) (height * 10));
                    data.setWeight((int) (weight * 1000));
                    data.setHead((int) (headWidth * 10));
                    data.setRecordTime(recordDate);
                    data.setBid(baby.getBID());
                    // Skips sending while an earlier add is still pending; the add receiver resets
                    // the id to 0 when its reply arrives.
                    if (pendingRequestId == 0) {
                        pendingRequestId = BTEngine.singleton().getGrowthMgr().addGrowth(
                                data);
                        showWaitDialog();
                    }
                }
                hideKeyboard(heightInput);
            }
        });
        View deleteView = findViewById(R.id.ll_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // Deleting needs an existing record, so the control only shows in edit mode.
        if (addMode) {// 插入时隐藏
            deleteView.setVisibility(View.GONE);
        }
        int currentAgeInMonth = GrowthCurvesView.getBabyAgeMonth(bid);
        // 72 months is six years. Hiding the row also changes save: with it hidden, head width is
        // neither required nor stored.
        if (currentAgeInMonth > 72 && headWidth <= 0) {// 6岁以上且没有头围录入值时隐藏头围
            setHwidthVisible(false);
        }
        heightInput.requestFocus();
        KeyBoardUtils.showSoftKeyBoard(heightInput);
        initDatePicker();

        // Keeps the soft keyboard visible whenever the window gets focus, to go with the focus
        // request on the height field above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    /**
     * Shows or hides the head-width row together with its divider line, changing a view only when
     * its current state differs.
     */
    private void setHwidthVisible(boolean visible) {
    	if (hwidthView != null) {
            if (visible) {
            	if(hwidthView.getVisibility() == View.INVISIBLE || hwidthView.getVisibility() == View.GONE)
            		hwidthView.setVisibility(View.VISIBLE);
            } else {
            	if(hwidthView.getVisibility() == View.VISIBLE)
            		hwidthView.setVisibility(View.GONE);
            }
        }
    	
    	if (hwidthLine != null) {
            if (visible) {
            	if(hwidthLine.getVisibility() == View.INVISIBLE || hwidthLine.getVisibility() == View.GONE)
            		hwidthLine.setVisibility(View.VISIBLE);
            } else {
            	if(hwidthLine.getVisibility() == View.VISIBLE)
            		hwidthLine.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when the row exists and is VISIBLE; INVISIBLE and GONE both count as hidden. Save
     * uses this to choose its required fields.
     */
    private boolean isHeadWidthVisible() {
        boolean headWidthVisible = false;
        if (hwidthView != null) {
            if (hwidthView.getVisibility() == View.VISIBLE) {
                headWidthVisible = true;
            }
        }
        return headWidthVisible;
    }

    /**
     * Built once and reused by every showDatePicker call; onDestroy releases it.
     */
    private void initDatePicker() {
        if (datePicker == null) {
            datePicker = new BTDatePickerDialog(this, true, 0,
                    System.currentTimeMillis());
        }
    }
    
    private void showDatePicker() {
        if (datePicker != null) {
        	hideKeyboard(dateInput);
        	Calendar calendar = Calendar.getInstance();
            calendar.setTime(recordDate);
            // Calendar.MONTH is zero-based, so one is added before passing the month to the
            // picker.
            datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 
            		calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) { 
                    // Despite the names, minDate is built from today and maxDate from the
                    // birthday. Both bounds and the chosen date pass through
                    // DateUtils.getCustomTimeInMillis with the same zero arguments, so they are
                    // compared on equal terms.
                    Date minDate = new Date(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
                    Date maxDate = new Date(DateUtils.getCustomTimeInMillis(baby.getBirthday(),
                    		0, 0, 0, 0));
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.set(year, month, day) leaves the time-of-day fields from
                    // getInstance, so an accepted date carries the current clock time.
                    calendar.set(year, month, day);
                    Date chooseDate =  calendar.getTime();
                    chooseDate = new Date(DateUtils.getCustomTimeInMillis(chooseDate, 0, 0, 0, 0));
                    // Accepts a date only if it is no earlier than the birthday bound and no later
                    // than today's bound.
                    if (chooseDate.compareTo(maxDate) >= 0 && chooseDate.compareTo(minDate) <= 0) {
                        chooseDate = calendar.getTime();// 在范围内，保存原来的时间
                    } else {// 否则将毫秒变为0保存，或者不保存
                        // Outside the range, the date is kept only when it matches the birthday
                        // bound to the second; then the birthday itself is stored. Otherwise
                        // chooseDate becomes null.
                        calendar.setTime(maxDate);
                        calendar.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        if ((calendar.getTime().getTime() / 1000) == (chooseDate
                                .getTime() / 1000)) {// 只有等于起始日期才保存
                            chooseDate = baby.getBirthday();
                        } else {
                            chooseDate = null;
                        }
                    }
                    
                    // A rejected pick leaves recordDate and the field unchanged and only shows a
                    // tip.
                    if (chooseDate == null) {// 范围外的数据，不保存
                        CommonUI.showTipInfo(GrowthInputActivity.this,
                                R.string.growth_input_datepicker_error);
                        return;
                    } else {
                        recordDate = chooseDate;
                        dateInput.setText(BTDateUtils.getRecordDateFormatStr(GrowthInputActivity.this, recordDate));
                    }
                }
            }); 
            datePicker.show();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and consumed. Other keys return false without
        // calling super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release the picker after the base class teardown; the picker is only created in
        // onCreate.
        releaseDatePicker();
    }

    private void releaseDatePicker() {
        if (datePicker != null) {
            datePicker.destory();
        }
    }
    
    @Override
	public void onBackPressed() {
		// Finishes with a cancel result instead of calling super.onBackPressed.
		setResult(RESULT_CANCELED);
        finish();
	}

    /**
     * 显示删除提示框
     */
    private void showDeleteDialog() {
        // Asks for confirmation first. Only the positive button starts removal, and the negative
        // button does nothing.
        BTDialogV2.showCommonDialog(GrowthInputActivity.this, getResources().getString(
                R.string.str_prompt),
                getResources().getString(R.string.growth_delete_record),
                R.layout.bt_custom_hdialog , true, getResources().getString(
                        R.string.str_ok), getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // growthData is null in add mode or when the JSON failed to parse; then
                        // nothing is sent and no wait dialog appears.
                        if (null != growthData) {
                            showWaitDialog();
                            BTEngine.singleton().getGrowthMgr().removeGrowth(growthData);
                        }

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Each operation's reply does not end the screen by itself. On success it sets a flag and
     * requests a baby refresh, and the "/baby/info/get" reply then finishes with the result.
     */
    @Override
    public void onRegisterMessageReceiver() {
        // 添加
        registerMessageReceiver("/growth/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Replies that carry no request id, or another request's id, are ignored.
                        // pendingRequestId is cleared before the outcome is checked, so a failed
                        // add can be retried.
                        int rid = msg.getData().getInt("requestId", 0);
                        if (rid != 0 && rid == pendingRequestId) {
                            pendingRequestId = 0;
                            if(isMessageOK(msg))
                            {
                                added = true;
                                BTEngine.singleton().getBabyMgr().refreshBabyData(baby.getBID());
                            }else {
                                hideWaitDialog();
                                if (!paused) {
                                    CommonUI.showError(GrowthInputActivity.this,
                                            msg.arg1);
                                }
                            }
                        }
                    }
                });
        // 修改
        registerMessageReceiver("/growth/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // No request id is checked here, so any update reply received while this
                        // screen is registered is acted on.
                        if(isMessageOK(msg))
                        {
                            if (null != growthData) {
                                updated = true;
                            }
                            // The reply object is cast without a type check; actId only changes
                            // when the reply carries an activity with a non-null id.
                            GrowthDataRes res = (GrowthDataRes) msg.obj;
                            if (res != null && res.getActivity() != null) {
                                if(res.getActivity().getActid() != null) {
                                    actId = res.getActivity().getActid();
                                }
                            }
                            BTEngine.singleton().getBabyMgr()
                                    .refreshBabyData(baby.getBID());
                        }else {
                            hideWaitDialog();
                            if (!paused) {
                                // Network failures show a message chosen by the error code; other
                                // failures show the text that getErrorInfo extracts from the
                                // message.
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(GrowthInputActivity.this,
                                            msg.arg1);
                                } else {
                                    CommonUI.showError(GrowthInputActivity.this, getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });
        // 删除
        registerMessageReceiver("/growth/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // While paused, the delete reply is dropped after hiding the wait dialog.
                        // No flag is set and no refresh is requested, so the screen stays open.
                        if (paused) {
                            hideWaitDialog();
                            return;
                        }
                        if(isMessageOK(msg))
                        {
                            if (null != growthData) {
                                deleted = true;
                            }
                            GrowthDataRes res = (GrowthDataRes) msg.obj;
                            if (res != null && res.getActivity() != null) {
                                if(res.getActivity().getActid() != null) {
                                    actId = res.getActivity().getActid();
                                }
                            }
                            BTEngine.singleton().getBabyMgr()
                                    .refreshBabyData(baby.getBID());
                        }else {
                            hideWaitDialog();
                            if (!paused) {
                                CommonUI.showError(GrowthInputActivity.this,
                                        msg.arg1);
                            }
                        }

                    }
                });
        // 宝宝信息更新
        registerMessageReceiver("/baby/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any baby-info message ends the screen, even one not triggered by a save or
                // delete here. growth_data_changed is always put in the result.
                hideWaitDialog();
                Intent intent = new Intent();
                intent.putExtra("growth_data_changed", true);
                // At most one flag is reported, with deleted taking precedence over updated and
                // updated over added. For example, deleted gives "deleted" plus actId.
                if(((deleted || updated ) && null != growthData) || added) {
                    if (deleted) {
                        intent.putExtra("deleted", true);
                        intent.putExtra("actId", actId);
                    }else if(updated) {
                        intent.putExtra("updated", true);
                        intent.putExtra("actId", actId);
                    }else {
                        intent.putExtra("added", true);
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on resume so error messages show again; onPause sets the flag.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, failed add and update replies hide the wait dialog without showing an
        // error.
        paused = true;
        hideKeyboard(heightInput);
    }
    
    /**
     * Prefills the three fields from the current values, putting the cursor at the end of each. A
     * value of 0 or less leaves its field empty.
     */
    private void fillInputs() {
        if (heightInput != null) {
            if (height > 0) {
            	String str = GrowthMgr.heightFormat2String(height);
                heightInput
                        .setText(str);
                heightInput
                .setSelection(str.length());
            } else {
                heightInput.setText(null);
            }
        }
        if (weightInput != null) {
            if (weight > 0) {
            	String str = GrowthMgr.babyWeightFormat2String(weight);
                weightInput.setText(str);
                weightInput.setSelection(str.length());
            } else {                
                weightInput.setText(null);
            }
        }
        if (headWidthInput != null) {
            if (headWidth > 0) {
            	// Head width uses the same formatter as height.
            	String str = GrowthMgr.heightFormat2String(headWidth);
                headWidthInput.setText(str);
                headWidthInput.setSelection(str.length());
            } else {                
                headWidthInput.setText(null);
            }
        }

    }

    @Override
    public void showWaitDialog() {
        // The same waiting text is shown for add, update and delete, because all three call this
        // method.
        showBTWaittingDialog(getString(R.string.growth_adding_growth), false);
    }
    
    private void hideKeyboard(final View view) {
    	// Every hide in this screen goes through here, with the height or date field as the target
    	// view.
    	KeyBoardUtils.hideSoftKeyBoard(this, view);
    }
}
