/*
 * Turns a scheduled alarm broadcast into a birth-reminder notification for a baby that is still in
 * the baby list. onReceive reads the baby name, id, prompt time, request code and alarm type from
 * the extras, and hasBaby drops the alarm when the id is unknown. For type 1 it picks a message by
 * the number of days ahead and hands it to the notify manager.
 */
package com.dw.babytime.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.baby.BabyData;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;
        intent.getType();
        String babyName = intent.getStringExtra("alarm_baby_name");
        intent.getStringExtra("title");
        // Missing extras default to -1, which both hasBaby and the type check reject.
        long babyID = intent.getLongExtra("alarm_baby_id", -1L);
        float promptTime = intent.getFloatExtra("alarm_prompt_time", -1);
        int requestCode = intent.getIntExtra("alarm_requestcode", -1);
        int alarmType = intent.getIntExtra("alarm_type", -1);

        if (!hasBaby(babyID)) return;

        // type 1: birth reminder
        if (alarmType == 1) {
            String info = "";
            try {
                // promptTime is compared exactly as a float; values other than 0, 1 and 3 keep
                // info at its initial value, and the 0-day string takes the name twice.
                if(promptTime == 0){
                    info = context.getResources().getString(R.string.str_babyinfo_birth_alarm_0day, babyName, babyName);
                }else if(promptTime == 1) {
                    info = context.getResources().getString(R.string.str_babyinfo_birth_alarm_1day, babyName);
                }else if(promptTime == 3) {
                    info = context.getResources().getString(R.string.str_babyinfo_birth_alarm_3day, babyName);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // The last flag is true for 0 and 1 days ahead and false for 3.
            BTEngine.singleton().getNotifyMgr().showBirthPrompt(context, requestCode, info, (promptTime < 3 ? true : false));
        }
    }

    private boolean hasBaby(long bid) {
        // Rejects the -1 default and any other non-positive id before scanning the list.
        if (bid <= 0) return false;

        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        if (babyList != null) {
            BabyData baby;
            for (int i = 0; i < babyList.size(); i++) {
                baby = babyList.get(i);
                if (baby != null && baby.getBID() == bid) {
                    return true;
                }
            }
        }
        return false;
    }
}
