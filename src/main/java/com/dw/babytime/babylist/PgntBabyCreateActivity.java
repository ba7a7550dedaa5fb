/*
 * Creates a pregnancy-baby record. The user picks a due date, either in a date picker or on a
 * due-date calculator screen, chooses mom or dad as the relation, then submits through the baby
 * manager. edcTime and lastMenstrualTime are shared state: the picker callback and
 * onActivityResult write them, and the submit path and the message listener read them, with -100
 * meaning unset. Submitting stores a request id, and the "/baby/new" listener matches responses
 * against it, saves the last menstrual time and returns the new baby id to the caller. Cancelling
 * the wait dialog cancels the request and flags late responses so they are ignored.
 */
package com.dw.babytime.babylist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.RelationShipUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.utils.BTMessageLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PgntBabyCreateActivity extends BTUrlBaseActivity {
    private TitleBar titleBar;
    private TextView birthTextView;
    private TextView birthDesTextView;
    private CheckBox momCheckBox;
    private CheckBox dadCheckBox;

    /**
     * Due date in millis, or -100 while none is chosen. The Next handler refuses to submit in that
     * state, and showDatePicker then opens on today instead.
     */
    private long edcTime = -100;
    /**
     * Last menstrual date from the calculator screen, or -100 when unknown. It is persisted after
     * creation only when greater than zero.
     */
    private long lastMenstrualTime = -100;

    private View calPgntView;
    private SimpleDateFormat dateFormat;
    private String relationTitle;
    /**
     * Stays -1 only until relationCheckListener fires; init's setChecked(true) on the mom box
     * fires it right away.
     */
    private int relationshipId = -1;

    /**
     * Stays 0 unless the creation response carries a BID; it is sent back to the caller under the
     * "bid" extra.
     */
    private long babyId = 0;
    private BTDatePickerDialog datePickerDialog;
    /**
     * Id returned by createBaby, compared with the "requestId" of each "/baby/new" message so that
     * only this screen's request is handled; it is reset to 0 on cancel.
     */
    private int createRequestId;

    /**
     * Set when the user cancels the wait dialog so that a response arriving afterwards neither
     * closes the screen nor saves data.
     */
    private boolean waitDialogCanceled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale.ENGLISH makes the formatted due date use English date symbols whatever the device
        // locale is.
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format_create_baby), Locale.ENGLISH);
        init();
    }

    public void init() {
        BTStatusBarUtil.setSystemUiFullScreenForNormal(this);
        setContentView(R.layout.create_pgnt_baby);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_title_babyinfo);

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        calPgntView = findViewById(R.id.tv_cal_pgnt);

        birthTextView = (TextView) findViewById(R.id.tv_birth);
        birthDesTextView = (TextView) findViewById(R.id.tv_birth_des);

        momCheckBox = (CheckBox) findViewById(R.id.cb_relative_mom);
        dadCheckBox = (CheckBox) findViewById(R.id.cb_relative_dad);

        BTStatusBarUtil.setDefaultStatusBarColor(this);

        titleBar.setBackgroundColor(Color.WHITE);
        BTViewUtils.setTitleBarLeftBg((TextView) titleBar.setLeftTool(5));
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                finish();
            }
        });
        BTViewUtils.setTitleBarRightBg((TextView) titleBar.setRightTool(2));
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                LogEngine.singleton().logEvent("Click Complete Preg Baby Info");
                // No date has been picked or returned by the calculator, so there is nothing to
                // create yet.
                if (edcTime == -100) {
                    CommonUI.showFastTipInfo(PgntBabyCreateActivity.this, R.string.str_pgnt_create_baby_no_edctime_tip);
                    return;
                }
                // Cleared before each new request so that a cancel on an earlier attempt does not
                // make this response be ignored.
                waitDialogCanceled = false;
                showWaitDialog();
                createPregnancyBaby();
            }
        });

        BTViewUtils.setViewVisible(titleBar.getBtLine());

        birthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        birthDesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        calPgntView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CalDueDateActivity.makeIntent(PgntBabyCreateActivity.this, edcTime, lastMenstrualTime);
                // Request code 151 is the one onActivityResult checks before it reads "due_date"
                // and "last_menstrual".
                startActivityForResult(intent, 151);
            }
        });

        momCheckBox.setOnCheckedChangeListener(relationCheckListener);
        dadCheckBox.setOnCheckedChangeListener(relationCheckListener);

        // relationCheckListener is a field initializer, so it already exists here, and this call
        // runs it: relationTitle and relationshipId take the code 0 values. Disabling the box
        // stops the default relation from being unchecked directly.
        momCheckBox.setChecked(true);
        momCheckBox.setEnabled(false);
        initDatePicker();
    }


    private void initDatePicker() {

        if (null == datePickerDialog) {
            Date nowDay = new Date();
            // Midnight of today, the lower bound of the picker range.
            long nowDayTs = DateUtils.getCustomTimeInMillis(nowDay, 0, 0, 0, 0);

            // selectable range: today up to 279 days ahead
            datePickerDialog = new BTDatePickerDialog(this, true, nowDayTs, nowDayTs + 24105600000L);
        }

    }

    private void showDatePicker() {
        if (null != datePickerDialog) {
            Calendar calendar = Calendar.getInstance();
            // Reopening the picker starts on the current due date, so the user adjusts the
            // existing choice instead of starting over.
            if (edcTime != -100) {
                calendar.setTimeInMillis(edcTime);
            } else {
                calendar.setTime(new Date());
            }

            datePickerDialog.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                    if (birthTextView != null) {
                        Calendar calendar = Calendar.getInstance();
                        // Time fields are zeroed so that edcTime is a day start, like the due
                        // dates the getCustomTimeInMillis helpers compare against.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Date date = calendar.getTime();
                        long bTime = date.getTime();
                        String s = dateFormat.format(date);
                        // A last menstrual date from the calculator belongs to the old due day, so
                        // it is dropped when the day changes. Re-picking the same day keeps it.
                        if(!DateUtils.isTheSameDay(bTime, edcTime)) {
                            lastMenstrualTime = -100;
                        }
                        edcTime = bTime;
                        birthTextView.setText(s);
                        BTViewUtils.setViewVisible(birthDesTextView);
                        birthDesTextView.setText(getPregnancyWeekText(date) + "\n" + getDueDayText(date));
                    }
                }
            });

            datePickerDialog.show();
        }
    }

    private CompoundButton.OnCheckedChangeListener relationCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            // The two boxes act as a radio pair. Both are cleared and enabled first, then the box
            // that became checked is re-checked and disabled, so the only way to switch is to tap
            // the other box. An unchecked event just leaves the reset state.
            momCheckBox.setChecked(false);
            momCheckBox.setEnabled(true);

            dadCheckBox.setChecked(false);
            dadCheckBox.setEnabled(true);

            if (checked) {
                if (v.getId() == R.id.cb_relative_mom) {
                    momCheckBox.setChecked(true);
                    momCheckBox.setEnabled(false);
                    relationTitle = RelationShipUtils.getTitleByRsCode(0);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(0);
                } else if (v.getId() == R.id.cb_relative_dad) {
                    dadCheckBox.setChecked(true);
                    dadCheckBox.setEnabled(false);
                    relationTitle = RelationShipUtils.getTitleByRsCode(1);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(1);
                }
            }
        }
    };


    private void createPregnancyBaby() {

        BabyData babyData = new BabyData();
        babyData.setEdcTime(new Date(edcTime));
        // No real birthday exists yet, so the due date also serves as the birthday.
        babyData.setBirthday(new Date(edcTime));
        babyData.setRelationship(relationshipId);
        babyData.setGender("n");
        babyData.setRight(IBaby.RELATIVE_RIGHT_ALL);
        babyData.setNickName(getResources().getString(R.string.str_pgnt_baby));

        // Keeps the request from being sent with an empty relation title; the mom string is the
        // fallback.
        if (TextUtils.isEmpty(relationTitle)) {
            relationTitle = getResources().getString(R.string.str_mom);
        }
        // The returned id is the only link between this request and the "/baby/new" message that
        // reports its result.
        createRequestId = BTEngine.singleton().getBabyMgr().createBaby(babyData, relationTitle);
    }

    private void returnBabyResult() {
            Intent intent = new Intent();
            // babyId is still 0 here if the response had no BID.
            intent.putExtra("bid", babyId);
            setResult(Activity.RESULT_OK, intent);
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseDatePicker();
    }

    /**
     * The picker is created in initDatePicker during init, so it normally exists here. It is
     * released only when the activity is destroyed.
     */
    private void releaseDatePicker() {
        if (null != datePickerDialog) {
            datePickerDialog.destory();
        }
    }

    @Override
    public void showWaitDialog() {
        // Cancelling hides the dialog, marks any later response as stale, and asks the baby
        // manager to drop the request.
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                waitDialogCanceled = true;
                BTEngine.singleton().getBabyMgr().cancelRequest(createRequestId);
                createRequestId = 0;
            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // The dialog is hidden for every "/baby/new" message, even one whose requestId
                // belongs to another request.
                if (msg.getData().getInt("requestId", 0) == createRequestId) {
                    if (waitDialogCanceled) {
                        return;
                    }

                    if (isMessageOK(msg)) {
                        NewBabyRes data = (NewBabyRes) msg.obj;
                        if (null != data) {

                            if (null != data.getBID()) {
                                babyId = data.getBID();
                            }

                            // Skips the -100 sentinel and any non-positive value, so the
                            // preference is written only for a real calculator date.
                            if(lastMenstrualTime>0) {
                                BTEngine.singleton().getSpMgr().getCommonSp()
                                        .setPgntLastMenstrualTime(babyId, lastMenstrualTime);
                            }

                            // Runs only when the response object is present; otherwise the screen
                            // stays open.
                            returnBabyResult();
                        }

                        // The list refresh runs for every successful response, including one
                        // without a NewBabyRes object.
                        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                    } else if (isMessageError(msg)) {
                        CommonUI.showError(PgntBabyCreateActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    private boolean backKeyDown = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The press is swallowed here and acted on at key-up, so an up event alone does not
            // close the screen.
            backKeyDown = true;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only an up event that follows a down seen by this activity finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only the calculator screen started with code 151 supplies these extras; a missing or
        // zero due date leaves the current choice unchanged.
        if ((requestCode == 151) && (data != null)) {
            long dueDate = data.getLongExtra("due_date", 0);
            if (dueDate > 0 && birthTextView != null) {
                Date date = new Date(dueDate);
                String s = dateFormat.format(date);
                // Unlike the picker path, lastMenstrualTime is not reset here; the lines below
                // overwrite it only with a positive value.
                edcTime = dueDate;
                birthTextView.setText(s);
                BTViewUtils.setViewVisible(birthDesTextView);
                birthDesTextView.setText(getPregnancyWeekText(date) + "\n" + getDueDayText(date));
            }

            long lastMenstrual = data.getLongExtra("last_menstrual", 0);
            if (lastMenstrual > 0) {
                lastMenstrualTime = lastMenstrual;
            }
        }
    }

    private String getPregnancyWeekText(Date dt) {

        // days of pregnancy so far, counted back from a 280-day term
        int days = 280 - (int) ((BTDateUtils.getCustomTimeInMillis(dt, 0, 0, 0, 0) -
                BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        int weeks = days / 7;
        String msg;
        int dayV = days % 7;

        // The leftover day count dayV is shown only when less than one full week has passed.
        if (weeks > 0) {
            msg = getResources().getString(R.string.str_baby_due_time_type_1, weeks);
        } else {
            msg = getResources().getString(R.string.str_baby_due_time_type_4, dayV);
        }
        return msg;
    }

    private String getDueDayText(Date dt) {
        // Whole days from today's midnight to the due date's midnight. For example, a due date 3
        // days ahead gives 3, and one 3 days past gives -3.
        int days = (int) ((DateUtils.getCustomTimeInMillis(dt, 0, 0, 0, 0) -
                DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);

        String msg;

        // A past due date gives the after-pregnancy prefix followed by the positive day count; -3
        // becomes the prefix plus the plural form for 3.
        if (days < 0) {
            msg = getResources().getString(R.string.str_pgnt_after_preg) +
                    getResources().getQuantityString(R.plurals.str_pgnt_format3, -days, -days);
        } else {
            msg = getResources().getQuantityString(R.plurals.str_pgnt_baby_due_time, days, days);
        }

        return msg;
    }


}
