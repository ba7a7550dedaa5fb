/*
 * Part of the API server stand-in: growth records (/growth) and pregnancy weights (/pregnant/weight). Each
 * record also stands on the baby's timeline as an entry whose item holds it (item type 3 or 8). Lists sync
 * by update time: records changed after the client's mark, oldest change first, deleted ones with status 1.
 * The suggested weight range by week is worked out from the pre-pregnancy weight and height (type 1 record):
 * the BMI class gives the total gain (IOM 2009: under 18.5 12.5-18 kg, to 25 11.5-16, to 30 7-11.5, else
 * 5-9), 0.5-2 kg of it by week 13 and the rest evenly to week 40.
 */
package com.dw.stubserver;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataListRes;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightListRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRangeListRes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final class GrowthApi {
    private static final int STATUS_DELETED = 1;
    private static final int TYPE_PRE_PREGNANCY = 1;
    /** Update times only move forward, so a sync mark never skips a change made in the same millisecond. */
    private static final AtomicLong clock = new AtomicLong();

    private GrowthApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        server.get("/growth/get/v1", request -> {
            long bid = request.longParam("bid", 0);
            ActiApi.requireMember(store, request.uid(), bid);
            long since = request.longParam("startUpdateTime", 0);
            List<GrowthData> list = new ArrayList<GrowthData>();
            for (GrowthData g : store.growths.values()) {
                if (g.getBid() == bid && g.getUpdateTime().getTime() > since) {
                    list.add(g);
                }
            }
            list.sort((a, b) -> a.getUpdateTime().compareTo(b.getUpdateTime()));
            int count = (int) request.longParam("count", list.size());
            return Dto.make(GrowthDataListRes.class, "list", new ArrayList<GrowthData>(list.subList(0, Math.min(count, list.size()))));
        });

        server.post("/growth/add", request -> {
            GrowthData g = request.body(GrowthData.class);
            if (g == null || g.getBid() == null) {
                throw new ApiException(Rc.PARAM_ERROR, "no growth data");
            }
            ActiApi.requireMember(store, request.uid(), g.getBid());
            Dto.set(g, "id", store.nextId());
            Dto.set(g, "ownerid", request.uid());
            Dto.set(g, "status", 0);
            Dto.set(g, "recordTime", g.getRecordTime() != null ? g.getRecordTime() : new Date());
            Activity act = ActiApi.newActivity(store, request.uid(), g.getBid(), g.getRecordTime(), new ArrayList<ActivityItem>());
            g.setActid(act.getActid());
            changed(server, store, g, act);
            return Dto.make(GrowthDataRes.class, "growthData", g, "activity", act);
        });

        server.post("/growth/update", request -> {
            GrowthData in = request.body(GrowthData.class);
            GrowthData g = growth(store, request, in == null ? null : in.getId());
            synchronized (g) {
                Dto.set(g, "height", in.getHeight());
                Dto.set(g, "weight", in.getWeight());
                Dto.set(g, "head", in.getHead());
                if (in.getRecordTime() != null) {
                    Dto.set(g, "recordTime", in.getRecordTime());
                }
            }
            Activity act = g.getActid() == null ? null : store.activities.get(g.getActid());
            changed(server, store, g, act);
            return Dto.make(GrowthDataRes.class, "growthData", g, "activity", act);
        });

        server.post("/growth/delete", request -> {
            GrowthData g = growth(store, request, request.longParam("id", 0));
            Dto.set(g, "status", STATUS_DELETED);
            if (g.getActid() != null) {
                store.activities.remove(g.getActid());
                ActiApi.countActivities(store, g.getBid());
            }
            changed(server, store, g, null);
            return Dto.make(GrowthDataRes.class, "growthData", g);
        });

        // A pre-pregnancy record (type 1) is one per baby: a second one replaces the first.
        server.post("/pregnant/weight/add", request -> {
            PregnantWeight w = request.body(PregnantWeight.class);
            if (w == null || w.getBid() == null || w.getWeight() == null) {
                throw new ApiException(Rc.PARAM_ERROR, "no weight");
            }
            ActiApi.requireMember(store, request.uid(), w.getBid());
            PregnantWeight pre = prePregnancy(store, w.getBid());
            Dto.set(w, "wid", pre != null && isPre(w) ? pre.getWid() : store.nextId());
            Dto.set(w, "uid", request.uid());
            Dto.set(w, "status", 0);
            Dto.set(w, "createTime", new Date());
            Dto.set(w, "recordTime", w.getRecordTime() != null ? w.getRecordTime() : start(store, w));
            Activity act = null;
            if (!isPre(w)) {
                act = ActiApi.newActivity(store, request.uid(), w.getBid(), w.getRecordTime(), new ArrayList<ActivityItem>());
                Dto.set(w, "actid", act.getActid());
            }
            changed(server, store, w, act);
            return Dto.make(PregnantWeightRes.class, "weight", w, "activity", act);
        });

        server.post("/pregnant/weight/update", request -> {
            PregnantWeight in = request.body(PregnantWeight.class);
            PregnantWeight w = weight(store, request, in == null ? null : in.getWid());
            synchronized (w) {
                if (in.getWeight() != null) {
                    Dto.set(w, "weight", in.getWeight());
                }
                if (in.getHeight() != null) {
                    Dto.set(w, "height", in.getHeight());
                }
                if (in.getRecordTime() != null) {
                    Dto.set(w, "recordTime", in.getRecordTime());
                }
            }
            Activity act = w.getActid() == null ? null : store.activities.get(w.getActid());
            changed(server, store, w, act);
            return Dto.make(PregnantWeightRes.class, "weight", w, "activity", act);
        });

        server.post("/pregnant/weight/status/update", request -> {
            PregnantWeight w = weight(store, request, request.longParam("wid", 0));
            int status = (int) request.longParam("status", 0);
            Dto.set(w, "status", status);
            Activity act = w.getActid() == null ? null : store.activities.get(w.getActid());
            if (status == STATUS_DELETED && act != null) {
                store.activities.remove(act.getActid());
                ActiApi.countActivities(store, w.getBid());
                act = null;
            }
            changed(server, store, w, act);
            return Dto.make(PregnantWeightRes.class, "weight", w, "activity", act);
        });

        server.get("/pregnant/weight/list/get", request -> {
            long bid = request.longParam("bid", 0);
            ActiApi.requireMember(store, request.uid(), bid);
            long since = request.longParam("updateTime", 0);
            List<PregnantWeight> list = new ArrayList<PregnantWeight>();
            for (PregnantWeight w : store.weights.values()) {
                if (w.getBid() == bid && w.getUpdateTime() > since) {
                    list.add(w);
                }
            }
            list.sort((a, b) -> a.getUpdateTime().compareTo(b.getUpdateTime()));
            int count = (int) request.longParam("count", list.size());
            return Dto.make(PregnantWeightListRes.class, "weights",
                    new ArrayList<PregnantWeight>(list.subList(0, Math.min(count, list.size()))));
        });

        server.get("/pregnant/weight/suggest/range/list/get", request -> {
            long bid = request.longParam("bid", 0);
            ActiApi.requireMember(store, request.uid(), bid);
            PregnantWeight pre = prePregnancy(store, bid);
            List<PregnantWeightSuggestRange> ranges = new ArrayList<PregnantWeightSuggestRange>();
            if (pre != null && pre.getHeight() != null && pre.getHeight() > 0) {
                int[] gain = totalGain(bmi(pre));
                for (int week = 0; week <= 40; week++) {
                    ranges.add(Dto.make(PregnantWeightSuggestRange.class, "week", week,
                            "lowWeight", pre.getWeight() + gainBy(week, 500, gain[0]),
                            "highWeight", pre.getWeight() + gainBy(week, 2000, gain[1])));
                }
            }
            return Dto.make(PregnantWeightSuggestRangeListRes.class, "ranges", ranges);
        });
    }

    /** Stamps the record's change, puts it on its timeline entry and keeps the baby's growth time. */
    private static void changed(StubServer server, Store store, GrowthData g, Activity act) {
        Date now = new Date(tick());
        Dto.set(g, "updateTime", now);
        store.growths.put(g.getId(), g);
        BabyData baby = store.babies.get(g.getBid());
        if (baby != null) {
            Dto.set(baby, "growthTime", now);
        }
        if (act != null) {
            putItem(server, act, IActivity.ITEM_TYPE_GROWTH, server.gson.toJson(g), g.getRecordTime());
        }
    }

    private static void changed(StubServer server, Store store, PregnantWeight w, Activity act) {
        Dto.set(w, "updateTime", tick());
        if (isPre(w) && w.getHeight() != null && w.getHeight() > 0) {
            double bmi = bmi(w);
            int[] gain = totalGain(bmi);
            Dto.set(w, "bmi", Math.round(bmi * 10) / 10.0);
            Dto.set(w, "bmiRange", bmi < 18.5 ? "<18.5" : bmi < 25 ? "18.5-24.9" : bmi < 30 ? "25-29.9" : ">=30");
            Dto.set(w, "suggestion", String.format("Gain %.1f-%.1f kg in all by week 40.", gain[0] / 1000.0, gain[1] / 1000.0));
        }
        store.weights.put(w.getWid(), w);
        if (act != null) {
            putItem(server, act, IActivity.ITEM_TYPE_PREWEIGHT, server.gson.toJson(w), w.getRecordTime());
        }
    }

    private static void putItem(StubServer server, Activity act, int type, String data, Date time) {
        synchronized (act) {
            if (act.getItemList().isEmpty()) {
                ActivityItem item = Dto.make(ActivityItem.class, "itemid", server.store().nextId(),
                        "actid", act.getActid(), "type", type);
                act.getItemList().add(item);
                act.setItemNum(1);
            }
            act.getItemList().get(0).setData(data);
            if (time != null) {
                act.setActiTime(time);
            }
            act.setUpdateTime(new Date());
        }
    }

    private static GrowthData growth(Store store, ApiRequest request, Long id) throws ApiException {
        GrowthData g = id == null ? null : store.growths.get(id);
        if (g == null || Integer.valueOf(STATUS_DELETED).equals(g.getStatus())) {
            throw new ApiException(Rc.PARAM_ERROR, "no growth record " + id);
        }
        ActiApi.requireMember(store, request.uid(), g.getBid());
        return g;
    }

    private static PregnantWeight weight(Store store, ApiRequest request, Long wid) throws ApiException {
        PregnantWeight w = wid == null ? null : store.weights.get(wid);
        if (w == null || Integer.valueOf(STATUS_DELETED).equals(w.getStatus())) {
            throw new ApiException(Rc.PARAM_ERROR, "no weight record " + wid);
        }
        ActiApi.requireMember(store, request.uid(), w.getBid());
        return w;
    }

    /** When a weight sent without a date stands: the weight before the pregnancy at its start (due date - 280 days). */
    private static Date start(Store store, PregnantWeight w) {
        BabyData baby = store.babies.get(w.getBid());
        if (isPre(w) && baby != null && baby.getEdcTime() != null) {
            return new Date(baby.getEdcTime().getTime() - 280L * 24 * 3600 * 1000);
        }
        return new Date();
    }

    private static boolean isPre(PregnantWeight w) {
        return w.getType() != null && w.getType() == TYPE_PRE_PREGNANCY;
    }

    private static PregnantWeight prePregnancy(Store store, long bid) {
        for (PregnantWeight w : store.weights.values()) {
            if (w.getBid() == bid && isPre(w) && !Integer.valueOf(STATUS_DELETED).equals(w.getStatus())) {
                return w;
            }
        }
        return null;
    }

    /** Weight in grams, height in millimetres (as the app sends them), to kg/m². */
    private static double bmi(PregnantWeight w) {
        double m = w.getHeight() / 1000.0;
        return w.getWeight() / 1000.0 / (m * m);
    }

    /** The total gain to week 40 in grams, low and high, for the BMI class. */
    private static int[] totalGain(double bmi) {
        if (bmi < 18.5) {
            return new int[]{12500, 18000};
        } else if (bmi < 25) {
            return new int[]{11500, 16000};
        } else if (bmi < 30) {
            return new int[]{7000, 11500};
        }
        return new int[]{5000, 9000};
    }

    /** Gain by the week: firstTrimester grams spread over weeks 0-13, the rest of total over weeks 13-40. */
    private static int gainBy(int week, int firstTrimester, int total) {
        if (week <= 13) {
            return firstTrimester * week / 13;
        }
        return firstTrimester + (total - firstTrimester) * (week - 13) / 27;
    }

    private static long tick() {
        return clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }
}
