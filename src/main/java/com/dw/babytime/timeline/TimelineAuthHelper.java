/*
 * Decides whether to offer the parent-authorization prompt for a baby and, if so, which relative
 * to offer it for. The checks run from the cheapest to the most costly: the stored cancel count, a
 * once-a-day limit on showing, the current user's right on the baby, and finally a scan of the
 * relatives. The scan picks one candidate mother and one candidate father, then passes the first
 * one whose right is set and not 1 to the callback, together with the cancel count.
 */
package com.dw.babytime.timeline;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.Relative;

import java.util.Date;
import java.util.List;

public class TimelineAuthHelper {
    /**
     * Callback taking two values, used to hand back the chosen relative and the cancel count.
     */
    public interface TimelineCallback2<T, K> {
        void run(T param, K param2);
    }
    private TimelineAuthHelper() {
    }

    public static void checkShowParentAuthorizeDialog(long babyId, BabyData baby, final TimelineCallback2<Relative, Integer> callback) {
        int authCancelCount = BTEngine.singleton().getSpMgr().getCommonSp().getParentAuthCancelCount(babyId);
        // After three or more cancellations the prompt is never offered again for this baby.
        if (authCancelCount >= 3) {
            return;
        }
        if (authCancelCount < 0) {
            authCancelCount = 0;
        }
        long lastShowTime = BTEngine.singleton().getSpMgr().getCommonSp().getParentAuthLastShowTime(babyId);
        // Both times go through DateUtils.getCustomTimeInMillis, and a gap of at most 86400000 ms
        // (one day) suppresses the prompt.
        if (lastShowTime > 0) {
            lastShowTime = DateUtils.getCustomTimeInMillis(new Date(lastShowTime), 0, 0, 0, 0);
            long curTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 1, 0);
            if (curTime - lastShowTime <= 86400000L) {
                return;
            }
        }
        if (baby == null) {
            return;
        }
        // Only a user whose right on the baby is 1 is offered the prompt.
        if (Utils.getBabyRight(baby) != 1) {
            return;
        }

        List<Relative> relatives = BTEngine.singleton().getBabyMgr().getRelativeList(babyId);
        if (relatives == null || relatives.isEmpty()) {
            return;
        }
        Relative relativeMother = null;
        Relative relativeFather = null;
        for (int i = 0; i < relatives.size(); i++) {
            Relative relative = relatives.get(i);
            // Relatives without a user id, or with id 0, are never candidates.
            if (relative == null || relative.getUID() == null || relative.getUID() == 0) {
                continue;
            }
            int right;
            int relationship;
            if (relative.getRight() == null) {
                right = 0;
            } else {
                right = relative.getRight();
            }
            if (relative.getRelationship() == null) {
                relationship = 0;
            } else {
                relationship = relative.getRelationship();
            }
            if (Utils.getRelaCode(relationship) == 0) {
                // Once the candidate has right 1 it stays; otherwise a relative with right 1 takes
                // over, or else one with strictly more visits does. For example, a mother with 5
                // visits stays ahead of one with 3, while a later one with right 1 replaces both.
                if (relativeMother == null || relativeMother.getRight() == null || relativeMother.getRight() != 1) {
                    if (right == 1 || relativeMother == null) {
                        relativeMother = relative;
                    } else {
                        int selectedVisit;
                        if (relativeMother.getVisitNum() == null) {
                            selectedVisit = 0;
                        } else {
                            selectedVisit = relativeMother.getVisitNum();
                        }
                        if (relative.getVisitNum() != null && relative.getVisitNum() > selectedVisit) {
                            relativeMother = relative;
                        }
                    }
                }
            }
            if (Utils.getRelaCode(relationship) == 1) {
                if (relativeFather == null || relativeFather.getRight() == null || relativeFather.getRight() != 1) {
                    if (right == 1 || relativeFather == null) {
                        relativeFather = relative;
                    } else {
                        int selectedVisit;
                        if (relativeFather.getVisitNum() == null) {
                            selectedVisit = 0;
                        } else {
                            selectedVisit = relativeFather.getVisitNum();
                        }
                        if (relative.getVisitNum() != null && relative.getVisitNum() > selectedVisit) {
                            relativeFather = relative;
                        }
                    }
                }
            }
        }
        Relative relative = null;
        // The mother is checked first; if her right is 1 or unset, the father is checked under the
        // same rule.
        if (relativeMother != null && relativeMother.getRight() != null && relativeMother.getRight() != 1) {
            relative = relativeMother;
        } else if (relativeFather != null && relativeFather.getRight() != null && relativeFather.getRight() != 1) {
            relative = relativeFather;
        }
        if (relative == null) {
            return;
        }
        if (callback != null) {
            // The count passed on is the stored value with negatives raised to 0.
            callback.run(relative, authCancelCount);
        }
    }
}
