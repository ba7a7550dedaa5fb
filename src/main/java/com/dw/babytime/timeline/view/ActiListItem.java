/*
 * Turns one timeline activity record into a display-ready list item. The main constructor reads
 * the activity's boxed fields and walks its item list once. In that pass it builds photo and video
 * FileItem entries, parses the location, first-time, growth and pregnancy-weight JSON, and works
 * out height, weight and head differences against the previous record held by GrowthMgr or
 * PregnantMgr. It also sets the description for welcome and birthday entries. It then merges the
 * server's comments and quick likes with the local ones from ActivityMgr. update() repeats this on
 * an existing item and reuses FileItems at the same position when Utils.fileItemUpdate reports no
 * change. The static helpers build owner and time strings and resolve a comment owner's name
 * through a shared per-baby cache.
 */
package com.dw.babytime.timeline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.engine.PregnantMgr;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * List row for one activity, with its files, measurement differences, description, comments and
 * quick likes. Nested classes model comment rows, like rows and photos, plus holders that pair a
 * comment or like with its activity and a year and month.
 */
public class ActiListItem extends BaseItem {
    /**
     * A quick like whose type equals this value is skipped when likeList is built, in both the
     * constructor and update(), so it never shows as a like row.
     */
    public static final int QUICKLIKE_ITEM_DELETE = 9999;
    /**
     * Starting actiType for activity rows. The item loop replaces it with the literals 1 (video),
     * 3 (growth), 8 (pregnancy weight), 4 (welcome) or 5 (birthday), and the last matching item in
     * the list decides the final value.
     */
    public static final int TYPE_ACTI_COMMON = 4096;
    /**
     * Written to all three diff types when the manager has no records for the baby, or has no
     * record before this activity. The matching difference is then 0.
     */
    public static final int TYPE_HW_NO_PRE_GROWTHDATA = 0x01;
    /**
     * The pre-height and pre-head codes mean this record has the value but the previous record
     * lacks it or has it below 1, as judged by intValue() > 0.
     */
    public static final int TYPE_HW_NO_PRE_HEIGHT = 0x2;
    public static final int TYPE_HW_NO_PRE_WEIGHT = 0x3;
    public static final int TYPE_HW_NO_PRE_HEAD = 0x4;
    /**
     * The "cur" codes mean the current record lacks the value. The previous record is not checked
     * in that case.
     */
    public static final int TYPE_HW_NO_CUR_HEIGHT = 0x5;
    public static final int TYPE_HW_NO_CUR_WEIGHT = 0x6;
    public static final int TYPE_HW_NO_CUR_HEAD = 0x7;
    /**
     * Initial value of every diff type. It is also written when a difference was actually
     * computed, so a row in that state holds a real number in the matching differ field.
     */
    public static final int TYPE_HW_INVALID = 0x00;

    /**
     * Status of pgntTotalWeightDiffer, set only by pregnancy-weight items. It becomes
     * TYPE_HW_INVALID when computed, TYPE_HW_NO_CUR_WEIGHT when the current weight is missing, and
     * TYPE_HW_NO_PRE_GROWTHDATA when the manager has no previous total or no records.
     */
    public int pgntTotalWeightDiffType = TYPE_HW_INVALID;
    /**
     * These pair with heightDiffer, weightDiffer and hwDiffer, the last computed from getHead()
     * values. A growth item sets all three; a pregnancy-weight item sets only weightDiffType.
     */
    public int heightDiffType = TYPE_HW_INVALID;
    public int weightDiffType = TYPE_HW_INVALID;
    public int hwidthDiffType = TYPE_HW_INVALID;

    public int actiType;
    /**
     * Taken from activity.getLocal(), or 0 when that is null. The constructor sets it once and
     * update() does not touch it.
     */
    public int actState;
    /**
     * Baby id of the activity. It is the key passed to GrowthMgr and PregnantMgr for the
     * difference lookups and the refresh messages.
     */
    public long bid;
    /**
     * Activity id, 0 when absent. It builds the item key and selects the local comments and likes,
     * and update() keeps the value from construction.
     */
    public long actId;
    /**
     * Always 0 after the main constructor.
     */
    public int days;
    public long ownerId;
    public Date time;
    public String ownerName;
    /**
     * Server comment count plus the size of the local comment list. For example, a server count of
     * 3 and two local comments give 5, even if a local comment is also in the server page.
     */
    public int praiseNum;
    public int itemNum;
    public List<ActCommentItem> commentList;
    public List<QuickLikeItem> likeList;
    /**
     * Stays -1000 for rows made with the type-only constructor; activity rows replace it with
     * Utils.getActViewRangeId.
     */
    public long rangeId = -1000L;
    /**
     * Each difference is current minus previous. Whenever its diff type is not TYPE_HW_INVALID,
     * the code writes 0 here.
     */
    public float heightDiffer;
    public float weightDiffer;
    public float hwDiffer;
    public float pgntTotalWeightDiffer;

    /**
     * Parsed from the growth or pregnancy-weight item JSON. Each gets the activity's actid when
     * the JSON carries none, and a parse failure keeps the previous object.
     */
    public GrowthData growthData;
    public PregnantWeight pregnantWeight;
    public Object audioData;
    public boolean localAudio;
    public long audioDataItemId;
    public int clipedShowType;
    public int audioProgress;
    /**
     * Set to 0 in the constructor and update(), and again after the item loop whenever audioData
     * is null.
     */
    public int audioNum;

    public LocationData locationData;
    /**
     * A CharSequence so it can carry smiley spans. Welcome and birthday items replace it with a
     * resource string.
     */
    public CharSequence des;
    public Date createTime;
    /**
     * Static, so every instance shares it for the life of the process. Keys are "babyId_ownerId",
     * filled by getLocalCommentOwner; this class only adds entries and never removes any.
     */
    private static HashMap<String, String> ownerNameCache = new HashMap<>();
    public String festival;
    /**
     * The constructor parses it from a first-time item. update() clears it before re-parsing, so
     * it becomes null when the new activity has no such item.
     */
    public FirstTimeData firstTimeData;

    public String yunDate;

    public boolean isDesExpand = false;

    public boolean isPgntWelcome = false;

    /**
     * 是否为不支持的动态类型
     */
    public boolean isUnSupportActivity = false;

    /**
     * Row with only a type, for list entries that are not built from an activity. Every other
     * field keeps its default, including rangeId at -1000.
     */
    public ActiListItem(int type) {
        super(type);
    }

    /**
     * Builds the row in a fixed order: flags and scalar fields, then the key, then the item loop,
     * then comments and likes. The loop needs key, bid, actId and time already set. index goes to
     * the BaseItem constructor as its argument.
     */
    public ActiListItem(Context context, BabyData babyData, Activity activity, int index) {
        super(index);
        // Computed before anything else, from the raw activity, so it reflects the activity as
        // received.
        isUnSupportActivity = isUnSupportActivity(activity);
        // Each boxed getter is null-checked because unboxing a null Integer or Long into a
        // primitive field throws a NullPointerException. Absent values become 0.
        if (activity.getLocal() != null) {
            actState = activity.getLocal();
        } else {
            actState = 0;
        }
        if (activity.getBID() != null) {
            bid = activity.getBID();
        } else {
            bid = 0;
        }

        if (activity.getActid() != null) {
            actId = activity.getActid();
        } else {
            actId = 0;
        }

        // Must come before the item loop: every FileItem created below copies this key, and
        // updateKey later changes both together.
        key = createKey(actId);
        actiType = TYPE_ACTI_COMMON;
        days = 0;
        if (activity.getOwner() != null) {
            ownerId = activity.getOwner();
        } else {
            ownerId = 0;
        }
        // Assigned before the loop because the welcome branch measures the baby's age from this
        // time.
        time = activity.getActiTime();
        this.createTime = activity.getCreateTime();
        // The description is trimmed and passed through SmileyParser so emoji codes become spans.
        // A null or empty description gives an empty string, never null.
        if (!TextUtils.isEmpty(activity.getDes())) {
            des = SmileyParser.getInstance().addSmileySpans(context, activity.getDes().trim(), false);
        } else {
            des = "";
        }
        ownerName = activity.getOwnerName();

        if (activity.getCommentNum() != null) {
            praiseNum = activity.getCommentNum();
        } else {
            praiseNum = 0;
        }

        if (activity.getItemNum() != null) {
            itemNum = activity.getItemNum();
        } else {
            itemNum = 0;
        }

        // Stays 0 when babyData is null. A value above 0 therefore guarantees babyData is
        // non-null, which the welcome branch relies on when it reads the birthday.
        long curBabyId = 0;
        if (babyData != null) {
            curBabyId = babyData.getBID();
        }
        // Visibility of the activity combined with the current baby id, worked out by
        // Utils.getActViewRangeId.
        rangeId = Utils.getActViewRangeId(activity.getVisible(), curBabyId);
        audioNum = 0;
        audioData = null;

        // The list is only created when null. Photo and video entries are appended in the order
        // they appear in the activity.
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }

        List<ActivityItem> itemList = activity.getItemList();
        // One Gson instance serves every JSON item in the loop.
        Gson gson = GsonUtil.createGson();
        if (itemList != null) {
            // Fallback ids for files without a server item id: the first gets -100, the next -101,
            // and so on. They are distinct within one activity.
            long id = -100;
            for (int i = 0; i < itemList.size(); i++) {
                ActivityItem item = itemList.get(i);
                if (item != null) {
                    int type;
                    // A missing item type becomes 0 and is then compared against the IActivity
                    // constants like any other value.
                    if (item.getType() != null) {
                        type = item.getType();
                    } else {
                        type = 0;
                    }
                    // Only the JSON is parsed; a malformed string is logged and leaves
                    // locationData as it was.
                    if (type == IActivity.ITEM_TYPE_LOCATION) {
                        String locationStr = item.getData();
                        if (locationStr != null) {
                            try {
                                locationData = gson.fromJson(locationStr, LocationData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (type == IActivity.ITEM_TYPE_PHOTO) {
                        if (!TextUtils.isEmpty(item.getData())) {
                            // i is the position in the whole activity item list, not among files
                            // only. So a photo after a location item gets index 1 even if it is
                            // the first file.
                            FileItem fItem = new FileItem(this.itemType, i, key);
                            // ActivityMgr.isLocal decides whether the item refers to a file on the
                            // device or one already uploaded.
                            fItem.local = ActivityMgr.isLocal(item);
                            fItem.isVideo = false;
                            // Data containing "http" is kept as a plain URL with gsonData left
                            // null. Anything else is treated as JSON describing the file.
                            if (item.getData().contains("http")) {
                                fItem.url = item.getData();
                            } else {
                                fItem.gsonData = item.getData();
                            }
                            if (item.getItemid() != null) {
                                fItem.id = item.getItemid();
                            } else {
                                fItem.id = id--;
                            }
                            // fitType 2 marks an image that FileDataUtils judges to be long, so
                            // the view can lay it out differently.
                            if (FileDataUtils.isLongImage(fItem.gsonData, fItem.local)) {
                                fItem.fitType = 2;
                            }
                            fileItemList.add(fItem);
                        }
                    } else if (type == IActivity.ITEM_TYPE_VIDEO) {
                        if (!TextUtils.isEmpty(item.getData())) {
                            FileItem fItem = new FileItem(this.itemType, i, key);
                            fItem.local = ActivityMgr.isLocal(item);
                            fItem.isVideo = true;
                            if (TextUtils.isEmpty(item.getData()) == false &&
                                    item.getData().contains("http")) {
                                fItem.url = item.getData();
                            } else {
                                fItem.gsonData = item.getData();
                            }
                            if (item.getItemid() != null) {
                                fItem.id = item.getItemid();
                            } else {
                                fItem.id = id--;
                            }
                            // A video makes the whole row a video row. A later growth, weight,
                            // welcome or birthday item in the same list would still replace this
                            // value.
                            this.actiType = 1;
                            // Local videos read duration and start position from LocalFileData,
                            // each defaulting to 0 when absent. Uploaded videos read only the
                            // duration from FileData, so startPos keeps its FileItem default.
                            if (fItem.local) {
                                LocalFileData localData = FileDataUtils.createLocalFileData(fItem.gsonData);
                                if (FileDataUtils.isLongImage(localData)) {
                                    fItem.fitType = 2;
                                }
                                if (localData != null) {
                                    fItem.duration = localData.getDuration() != null ?
                                            localData.getDuration().intValue() : 0;
                                    fItem.startPos = localData.getVideoStartPos() != null ?
                                            localData.getVideoStartPos().intValue() : 0;
                                }
                            } else {
                                FileData fileData = FileDataUtils.createFileData(fItem.gsonData);
                                if (FileDataUtils.isLongImage(fileData)) {
                                    fItem.fitType = 2;
                                }
                                if (fileData != null && fileData.getDuration() != null) {
                                    fItem.duration = fileData.getDuration();
                                }
                            }
                            fileItemList.add(fItem);
                        }
                    } else if (type == IActivity.ITEM_TYPE_FIRSTTIME) {
                        String timeStr = item.getData();
                        if (timeStr != null) {
                            try {
                                firstTimeData = gson.fromJson(timeStr, FirstTimeData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (type == IActivity.ITEM_TYPE_GROWTH) {
                        String dataStr = item.getData();
                        if (dataStr != null) {
                            try {
                                growthData = gson.fromJson(dataStr, GrowthData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Backfilling actid ties the parsed record to this activity when the
                            // server JSON omitted it.
                            if (growthData != null && growthData.getActid() == null) {
                                growthData.setActid(activity.getActid());
                            }
                        }
                        // The differences come from the manager's list for this baby, not from the
                        // parsed JSON. getCurGrowthData and getPreGrowthData locate this
                        // activity's record and the one before it.
                        GrowthMgr gMgr = BTEngine.singleton().getGrowthMgr();
                        List<GrowthData> gList = gMgr.getGrowthList(bid, true);
                        if (gList != null && gList.size() > 0) {
                            GrowthData curData = gMgr.getCurGrowthData(bid, actId);
                            GrowthData preData = gMgr.getPreGrowthData(bid, actId);
                            if (preData != null) {
                                // Presence means non-null with intValue() > 0. For example,
                                // current height 80 and previous 75 give heightDiffer 5 and
                                // TYPE_HW_INVALID. A previous height of 0 gives
                                // TYPE_HW_NO_PRE_HEIGHT and 0.
                                if (curData.getHeight() != null && curData.getHeight().intValue() > 0) {
                                    if (preData.getHeight() != null && preData.getHeight().intValue() > 0) {
                                        heightDiffer = curData.getHeight().floatValue() - preData.getHeight().floatValue();
                                        heightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        heightDiffType = TYPE_HW_NO_PRE_HEIGHT;
                                        heightDiffer = 0f;
                                    }
                                } else {
                                    heightDiffType = TYPE_HW_NO_CUR_HEIGHT;
                                    heightDiffer = 0f;
                                }

                                // Weight follows the same rule as height. Current 12.5 and
                                // previous 11 give weightDiffer 1.5, because floatValue keeps the
                                // fraction while the presence test uses intValue.
                                if (curData.getWeight() != null && curData.getWeight().intValue() > 0) {
                                    if (preData.getWeight() != null && preData.getWeight().intValue() > 0) {
                                        weightDiffer = curData.getWeight().floatValue() - preData.getWeight().floatValue();
                                        weightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
                                        weightDiffer = 0f;
                                    }
                                } else {
                                    weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                    weightDiffer = 0f;
                                }

                                // Head uses the same rule and stores its result in hwDiffer and
                                // hwidthDiffType.
                                if (curData.getHead() != null && curData.getHead().intValue() > 0) {
                                    if (preData.getHead() != null && preData.getHead().intValue() > 0) {
                                        hwDiffer = curData.getHead().floatValue() - preData.getHead().floatValue();
                                        hwidthDiffType = TYPE_HW_INVALID;
                                    } else {
                                        hwidthDiffType = TYPE_HW_NO_PRE_HEAD;
                                        hwDiffer = 0f;
                                    }
                                } else {
                                    hwidthDiffType = TYPE_HW_NO_CUR_HEAD;
                                    hwDiffer = 0f;
                                }
                            } else {
                                // No earlier record: all three differences are zeroed and marked
                                // TYPE_HW_NO_PRE_GROWTHDATA.
                                heightDiffer = 0f;
                                weightDiffer = 0f;
                                hwDiffer = 0f;
                                heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                                weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                                hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            }

                        } else {
                            // The manager's list for this baby is empty, so no difference can be
                            // computed. A refresh may be requested below so a later rebuild can
                            // find data.
                            heightDiffer = 0f;
                            weightDiffer = 0f;
                            hwDiffer = 0f;
                            heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            // The flag is cleared before the message is sent. A refresh for this
                            // baby is therefore posted only once while needSendMsg stays false,
                            // however many rows are built.
                            if (gMgr.needSendMsg(bid)) {
                                gMgr.updateSendMsgMap(bid, false);
                                Message msg = Message.obtain();
                                msg.obj = bid;
                                msg.what = GrowthMgr.REFREDH;
                                // The baby id travels in msg.obj under the "refresh_growth_list"
                                // name on the engine's message looper.
                                BTEngine.singleton().getMessageLooper().sendMessage("refresh_growth_list", msg);
                            }
                        }
                        actiType = 3;
                    } else if (type == IActivity.ITEM_TYPE_PREWEIGHT) {
                        String dataStr = item.getData();
                        if (dataStr != null) {
                            try {
                                pregnantWeight = gson.fromJson(dataStr, PregnantWeight.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (pregnantWeight != null && pregnantWeight.getActid() == null) {
                                pregnantWeight.setActid(activity.getActid());
                            }
                        }
                        // Same scheme as growth, for pregnancy weight. weightDiffer compares with
                        // the previous weight record, and pgntTotalWeightDiffer compares with the
                        // integer from getPrePgntWeight(bid).
                        PregnantMgr pgntMgr = BTEngine.singleton().getPregnantMgr();
                        List<PregnantWeight> gList = pgntMgr.getPgntWeightList(bid, true);
                        if (gList != null && gList.size() > 0) {
                            PregnantWeight curData = pgntMgr.getCurPgntWeight(bid, actId);
                            PregnantWeight preData = pgntMgr.getPrePgntWeight(bid, actId);
                            // A single int for the whole baby, independent of actId. A value of 0
                            // or less means there is no baseline.
                            int preTotalWeight = pgntMgr.getPrePgntWeight(bid);
                            if (preData != null) {
                                // Current 60 and previous 58 give weightDiffer 2. A previous
                                // weight below 1 gives TYPE_HW_NO_PRE_WEIGHT and 0.
                                if (curData.getWeight() != null && curData.getWeight().intValue() > 0) {
                                    if (preData.getWeight() != null && preData.getWeight().intValue() > 0) {
                                        weightDiffer = curData.getWeight().floatValue() - preData.getWeight().floatValue();
                                        weightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
                                        weightDiffer = 0f;
                                    }
                                } else {
                                    weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                    weightDiffer = 0f;
                                }
                            } else {
                                weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                                weightDiffer = 0f;
                            }

                            // Current weight 62 against a baseline of 55 gives
                            // pgntTotalWeightDiffer 7 with TYPE_HW_INVALID. A missing or sub-1
                            // current weight gives TYPE_HW_NO_CUR_WEIGHT and 0.
                            if (preTotalWeight > 0) {
                                if (curData != null) {
                                    if (curData.getWeight() != null && curData.getWeight().intValue() > 0) {
                                        pgntTotalWeightDiffer = curData.getWeight().floatValue() - preTotalWeight;
                                        pgntTotalWeightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        pgntTotalWeightDiffer = 0f;
                                        pgntTotalWeightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                    }
                                } else {
                                    pgntTotalWeightDiffer = 0f;
                                    pgntTotalWeightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                }
                            } else {
                                pgntTotalWeightDiffer = 0f;
                                pgntTotalWeightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            }

                        } else {
                            weightDiffer = 0f;
                            weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            pgntTotalWeightDiffer = 0f;
                            pgntTotalWeightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;

                            // Same one-shot refresh request as for growth, posted as
                            // "refresh_preg_weight" with the baby id.
                            if (pgntMgr.needSendMsg(bid)) {
                                pgntMgr.updateSendMsgMap(bid, false);
                                Message msg = Message.obtain();
                                msg.obj = bid;
                                msg.what = PregnantMgr.REFRESH_PREGNANT_WEIGHT;
                                BTEngine.singleton().getMessageLooper().sendMessage("refresh_preg_weight", msg);
                            }
                        }
                        actiType = 8;
                    } else if (type == IActivity.ITEM_TYPE_WELCOME) {
                        // The text is chosen in this order: a pregnancy profile first, then a baby
                        // whose right value is 2, and otherwise the baby's age at the activity
                        // time. The age comes from BTDateUtils.calendarInterval, with years at
                        // index 0 and months at index 1.
                        if (Utils.isPregnancy(babyData)) {
                            des = context.getString(R.string.str_timeline_welcome_info1);
                        } else if (curBabyId > 0) {
                            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(curBabyId);
                            if (Utils.getBabyRight(baby) == 2) {
                                des = context.getString(R.string.str_timeline_welcome_info);
                            } else {
                                if (time != null) {
                                    ArrayList<Integer> intervalList = BTDateUtils.calendarInterval(time, babyData.getBirthday());
                                    if (intervalList != null) {
                                        int years = intervalList.get(0);
                                        int months = intervalList.get(1);
                                        intervalList.get(2);
                                        // Under one month gives info5, and 1 to 8 months gives
                                        // info3. Any full year, or more than 8 months, gives
                                        // info7. For example, 0 years 5 months gives info3, and 1
                                        // year 2 months gives info7.
                                        if (years == 0 && months == 0) {
                                            des = context.getString(R.string.str_timeline_welcome_info5);
                                        } else if (years == 0 && months > 0 && months <= 8) {
                                            des = context.getString(R.string.str_timeline_welcome_info3);
                                        } else if (years > 0) {
                                            des = context.getString(R.string.str_timeline_welcome_info7);
                                        } else if (months > 8) {
                                            des = context.getString(R.string.str_timeline_welcome_info7);
                                        }
                                    }
                                }
                            }
                        }
                        actiType = 4;
                    } else if (type == IActivity.ITEM_TYPE_BIRTHDAY) {
                        // The birthday is formatted with the date pattern from
                        // CommonUI.getDataFormat and inserted into the birth message. Without
                        // babyData, des keeps the activity text while actiType still becomes 5.
                        if (babyData != null) {
                            SimpleDateFormat dateformat = new SimpleDateFormat(CommonUI.getDataFormat(context));
                            String cameTime = null;
                            if (babyData != null) {
                                cameTime = dateformat.format(babyData.getBirthday());
                            }
                            des = context.getString(R.string.str_timeline_birth_info, cameTime);
                        }
                        actiType = 5;
                    }


                }
            }
        }


        if (audioData == null) {
            audioNum = 0;
        }

        // The comment list is rebuilt from the server page plus the local comments held by
        // ActivityMgr for this activity.
        commentList = new ArrayList<>();
        List<Comment> localList = BTEngine.singleton().getActivityMgr().getLocalCommentList(actId);
        if (localList != null && !localList.isEmpty()) {
            // The local count is added before merging, so a local comment that also appears on the
            // server page is counted twice in praiseNum.
            praiseNum += localList.size();
        }
        // getCommentList returns a new list or null. mergeComments can therefore append to it
        // without touching the activity's own list.
        List<Comment> pageList = getCommentList(activity.getCommentList());
        List<Comment> list = mergeComments(pageList, localList);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Local comments bypass getCommentList's filter, so entries without an owner name
                // are dropped here as well.
                if (list.get(i) != null && TextUtils.isEmpty(list.get(i).getOwnerName())) {
                    continue;
                }
                if (list.get(i) != null) {
                    // Each comment row uses item type 0 and isAfterMore false.
                    ActCommentItem item = new ActCommentItem(list.get(i), 0, false, context);
                    commentList.add(item);
                }
            }
        }

        likeList = new ArrayList<>();
        List<QuickLike> connLikeList = BTEngine.singleton().getActivityMgr().getLocalQuickLikeList(actId);
        // Server likes come first, followed by local likes whose ids are not already present.
        List<QuickLike> likes = mergeQuickLikes(activity.getLikeList(), connLikeList);
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                if (likes.get(i) != null && TextUtils.isEmpty(likes.get(i).getOwnerName())) {
                    continue;
                }
                // Deletion markers come after the owner-name check. A marker without a name is
                // skipped either way.
                if (likes.get(i) != null && likes.get(i).getType() != null
                        && likes.get(i).getType() == QUICKLIKE_ITEM_DELETE) {
                    continue;
                }
                if (likes.get(i) != null) {
                    QuickLikeItem item = new QuickLikeItem(likes.get(i));
                    likeList.add(item);
                }
            }
        }
    }

    /**
     * After the BaseItem key changes, each FileItem receives keyExt itself so its key stays in
     * step with this row. Null entries are skipped.
     */
    @Override
    public void updateKey(String keyExt) {
        super.updateKey(keyExt);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) continue;
                item.key = keyExt;
            }
        }
    }

    /**
     * Merges by appending local comments whose id is not already present. Either list is returned
     * as is when the other is null, and this overload modifies pageList in place. For example,
     * page ids [5,7] and local ids [7,9] give [5,7,9]. A second local comment with id 9 is then
     * skipped, because the check sees the growing list.
     */
    private List<Comment> mergeComments(List<Comment> pageList, List<Comment> connList) {
        if (pageList == null && connList == null) {
            return null;
        } else if (pageList == null) {
            return connList;
        } else if (connList == null) {
            return pageList;
        }

        for (int i = 0; i < connList.size(); i++) {
            if (connList.get(i) == null) continue;
            if (!containsComment(pageList, connList.get(i))) {
                pageList.add(connList.get(i));
            }
        }
        return pageList;
    }

    /**
     * Works like mergeComments, but it copies pageList first, so the activity's like list is never
     * modified. Local likes with a null id are always appended, since containsQuickLike treats
     * them as new.
     */
    private List<QuickLike> mergeQuickLikes(List<QuickLike> pageList, List<QuickLike> connList) {
        if (pageList == null && connList == null) {
            return null;
        } else if (pageList == null) {
            return connList;
        } else if (connList == null) {
            return pageList;
        }

        pageList = new ArrayList<>(pageList);
        for (int i = 0; i < connList.size(); i++) {
            if (connList.get(i) == null) continue;
            if (!containsQuickLike(pageList, connList.get(i))) {
                pageList.add(connList.get(i));
            }
        }
        return pageList;
    }

    /**
     * Checks whether the list already holds a comment with the same id. A null comment or null id
     * returns false, so id-less comments are never treated as duplicates. Since id is a primitive
     * long, the == below unboxes and compares values, not references.
     */
    private boolean containsComment(List<Comment> arr, Comment checkedEl) {
        if (checkedEl == null || checkedEl.getId() == null) {
            return false;
        }
        long id = checkedEl.getId();
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                Comment data = arr.get(i);
                if (data != null && data.getId() != null) {
                    if (data.getId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same id test as containsComment, applied to quick likes.
     */
    private boolean containsQuickLike(List<QuickLike> arr, QuickLike checkedEl) {
        if (checkedEl == null || checkedEl.getId() == null) {
            return false;
        }
        long id = checkedEl.getId();
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                QuickLike data = arr.get(i);
                if (data != null && data.getId() != null) {
                    if (data.getId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Refreshes an existing row from a newer copy of the activity. bid, actId, actState, itemNum
     * and key keep the values from construction. Comments and likes are rebuilt first, then the
     * item list, then rangeId.
     */
    public void update(Activity activity, BabyData babyData, Context context) {
        isUnSupportActivity = isUnSupportActivity(activity);

        time = activity.getActiTime();
        this.createTime = activity.getCreateTime();
        // Welcome and birthday rows keep their generated text here. Their items in the loop below
        // generate it again from resources.
        if (!(actiType == 4 || actiType == 5)) {
            if (!TextUtils.isEmpty(activity.getDes())) {
                des = SmileyParser.getInstance().addSmileySpans(context, activity.getDes().trim(), false);
            } else {
                des = "";
            }
        }
        ownerName = activity.getOwnerName();

        if (activity.getCommentNum() != null) {
            praiseNum = activity.getCommentNum();
        } else {
            praiseNum = 0;
        }

        // The existing lists are cleared and refilled, so any holder of the same list object sees
        // the new contents.
        if (commentList != null) {
            commentList.clear();
        } else {
            commentList = new ArrayList<>();
        }
        // This uses getLocalComments and, further down, getLocalQuickLikes, which are different
        // ActivityMgr methods from those the constructor calls.
        List<Comment> localCommentList = BTEngine.singleton().getActivityMgr().getLocalComments(actId);
        List<Comment> pageList = getCommentList(activity.getCommentList());
        List<Comment> src = mergeComments(pageList, localCommentList);
        // Counted after merging, but with the same effect as in the constructor: every local
        // comment adds one, duplicates included.
        if (localCommentList != null && !localCommentList.isEmpty()) {
            praiseNum += localCommentList.size();
        }
        if (src != null) {
            for (int i = 0; i < src.size(); i++) {
                if (src.get(i) != null && TextUtils.isEmpty(src.get(i).getOwnerName())) {
                    continue;
                }
                if (src.get(i) != null) {
                    ActCommentItem item = new ActCommentItem(src.get(i), 0, false, context);
                    commentList.add(item);
                }
            }
        }

        if (likeList != null) {
            likeList.clear();
        } else {
            likeList = new ArrayList<>();
        }
        List<QuickLike> connLikeList = BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
        List<QuickLike> likes = mergeQuickLikes(activity.getLikeList(), connLikeList);
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                if (likes.get(i) != null && TextUtils.isEmpty(likes.get(i).getOwnerName())) {
                    continue;
                }
                if (likes.get(i) != null && likes.get(i).getType() != null
                        && likes.get(i).getType() == QUICKLIKE_ITEM_DELETE) {
                    continue;
                }
                if (likes.get(i) != null) {
                    QuickLikeItem item = new QuickLikeItem(likes.get(i));
                    likeList.add(item);
                }
            }
        }

        // Only audio and firstTimeData are reset. locationData, growthData and pregnantWeight keep
        // their earlier values when the new activity lacks those items.
        audioNum = 0;
        audioData = null;
        firstTimeData = null;
        // The file list is built separately and swapped in at the end, so fileItemList is replaced
        // in a single assignment.
        List<FileItem> newFileItemList = new ArrayList<>();

        List<ActivityItem> itemList = activity.getItemList();
        Gson gson = GsonUtil.createGson();
        if (itemList != null) {
            long id = -100;
            for (int i = 0; i < itemList.size(); i++) {
                ActivityItem item = itemList.get(i);
                if (item != null) {
                    int type;
                    if (item.getType() != null) {
                        type = item.getType();
                    } else {
                        type = 0;
                    }
                    if (type == IActivity.ITEM_TYPE_PHOTO) {
                        FileItem newItem;
                        // The old entry at position i of fileItemList is the candidate for reuse.
                        // i counts all items in the activity, so this matches only while files
                        // keep the same positions.
                        if (fileItemList != null && i < fileItemList.size()) {
                            newItem = fileItemList.get(i);
                        } else {
                            newItem = null;
                        }
                        // When Utils.fileItemUpdate returns true, a fresh FileItem is built
                        // exactly as in the constructor. Otherwise the old object, with any state
                        // it holds, is kept in the new list.
                        if (Utils.fileItemUpdate(item.getData(), newItem)) {
                            FileItem fItem = new FileItem(this.itemType, i, key);
                            fItem.isVideo = false;
                            fItem.local = ActivityMgr.isLocal(item);
                            if (TextUtils.isEmpty(item.getData()) == false &&
                                    item.getData().contains("http")) {
                                fItem.url = item.getData();
                            } else {
                                fItem.gsonData = item.getData();
                            }
                            if (item.getItemid() != null) {
                                fItem.id = item.getItemid();
                            } else {
                                fItem.id = id--;
                            }
                            if (FileDataUtils.isLongImage(fItem.gsonData, fItem.local)) {
                                fItem.fitType = 2;
                            }
                            newFileItemList.add(fItem);
                        } else {
                            newFileItemList.add(newItem);
                        }
                    } else if (type == IActivity.ITEM_TYPE_VIDEO) {
                        FileItem newItem;
                        if (fileItemList != null && i < fileItemList.size()) {
                            newItem = fileItemList.get(i);
                        } else {
                            newItem = null;
                        }

                        if (Utils.fileItemUpdate(item.getData(), newItem)) {
                            FileItem fItem = new FileItem(this.itemType, i, key);
                            fItem.isVideo = true;
                            fItem.local = ActivityMgr.isLocal(item);
                            if (TextUtils.isEmpty(item.getData()) == false &&
                                    item.getData().contains("http")) {
                                fItem.url = item.getData();
                            } else {
                                fItem.gsonData = item.getData();
                            }
                            if (item.getItemid() != null) {
                                fItem.id = item.getItemid();
                            } else {
                                fItem.id = id--;
                            }
                            if (fItem.local) {
                                LocalFileData localData = FileDataUtils.createLocalFileData(fItem.gsonData);
                                if (FileDataUtils.isLongImage(localData)) {
                                    fItem.fitType = 2;
                                }
                                if (localData != null) {
                                    fItem.duration = localData.getDuration() != null ?
                                            localData.getDuration().intValue() : 0;
                                    fItem.startPos = localData.getVideoStartPos() != null ?
                                            localData.getVideoStartPos().intValue() : 0;
                                }
                            } else {
                                FileData fileData = FileDataUtils.createFileData(fItem.gsonData);
                                if (FileDataUtils.isLongImage(fileData)) {
                                    fItem.fitType = 2;
                                }
                                if (fileData != null && fileData.getDuration() != null) {
                                    fItem.duration = fileData.getDuration();
                                }
                            }
                            newFileItemList.add(fItem);
                        } else {
                            newFileItemList.add(newItem);
                        }
                        // Set whether the video entry was rebuilt or reused.
                        actiType = 1;
                    } else if (type == IActivity.ITEM_TYPE_GROWTH) {
                        String dataStr = item.getData();
                        if (dataStr != null) {
                            try {
                                growthData = gson.fromJson(dataStr, GrowthData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (growthData != null && growthData.getActid() == null) {
                                growthData.setActid(activity.getActid());
                            }
                        }
                        GrowthMgr gMgr = BTEngine.singleton().getGrowthMgr();
                        List<GrowthData> gList = gMgr.getGrowthList(bid, true);
                        if (gList != null && gList.size() > 0) {
                            GrowthData curData = gMgr.getCurGrowthData(bid, actId);
                            GrowthData preData = gMgr.getPreGrowthData(bid, actId);
                            if (preData != null) {
                                if (curData.getHeight() != null && curData.getHeight().intValue() > 0) {
                                    if (preData.getHeight() != null && preData.getHeight().intValue() > 0) {
                                        heightDiffer = curData.getHeight().floatValue() - preData.getHeight().floatValue();
                                        heightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        heightDiffType = TYPE_HW_NO_PRE_HEIGHT;
                                        heightDiffer = 0f;
                                    }
                                } else {
                                    heightDiffType = TYPE_HW_NO_CUR_HEIGHT;
                                    heightDiffer = 0f;
                                }

                                if (curData.getWeight() != null && curData.getWeight().intValue() > 0) {
                                    if (preData.getWeight() != null && preData.getWeight().intValue() > 0) {
                                        weightDiffer = curData.getWeight().floatValue() - preData.getWeight().floatValue();
                                        weightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
                                        weightDiffer = 0f;
                                    }
                                } else {
                                    weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                    weightDiffer = 0f;
                                }

                                if (curData.getHead() != null && curData.getHead().intValue() > 0) {
                                    if (preData.getHead() != null && preData.getHead().intValue() > 0) {
                                        hwDiffer = curData.getHead().floatValue() - preData.getHead().floatValue();
                                        hwidthDiffType = TYPE_HW_INVALID;
                                    } else {
                                        hwidthDiffType = TYPE_HW_NO_PRE_HEAD;
                                        hwDiffer = 0f;
                                    }
                                } else {
                                    hwidthDiffType = TYPE_HW_NO_CUR_HEAD;
                                    hwDiffer = 0f;
                                }
                            } else {
                                heightDiffer = 0f;
                                weightDiffer = 0f;
                                hwDiffer = 0f;
                                heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                                weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                                hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            }

                        } else {
                            heightDiffer = 0f;
                            weightDiffer = 0f;
                            hwDiffer = 0f;
                            heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            if (gMgr.needSendMsg(bid)) {
                                gMgr.updateSendMsgMap(bid, false);
                                Message msg = Message.obtain();
                                msg.obj = bid;
                                msg.what = GrowthMgr.REFREDH;
                                BTEngine.singleton().getMessageLooper().sendMessage("refresh_growth_list", msg);
                            }
                        }
                        actiType = 3;
                    } else if (type == IActivity.ITEM_TYPE_PREWEIGHT) {
                        String dataStr = item.getData();
                        if (dataStr != null) {
                            try {
                                pregnantWeight = gson.fromJson(dataStr, PregnantWeight.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (pregnantWeight != null && pregnantWeight.getActid() == null) {
                                pregnantWeight.setActid(activity.getActid());
                            }
                        }
                        PregnantMgr pgntMgr = BTEngine.singleton().getPregnantMgr();
                        List<PregnantWeight> gList = pgntMgr.getPgntWeightList(bid, true);
                        if (gList != null && gList.size() > 0) {
                            PregnantWeight curData = pgntMgr.getCurPgntWeight(bid, actId);
                            PregnantWeight preData = pgntMgr.getPrePgntWeight(bid, actId);
                            int preTotalWeight = pgntMgr.getPrePgntWeight(bid);
                            if (preData != null) {
                                if (curData.getWeight() != null && curData.getWeight().intValue() > 0) {
                                    if (preData.getWeight() != null && preData.getWeight().intValue() > 0) {
                                        weightDiffer = curData.getWeight().floatValue() - preData.getWeight().floatValue();
                                        weightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
                                        weightDiffer = 0f;
                                    }
                                } else {
                                    weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                    weightDiffer = 0f;
                                }
                            } else {
                                weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                                weightDiffer = 0f;
                            }

                            if (preTotalWeight > 0) {
                                if (curData != null) {
                                    if (curData.getWeight() != null && curData.getWeight().intValue() > 0) {
                                        pgntTotalWeightDiffer = curData.getWeight().floatValue() - preTotalWeight;
                                        pgntTotalWeightDiffType = TYPE_HW_INVALID;
                                    } else {
                                        pgntTotalWeightDiffer = 0f;
                                        pgntTotalWeightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                    }
                                } else {
                                    pgntTotalWeightDiffer = 0f;
                                    pgntTotalWeightDiffType = TYPE_HW_NO_CUR_WEIGHT;
                                }
                            } else {
                                pgntTotalWeightDiffer = 0f;
                                pgntTotalWeightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            }

                        } else {
                            weightDiffer = 0f;
                            weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            pgntTotalWeightDiffer = 0f;
                            pgntTotalWeightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
                            if (pgntMgr.needSendMsg(bid)) {
                                pgntMgr.updateSendMsgMap(bid, false);
                                Message msg = Message.obtain();
                                msg.obj = bid;
                                msg.what = PregnantMgr.REFRESH_PREGNANT_WEIGHT;
                                BTEngine.singleton().getMessageLooper().sendMessage("refresh_preg_weight", msg);
                            }
                        }
                        actiType = 8;
                    } else if (type == IActivity.ITEM_TYPE_WELCOME) {
                        // Unlike the constructor, which uses curBabyId, this looks up the baby by
                        // bid, the activity's own baby id.
                        if (Utils.isPregnancy(babyData)) {
                            des = context.getString(R.string.str_timeline_welcome_info1);
                        } else if (bid > 0) {
                            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
                            if (Utils.getBabyRight(baby) == 2) {
                                des = context.getString(R.string.str_timeline_welcome_info);
                            } else {
                                if (time != null) {
                                    ArrayList<Integer> intervalList = BTDateUtils.calendarInterval(time, babyData.getBirthday());
                                    if (intervalList != null) {
                                        int years = intervalList.get(0);
                                        int months = intervalList.get(1);
                                        intervalList.get(2);
                                        if (years == 0 && months == 0) {
                                            des = context.getString(R.string.str_timeline_welcome_info5);
                                        } else if (years == 0 && months > 0 && months <= 8) {
                                            des = context.getString(R.string.str_timeline_welcome_info3);
                                        } else if (years > 0) {
                                            des = context.getString(R.string.str_timeline_welcome_info7);
                                        } else if (months > 8) {
                                            des = context.getString(R.string.str_timeline_welcome_info7);
                                        }
                                    }
                                }
                            }
                        }
                        actiType = 4;
                    } else if (type == IActivity.ITEM_TYPE_BIRTHDAY) {
                        if (babyData != null) {
                            SimpleDateFormat dateformat = new SimpleDateFormat(CommonUI.getDataFormat(context));
                            String cameTime = null;
                            if (babyData != null) {
                                cameTime = dateformat.format(babyData.getBirthday());
                            }
                            des = context.getString(R.string.str_timeline_birth_info, cameTime);
                        }
                        actiType = 5;
                    } else if (type == IActivity.ITEM_TYPE_LOCATION) {
                        String locationStr = item.getData();
                        if (locationStr != null) {
                            try {
                                locationData = gson.fromJson(locationStr, LocationData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (type == IActivity.ITEM_TYPE_FIRSTTIME) {
                        String dataStr = item.getData();
                        if (dataStr != null) {
                            try {
                                firstTimeData = gson.fromJson(dataStr, FirstTimeData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                }
            }
        }

        // Entries for items that are no longer in the activity are dropped with the old list.
        fileItemList = newFileItemList;


        if (audioData == null) {
            audioNum = 0;
        }

        long curBabyId = 0;
        if (babyData != null) {
            curBabyId = babyData.getBID();
        }
        // Recomputed last, from the new visibility and the current baby.
        rangeId = Utils.getActViewRangeId(activity.getVisible(), curBabyId);
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a new list without nulls and
     * without comments whose owner name is empty, which can be empty if every comment was dropped.
     */
    public static List<Comment> getCommentList(List<Comment> cmntList) {
        List<Comment> resultList = null;
        if (cmntList != null && !cmntList.isEmpty()) {
            resultList = new ArrayList<>();
            for (int i = 0; i < cmntList.size(); i++) {
                Comment cmnt = cmntList.get(i);
                if (cmnt == null || TextUtils.isEmpty(cmnt.getOwnerName())) {
                    continue;
                }
                resultList.add(cmnt);
            }
        }
        return resultList;
    }

    /**
     * Fills the owner_audio string with the name, the submit label and the time. An empty time
     * leaves both trailing slots blank, and an empty name becomes the unknown-author text.
     */
    public static String getCommentOwner(Context context, String curName, String time) {
        String name = curName;
        if (TextUtils.isEmpty(name)) {
            name = Common.getUnknownAuthor(context);
        }
        if (TextUtils.isEmpty(time)) {
            return context.getResources().getString(
                    R.string.owner_audio, name, "", "");
        }
        return context.getResources().getString(
                R.string.owner_audio, name, context.getResources().getString(
                        R.string.str_comment_submit), time);

    }

    /**
     * Time-span text from BTDateUtils.getTimeSpan2, or "" when time is null. With no owner, only
     * that text is returned, which may be empty.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getActOwnerString(Context context, String owner, Date time) {
        String curTime = "";
        if (time != null) {
            curTime = BTDateUtils.getTimeSpan2(context, time);
        }
        if (!TextUtils.isEmpty(owner)) {
            return context.getString(R.string.owner_time, owner, curTime);
        } else {
            return curTime;
        }
    }

    /**
     * Title of the relative linked to the baby, or "" when BabyMgr has no such relative.
     */
    private static String getRelativeTitle(long babyId, long relativeId) {
        Relative r = BTEngine.singleton().getBabyMgr().getRelative(babyId, relativeId);
        return r != null ? r.getTitle() : "";
    }

    /**
     * First like by the given owner, or null if none. The != against a primitive long unboxes, so
     * the ids are compared by value.
     */
    private static String getQuickLikeOwnerName(List<QuickLike> likeList, long owner) {
        if (likeList == null) {
            return null;
        }
        for (QuickLike e : likeList) {
            if (e == null || e.getOwner() == null
                    || e.getOwner() != owner) {
                continue;
            }
            return e.getOwnerName();
        }
        return null;
    }

    /**
     * Same search as getQuickLikeOwnerName, over the activity's comments.
     */
    private static String getCommentOwnerName(List<Comment> commentList, long owner) {
        if (commentList == null) {
            return null;
        }
        for (Comment e : commentList) {
            if (e == null || e.getOwner() == null
                    || e.getOwner() != owner) {
                continue;
            }
            return e.getOwnerName();
        }
        return null;
    }

    /**
     * Resolves a display name by trying in turn: the cache, the relative title, then the
     * activity's likes, then its comments, then the current user's screen name. Any owner without
     * a match in the earlier steps is therefore shown under the current user's name.
     */
    public static String getLocalCommentOwner(long owner, long babyId, Activity activity) {
        // For example, baby 12 and owner 34 give the key "12_34".
        String key = String.format("%s_%s", babyId, owner);
        String result = ownerNameCache.get(key);
        // An empty cached value counts as a miss, so the lookup chain runs again.
        if (TextUtils.isEmpty(result)) {
            result = getRelativeTitle(babyId, owner);
        }
        if (activity != null) {
            if (TextUtils.isEmpty(result)) {
                result = getQuickLikeOwnerName(activity.getLikeList(), owner);
            }
            if (TextUtils.isEmpty(result)) {
                result = getCommentOwnerName(activity.getCommentList(), owner);
            }
        }
        if (TextUtils.isEmpty(result)) {
            UserData myUserData = BTEngine.singleton().getUserMgr().getMyUserData();
            if (myUserData != null) {
                result = myUserData.getScreenName();
            }
        }
        // A non-null result is cached, including "" when the relative title was empty and every
        // later step found nothing.
        if (result != null) {
            ownerNameCache.put(key, result);
        }
        return result;
    }

    /**
     * Comment row: ids, owner, reply target and display text, with smiley spans and a length cap.
     */
    public static class ActCommentItem extends BaseItem {
        public long cid;
        public long actid;
        public long owner;
        public int commentType;
        public CharSequence text;
        public String oriText;
        public boolean isToolong;
        public Date createTime;
        public String ownerName;
        public String replyto;
        public String replytoName;
        public boolean first = false;
        public boolean isAfterMore;

        /**
         * isAfterMore is stored as passed. The key comes from the comment id, or from 0 when the
         * id is absent.
         */
        public ActCommentItem(Comment comment, int itemType, boolean isAfterMore, Context context) {
            super(itemType);
            this.isAfterMore = isAfterMore;
            if (comment != null) {
                if (comment.getId() != null) {
                    cid = comment.getId();
                }
                if (comment.getActid() != null) {
                    actid = comment.getActid();
                }
                if (comment.getOwner() != null) {
                    owner = comment.getOwner();
                }
                createTime = comment.getCreateTime();
                ownerName = comment.getOwnerName();

                key = createKey(cid);
                if (comment.getType() != null) {
                    commentType = comment.getType();
                }

                // type 1 comments carry no text
                if (commentType != 1) {
                    oriText = comment.getText();
                    // Text longer than 140 characters is cut to its first 137 plus "...", which is
                    // 140 in all. A 200-character comment displays 140 characters, while oriText
                    // keeps all 200.
                    isToolong = oriText.length() > 140;
                    String displayText = oriText;
                    if (isToolong) {
                        displayText = oriText.substring(0, 137) + "...";
                    }
                    text = SmileyParser.getInstance().addSmileySpans(context, displayText, false);
                }
                replyto = comment.getReplyto();
                replytoName = comment.getReplytoName();
                // A reply name is passed through Utils.getReplyNameString with the replyto value.
                // Without one, the field becomes "" rather than null.
                if (TextUtils.isEmpty(replytoName)) {
                    replytoName = "";
                } else {
                    replytoName = Utils.getReplyNameString(context, replytoName, replyto);
                }
            }
        }

        /**
         * Refreshes ids, owner, name, type and reply fields only. text, oriText, isToolong,
         * createTime and key keep their values from construction.
         */
        public void update(Comment comment, Context context) {
            if (comment != null) {
                if (comment.getId() != null) {
                    cid = comment.getId();
                }
                if (comment.getActid() != null) {
                    actid = comment.getActid();
                }
                if (comment.getOwner() != null) {
                    owner = comment.getOwner();
                }
                ownerName = comment.getOwnerName();

                if (comment.getType() != null) {
                    commentType = comment.getType();
                }
                replyto = comment.getReplyto();
                replytoName = comment.getReplytoName();
                if (TextUtils.isEmpty(replytoName)) {
                    replytoName = "";
                } else {
                    replytoName = Utils.getReplyNameString(context, replytoName, replyto);
                }
            }
        }

    }

    /**
     * Like row built from a QuickLike, with item type 0.
     */
    public static class QuickLikeItem extends BaseItem {
        public long kid;
        public long actid;
        public int likeType;
        public long owner;
        public String ownerName;

        public QuickLikeItem(QuickLike quickLike) {
            super(0);
            if (quickLike != null) {
                if (quickLike.getId() != null) {
                    kid = quickLike.getId();
                }
                // Built from kid, which stays 0 when the like has no id, so all id-less likes get
                // the same key.
                key = createKey(kid);
                if (quickLike.getActid() != null) {
                    actid = quickLike.getActid();
                }
                if (quickLike.getOwner() != null) {
                    owner = quickLike.getOwner();
                }
                ownerName = quickLike.getOwnerName();

                if (quickLike.getType() != null) {
                    likeType = quickLike.getType();
                }
            }
        }
    }

    /**
     * Photo or video descriptor with mutable display and loading state. fitType starts at 1,
     * loadState at 0, and fileData and loadTag start null.
     */
    public static class ItemPhoto extends Common.Item {
        public String gsonData;
        public String url;
        public String cachedFile;

        public boolean local;
        public String existedFile;
        public String existedFileType;
        public int fileSize;
        public int fitType = 1;
        public boolean isSquare = false;
        public int requestTag;
        public int displayWidth;
        public int displayHeight;
        public Object fileData = null;
        public int loadState = 0;
        public Object loadTag = null;
        public ItemPhoto(int _itemType) {
            super(_itemType);
        }

        public int index;
        public boolean isVideo;
        public int startPos;
        public int endPos;
        public ItemPhoto addOnItem;
    }

    /**
     * Holds a comment together with its activity and a year and month, through plain getters and
     * setters.
     */
    public static class CommentEx {
        private Activity activity;
        private Comment comment;
        private int year;
        private int month;

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public Comment getComment() {
            return comment;
        }

        public void setComment(Comment comment) {
            this.comment = comment;
        }


        public CommentEx(Activity activity, Comment comment, int year, int month) {
            this.activity = activity;
            this.comment = comment;
            this.year = year;
            this.month = month;
        }
    }

    /**
     * Holds a quick like together with its activity and a year and month, in the same way as
     * CommentEx.
     */
    public static class QuickLikeEx {
        private Activity activity;
        private QuickLike quickLike;
        private int year;
        private int month;

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public QuickLike getQuickLike() {
            return quickLike;
        }

        public void setQuickLike(QuickLike quickLike) {
            this.quickLike = quickLike;
        }

        public QuickLikeEx(Activity activity, QuickLike quickLike, int year, int month) {
            this.activity = activity;
            this.quickLike = quickLike;
            this.year = year;
            this.month = month;
        }
    }

    /**
     * 是否为不支持的动态类型
     */
    @Nullable
    public static boolean isUnSupportActivity(@NonNull Activity activity) {
        // A null activity gives false. Otherwise each known item type is looked up once with
        // Utils.getActiItem.
        if (activity != null) {
            boolean existDes = !TextUtils.isEmpty(activity.getDes());
            List<ActivityItem> items = activity.getItemList();
            boolean existPhoto = Utils.getActiItem(items, IActivity.ITEM_TYPE_PHOTO) != null;
            boolean existVideo = Utils.getActiItem(items, IActivity.ITEM_TYPE_VIDEO) != null;
            boolean existVoice = Utils.getActiItem(items, IActivity.ITEM_TYPE_AUDIO) != null;
            boolean existGrowth = Utils.getActiItem(items, IActivity.ITEM_TYPE_GROWTH) != null;
            boolean existPreWeight = Utils.getActiItem(items, IActivity.ITEM_TYPE_PREWEIGHT) != null;
            boolean existCameon = Utils.getActiItem(items, IActivity.ITEM_TYPE_WELCOME) != null;
            boolean existBirthday = Utils.getActiItem(items, IActivity.ITEM_TYPE_BIRTHDAY) != null;
            boolean existFirstTime = Utils.getActiItem(items, IActivity.ITEM_TYPE_FIRSTTIME) != null;
            boolean existLocation = Utils.getActiItem(items, IActivity.ITEM_TYPE_LOCATION) != null;
            boolean existMedicine = Utils.getActiItem(items, IActivity.ITEM_TYPE_BBSTORY) != null;

            // The result is true only when there is no description, the item list is non-empty,
            // and it has none of the listed types. For example, a list holding only an unlisted
            // type gives true, while an empty list or a lone location item gives false.
            boolean isPregnantWelcome = !existDes && !existPhoto && !existVideo && !existVoice && !existGrowth && !existCameon && !existBirthday && !existPreWeight;
            //检验数据是否为空，为空数据，不返回true
            return isPregnantWelcome && items != null && !items.isEmpty() && !existPhoto &&
                    !existVideo && !existVoice && !existGrowth && !existCameon && !existBirthday &&
                    !existFirstTime && !existLocation && !existMedicine && !existPreWeight;
        }
        return false;
    }

}
