/*
 * Lets the user pick a last menstrual date and turns it into an estimated due date 279 days later.
 * A click on the date row opens a lazily created BTDatePickerDialog; its callback stores the
 * chosen day at midnight in lastMenstrualMillis and shows it formatted. The calculate button reads
 * that field and checks that the due date falls between today and 279 days ahead. It then returns
 * both values through setResult and finishes.
 */
package com.dw.babytime.babylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.views.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalDueDateActivity extends BaseActivity {
    public static final String KEY_LAST_MENSTRUAL = "key_last_menstrual";

    private TextView menDateView;

    private String[] dueDateOptions = new String[15];
    private BTDatePickerDialog datePicker;

    private SimpleDateFormat dateFormat = null;
    /**
     * Milliseconds of the chosen last menstrual day; -1 means none has been chosen yet.
     */
    private long lastMenstrualMillis = -1L;

    public static final String RC_EDC = "due_date";
    public static final String RC_LAST_MENSTRUAL = "last_menstrual";

    public static Intent makeIntent(Context context, long defaultDueDateMillis, long lastMenstrualMillis) {
        Intent intent = new Intent(context, CalDueDateActivity.class);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_due_date);
        initViews();
    }

    private void initViews() {
        dateFormat = new SimpleDateFormat(
                getResources().getString(R.string.date_format_create_baby), Locale.ENGLISH);
        // Fills 15 plural labels for 21 through 35 days: i = 0 gives quantity 21 and i = 14 gives
        // 35. The same number both selects the plural form and fills the text.
        for (int i = 0; i < 15; i++) {
            dueDateOptions[i] = getResources().getQuantityString(R.plurals.str_calculate_due_date_day, i + 21, i + 21);
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.str_calculate_due_date));
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });

        menDateView = (TextView) findViewById(R.id.tv_men_date);

        initDatePicker();

        View item = findViewById(R.id.view_men_date);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the date picker for the last menstrual date.
                showDatePicker();
            }
        });


        final View startBtn = findViewById(R.id.btn_cal);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateDueDate();
            }
        });
    }

    private void initDatePicker() {
        // Created once and reused; each showDatePicker call replaces its date and listener.
        if (datePicker == null) {
            datePicker = new BTDatePickerDialog(this, true, 0,
                    DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        }
    }

    private void showDatePicker() {
        if (datePicker != null) {
            Calendar calendar = Calendar.getInstance();
            // With no stored date, the picker opens on today and that time is also stored. So
            // after the first opening, calculateDueDate no longer sees -1, even if no date was
            // confirmed.
            if (lastMenstrualMillis < 0) {
                lastMenstrualMillis = System.currentTimeMillis();
            }
            calendar.setTimeInMillis(lastMenstrualMillis);

            // Calendar.MONTH is zero-based, so 1 is added for the picker; for example, March comes
            // out as 2 and is passed as 3.
            datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

                @Override
                public void onBTDateSet(int year, int month, int day) {
                    if (menDateView != null) {
                        Calendar calendar = Calendar.getInstance();
                        // Clearing the hour, minute, second and millisecond keeps the stored value
                        // at the start of the chosen day.
                        calendar.set(year, month, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        Date date = calendar.getTime();
                        lastMenstrualMillis = date.getTime();
                        menDateView.setText(dateFormat.format(date));
                    }
                }
            });
            datePicker.show();
        }
    }

    private void goBack() {
        finish();
    }

    private void calculateDueDate() {
        long lastMenstrualTimeInMillis = lastMenstrualMillis;
        if (lastMenstrualTimeInMillis < 0) {
            CommonUI.showTipInfo(this, R.string.str_babyinfo_due_date_error_for_last_time);
            return;
        }

        // The due date is the last period plus 279 days. The constants are long, so 279 ×
        // 86,400,000 = 24,105,600,000 ms does not overflow int. Each value goes through
        // getCustomTimeInMillis with the same zero arguments, so the three compare alike.
        long curDateInMillis = DateUtils.getCustomTimeInMillis(new Date(lastMenstrualTimeInMillis + 279L * 24L * 3600L * 1000L), 0, 0, 0, 0);
        long dateOfPregnancy = DateUtils.getCustomTimeInMillis(new Date(System.currentTimeMillis() + 279L * 24L * 3600L * 1000L), 0, 0, 0, 0);

        // Accepts due dates from today through today plus 279 days, which means a last period no
        // more than 279 days back and not in the future. A period 300 days ago gives a due date 21
        // days past and shows the error dialog.
        if (curDateInMillis < DateUtils.getCustomTimeInMillis(new Date(System.currentTimeMillis()), 0, 0, 0, 0)
                || curDateInMillis > dateOfPregnancy) {
            showErrorDialog();
            return;
        }

        Intent intent = new Intent();
        // The caller reads the due date under RC_EDC and the last period millis under
        // RC_LAST_MENSTRUAL.
        intent.putExtra(RC_EDC, curDateInMillis);
        intent.putExtra(RC_LAST_MENSTRUAL, lastMenstrualMillis);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showErrorDialog() {
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.str_babyinfo_due_date_error,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, 0, null);
    }

}
