package com.dw.babytime.babylist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.RelationShipUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Creates a born baby: name, birthday, gender ("baby_gender" extra preselects it) and the user's
 * relation, sent to /baby/new; the new id is returned under "bid". Opened with the "bid" of a
 * pregnancy baby instead, it turns that baby into a born one through /baby/born ("pgnt_need_dialog"
 * asks for a confirmation first); RESULT_OK then tells the caller the switch is done.
 */
public class BabyCreateActivity extends BTUrlBaseActivity {
    private EditText nickEditText;
    private TextView birthTextView;
    private CheckBox boyCheckBox;
    private CheckBox girlCheckBox;
    private CheckBox momCheckBox;
    private CheckBox dadCheckBox;

    private long babyId;
    private BabyData pgntBaby;
    private boolean needDialog;
    private String gender;
    private long birthTime = -100;
    private String relationTitle;
    private int relationshipId = -1;

    private SimpleDateFormat dateFormat;
    private BTDatePickerDialog datePickerDialog;
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        needDialog = intent.getBooleanExtra("pgnt_need_dialog", false);
        gender = intent.getStringExtra("baby_gender");
        if (babyId > 0) {
            pgntBaby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        }
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format_create_baby), Locale.ENGLISH);
        initViews();
    }

    private void initViews() {
        BTStatusBarUtil.setSystemUiFullScreenForNormal(this);
        setContentView(R.layout.baby_create);
        BTStatusBarUtil.setDefaultStatusBarColor(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_title_babyinfo);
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
                onDone();
            }
        });

        nickEditText = (EditText) findViewById(R.id.et_baby_create_nick);
        birthTextView = (TextView) findViewById(R.id.tv_baby_create_birth);
        boyCheckBox = (CheckBox) findViewById(R.id.cb_baby_create_boy);
        girlCheckBox = (CheckBox) findViewById(R.id.cb_baby_create_girl);
        momCheckBox = (CheckBox) findViewById(R.id.cb_baby_create_mom);
        dadCheckBox = (CheckBox) findViewById(R.id.cb_baby_create_dad);

        birthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        boyCheckBox.setOnCheckedChangeListener(genderCheckListener);
        girlCheckBox.setOnCheckedChangeListener(genderCheckListener);
        if ("m".equals(gender)) {
            boyCheckBox.setChecked(true);
        } else if ("f".equals(gender)) {
            girlCheckBox.setChecked(true);
        }

        if (pgntBaby != null) {
            // The relation of a pregnancy baby is already known.
            BTViewUtils.setViewGone(findViewById(R.id.ll_baby_create_relative));
            if (!TextUtils.isEmpty(pgntBaby.getNickName())) {
                nickEditText.setText(pgntBaby.getNickName());
            }
        } else {
            momCheckBox.setOnCheckedChangeListener(relationCheckListener);
            dadCheckBox.setOnCheckedChangeListener(relationCheckListener);
            momCheckBox.setChecked(true);
        }

        // A birthday from the last 18 years up to today.
        long today = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(today);
        min.add(Calendar.YEAR, -18);
        datePickerDialog = new BTDatePickerDialog(this, true, min.getTimeInMillis(), today);
    }

    /**
     * Radio pair: the checked box is kept checked and disabled, the other one is cleared.
     */
    private CompoundButton.OnCheckedChangeListener genderCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            if (!checked) {
                return;
            }
            boolean boy = v.getId() == R.id.cb_baby_create_boy;
            gender = boy ? "m" : "f";
            boyCheckBox.setEnabled(!boy);
            girlCheckBox.setEnabled(boy);
            (boy ? girlCheckBox : boyCheckBox).setChecked(false);
        }
    };

    private CompoundButton.OnCheckedChangeListener relationCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            if (!checked) {
                return;
            }
            boolean mom = v.getId() == R.id.cb_baby_create_mom;
            // Relation codes 0 and 1 are mom and dad, as in PgntBabyCreateActivity.
            int code = mom ? 0 : 1;
            relationTitle = RelationShipUtils.getTitleByRsCode(code);
            relationshipId = RelationShipUtils.getRelationshipIdByCode(code);
            momCheckBox.setEnabled(!mom);
            dadCheckBox.setEnabled(mom);
            (mom ? dadCheckBox : momCheckBox).setChecked(false);
        }
    };

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        if (birthTime != -100) {
            calendar.setTimeInMillis(birthTime);
        }
        // setDate takes a 1-based month; the listener gets a 0-based one.
        datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year, month, day);
                birthTime = c.getTimeInMillis();
                birthTextView.setText(dateFormat.format(c.getTime()));
            }
        });
        datePickerDialog.show();
    }

    private void onDone() {
        String nick = nickEditText.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            CommonUI.showFastTipInfo(this, R.string.str_babyinfo_nickname_hint);
            return;
        }
        if (birthTime == -100) {
            CommonUI.showFastTipInfo(this, R.string.str_baby_create_no_birthday_tip);
            return;
        }
        if (TextUtils.isEmpty(gender)) {
            CommonUI.showFastTipInfo(this, R.string.str_baby_create_no_gender_tip);
            return;
        }
        if (pgntBaby != null && needDialog) {
            BTDialogV2.showCommonDialog(this, getString(R.string.str_prompt),
                    getString(R.string.str_baby_create_born_confirm), R.layout.bt_custom_hdialog, true,
                    getString(R.string.str_ok), getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            send();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        } else {
            send();
        }
    }

    private void send() {
        String nick = nickEditText.getText().toString().trim();
        Date birthday = new Date(birthTime);
        if (pgntBaby != null) {
            // The cached baby stays unchanged until the server confirms.
            Gson gson = GsonUtil.createGson();
            BabyData data = gson.fromJson(gson.toJson(pgntBaby), BabyData.class);
            data.setNickName(nick);
            data.setBirthday(birthday);
            data.setGender(gender);
            showBTWaittingDialog(false);
            requestId = BTEngine.singleton().getBabyMgr().requestBabyBorn(data);
        } else {
            BabyData data = new BabyData();
            data.setNickName(nick);
            data.setBirthday(birthday);
            data.setGender(gender);
            data.setRelationship(relationshipId);
            data.setRight(IBaby.RELATIVE_RIGHT_ALL);
            if (TextUtils.isEmpty(relationTitle)) {
                relationTitle = getResources().getString(R.string.str_mom);
            }
            showBTWaittingDialog(false);
            requestId = BTEngine.singleton().getBabyMgr().createBaby(data, relationTitle);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg.getData().getInt("requestId", 0) != requestId) {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    NewBabyRes res = (NewBabyRes) msg.obj;
                    long bid = 0;
                    if (res != null && res.getBID() != null) {
                        bid = res.getBID();
                    }
                    BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                    returnResult(bid);
                } else if (isMessageError(msg)) {
                    CommonUI.showError(BabyCreateActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/baby/born", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg.getData().getInt("requestId", 0) != requestId) {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    returnResult(babyId);
                } else if (isMessageError(msg)) {
                    CommonUI.showError(BabyCreateActivity.this, msg.arg1);
                }
            }
        });
    }

    private void returnResult(long bid) {
        Intent intent = new Intent();
        intent.putExtra("bid", bid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }
}
