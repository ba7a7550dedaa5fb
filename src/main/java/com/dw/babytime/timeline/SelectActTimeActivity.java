/*
 * Lets the user pick which time to attach to a timeline item: the capture time, the creation or
 * current time, or a custom date from a date picker. The three times and the currently selected
 * type arrive as intent extras; -1 and -100 mark a missing value. Each choice calls returnResult,
 * which sets RESULT_OK with "date_type" (1 capture, 0 create, 2 custom) and "selected_time" and
 * then finishes. The date picker is created once in onCreate, reused by the custom row and
 * released in onDestroy.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectActTimeActivity extends BaseActivity {

    private BTDatePickerDialog datePicker;
    private ImageView captureArrow;
    private ImageView createArrow;
    private ImageView customArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type of -1 matches no branch in showArrow, so the arrows keep their layout
        // visibility.
        int dateType = getIntent().getIntExtra("date_type", -1);
        boolean fromEdit = getIntent().getBooleanExtra("from_edit", false);
        // -1 marks a missing capture or current time, while the custom time uses -100 instead; the
        // checks below compare against these exact values.
        final long captureTime = getIntent().getLongExtra("capture_time", -1);
        final long curTime = getIntent().getLongExtra("current_time", -1);
        final long customTime = getIntent().getLongExtra("custom_time", -100);


        setContentView(R.layout.select_act_time);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.time_select_title);
        TextView leftButton = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftButton);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                finish();
            }
        });

        // One pattern from resources formats all three rows.
        final SimpleDateFormat df = new SimpleDateFormat(getResources().getString(R.string.data_format_3));

        View captureRoot = findViewById(R.id.capture);
        captureRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(captureTime, 1);
            }
        });
        View createRoot = findViewById(R.id.create);
        createRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the "current_time" extra whichever way fromEdit is set, even though the
                // row below shows the device's present time when fromEdit is false.
                returnResult(curTime, 0);
            }
        });
        View customRoot = findViewById(R.id.custom);
        customRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDatePicker(customTime);
            }
        });

        // A negative capture time hides the capture row, and the divider under it copies that
        // visibility so both appear or vanish together.
        if (captureTime < 0) {
            captureRoot.setVisibility(View.GONE);
        } else {
            TextView captureTv = (TextView) findViewById(R.id.tv_capture_time);
            captureTv.setText(df.format(new Date(captureTime)));
        }
        findViewById(R.id.create_top_divider).setVisibility(captureRoot.getVisibility());
        TextView createTitle = (TextView) findViewById(R.id.tv_create_title);
        // fromEdit chooses both the row title and whether the row shows the passed time or the
        // present moment.
        if (fromEdit) {
            createTitle.setText(R.string.time_create);
        } else {
            createTitle.setText(R.string.time_current);
        }
        TextView createTv = (TextView) findViewById(R.id.tv_create_time);
        if (fromEdit) {
            createTv.setText(df.format(new Date(curTime)));
        } else {
            createTv.setText(df.format(new Date()));
        }
        TextView customTv = (TextView) findViewById(R.id.tv_custom_time);
        // With no custom time the custom row keeps its text from the layout.
        if (customTime != -100) {
            customTv.setText(df.format(new Date(customTime)));
        }

        captureArrow = (ImageView) findViewById(R.id.iv_capture_arrow);
        createArrow = (ImageView) findViewById(R.id.iv_create_arrow);
        customArrow = (ImageView) findViewById(R.id.iv_custom_arrow);

        initDatePicker();
        showArrow(dateType);
    }

    /**
     * Types 1, 0 and 2 each leave exactly one arrow visible (capture, create, custom); any other
     * value changes nothing.
     */
    private void showArrow(int dateType) {
        if (dateType == 1) {
            captureArrow.setVisibility(View.VISIBLE);
            createArrow.setVisibility(View.INVISIBLE);
            customArrow.setVisibility(View.INVISIBLE);
        } else if (dateType == 0) {
            captureArrow.setVisibility(View.INVISIBLE);
            createArrow.setVisibility(View.VISIBLE);
            customArrow.setVisibility(View.INVISIBLE);
        } else if (dateType == 2) {
            captureArrow.setVisibility(View.INVISIBLE);
            createArrow.setVisibility(View.INVISIBLE);
            customArrow.setVisibility(View.VISIBLE);
        }
    }

    private void initDatePicker() {
        if (null == datePicker) {
            datePicker = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis()); //时光机日期选择不能选择未来
        }
    }


    /**
     * The picker opens on the custom time if one was given, otherwise on today. Calendar months
     * are 0-based, so the +1 passes March (MONTH 2) as 3.
     */
    private void showCustomDatePicker(long customTime) {
        if (null == datePicker){
            return;
        }

        Calendar calendar = Calendar.getInstance();
        if (customTime != -100) {
            calendar.setTimeInMillis(customTime);
        } else {
            calendar.setTime(new Date());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker.setDate(year, month, day);
        // Re-registering the listener on each open replaces the previous one, so only the latest
        // date selection returns a result.
        datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // set(year, month, day) replaces only the date fields, so the result keeps the
                // current hour, minute, second and millisecond of the moment it is picked.
                calendar.set(year, month, dayOfMonth);
                returnResult(calendar.getTimeInMillis(), 2);
            }
        });
        datePicker.show();
    }

    /**
     * Releases the picker dialog once the base class has finished its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyDatePicker();
    }

    private void destroyDatePicker() {
        if (datePicker != null) {
            datePicker.destory();
        }
    }


    /**
     * The arrow is updated to the chosen type before the result is set and the screen finishes.
     */
    private void returnResult(long time, int dateType) {
        showArrow(dateType);
        Intent intent = new Intent();
        intent.putExtra("date_type", dateType);
        intent.putExtra("selected_time", time);
        setResult(RESULT_OK, intent);
        finish();
    }
}
