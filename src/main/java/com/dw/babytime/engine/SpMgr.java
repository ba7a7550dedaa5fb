/*
 * Holds one instance of each of the seven Sp wrappers, all built from the same context in
 * initContext, and hands them out through getters. Until initContext runs, every getter returns
 * null, and a second initContext call replaces all seven with new instances. The other managers
 * here reach them through BTEngine.singleton().getSpMgr().
 */
package com.dw.babytime.engine;

import android.content.Context;

import com.dw.babytime.sp.ActivitySp;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.sp.LauncherSp;
import com.dw.babytime.sp.LocationSp;
import com.dw.babytime.sp.MsgSp;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.sp.UserSp;
import com.dw.btime.engine.BaseMgr;

public class SpMgr extends BaseMgr {
    private LauncherSp launcherSp;
    private SettingSp settingSp;
    private UserSp userSp;
    private CommonSp commonSp;
    private LocationSp locationSp;
    private ActivitySp activitySp;
    private MsgSp msgSp;

    protected SpMgr() {
        super("SpMgr");
    }

    @Override
    public void initContext(Context context) {
        super.initContext(context);
        launcherSp = new LauncherSp(context);
        settingSp = new SettingSp(context);
        userSp = new UserSp(context);
        commonSp = new CommonSp(context);
        locationSp = new LocationSp(context);
        activitySp = new ActivitySp(context);
        msgSp = new MsgSp(context);
    }

    public MsgSp getMsgSp() {
        return msgSp;
    }

    public ActivitySp getActivitySp() {
        return activitySp;
    }

    public LocationSp getLocationSp() {
        return locationSp;
    }

    public LauncherSp getLauncherSp() {
        return launcherSp;
    }

    public SettingSp getSettingSp() {
        return settingSp;
    }

    public UserSp getUserSp() {
        return userSp;
    }

    public CommonSp getCommonSp() {
        return commonSp;
    }
}
