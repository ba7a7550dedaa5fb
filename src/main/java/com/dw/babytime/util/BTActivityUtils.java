/*
 * Decides whether the current user may favourite or delete an Activity record. Both checks use the
 * baby right from Utils.getBabyRight on the baby found through BTEngine's baby manager. Deletion
 * also accepts ownership by the user manager's UID, but refuses local records.
 */
package com.dw.babytime.util;

import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.activity.Activity;

public class BTActivityUtils {

    /**
     * 判断是否允许收藏活动
     * @return
     */
    public static boolean isAllowActivityFavor(Activity act) {
        if (act == null) {
            return false;
        }

        BTEngine engine = BTEngine.singleton();
        // Favouriting needs a non-null BID whose baby yields a right of 1; owning the activity
        // alone is not enough here.
        if (act.getBID() != null && Utils.getBabyRight(engine.getBabyMgr().getBaby(act.getBID())) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 判断活动是否可以删除
     * @return
     */
    public static boolean isAllowActivityDel(Activity act) {
        if (act == null) {
            return false;
        }

        BTEngine engine = BTEngine.singleton();
        boolean isOwner = false;
        if (act.getBID() != null) {
            int babyRight = Utils.getBabyRight(engine.getBabyMgr().getBaby(act.getBID()));
            boolean ownedByCurrentUser = isOwnedByCurrentUser(act);
            // Either ownership or a right of 1 qualifies, but the activity must also not be local;
            // a null BID denies deletion outright.
            if (ownedByCurrentUser || babyRight == 1) {
                isOwner = true;
            }
            if (isOwner && !isLocalActivity(act)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOwnedByCurrentUser(Activity act) {
        BTEngine engine = BTEngine.singleton();
        long uid = engine.getUserMgr().getUID();
        // The boxed owner id is unboxed and compared with the current UID; a null owner never
        // counts as owned.
        if (act != null && act.getOwner() != null && act.getOwner().longValue() == uid) {
            return true;
        }
        return false;
    }

    private static boolean isLocalActivity(Activity act) {
        if (act == null) {
            return true;
        }
        // Net effect: true only when getLocal() is non-null and greater than 0, so null or 0
        // counts as not local. A null activity counts as local, which makes it undeletable.
        if ((act.getLocal() == null || act.getLocal().intValue() > 0)
                && (act.getLocal() != null)) {
            return true;
        }
        return false;
    }
}
