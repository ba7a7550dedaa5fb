/*
 * Manages one pregnancy module's data for each baby id (bid): prenatal care records, pregnancy
 * weight records, suggested weight ranges and birth-package requests. It also decodes the JSON
 * entries of cell items into typed lists. Care records and weights live in lazily created
 * in-memory caches keyed by bid and backed by DAO tables; reads fall back to the DAO on a cache
 * miss, and local edits update the table and the cache together. Server calls go through
 * mRPCClient with a CloudCommand listener whose onResponse writes results to the DAOs and whose
 * afterResponse updates the caches and fills the result bundle. init must run before any method
 * that needs the context or the uploader. deleteAll drops the four pregnancy tables, every cache
 * and the preferences.
 */
package com.dw.babytime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.babytime.engine.dao.ActivityDao;
import com.dw.babytime.engine.dao.PgntWeightRecordDao;
import com.dw.babytime.engine.dao.PrenatalCareDao;
import com.dw.babytime.engine.dao.PrenatalCareIndexDao;
import com.dw.babytime.engine.dao.PrenatalCareItemDao;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.ad.IAd;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.ICell;
import com.dw.btime.dto.commons.cell.MCellItem;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.PostItem;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.dto.library.LibArticle;
import com.dw.btime.dto.library.LibAudio;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListBean;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.dto.pregnant.ChildbirthPackagePostListRes;
import com.dw.btime.dto.pregnant.ChildbirthPackageRes;
import com.dw.btime.dto.pregnant.FetusInfo;
import com.dw.btime.dto.pregnant.IPregnant;
import com.dw.btime.dto.pregnant.PregnantCareInfoListRes;
import com.dw.btime.dto.pregnant.PregnantRemindItem;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightListRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRangeListRes;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareIndexListRes;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareItemListRes;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.engine.BTInitExecutor;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PregnantMgr extends BaseMgr {
    /**
     * Page size for birth package list requests; it is sent as the count parameter by both list
     * methods.
     */
    public static final int PGNT_BIRTH_PACKAGE_REQUEST_COUNT = 100;
    /**
     * Page size for weight list paging, and also the row limit for DAO reads in getPgntWeightList.
     * A server page with at least this many records triggers a request for the next page.
     */
    public static final int PGNT_WEIGHT_DATA_REQUEST_COUNT = 100;
    public static final int MAX_PREG_POST_COUNT = 20;

    /**
     * Message what value for a refresh message that carries a single bid in obj instead of a list
     * of babies.
     */
    public static final int REFRESH_PREGNANT_WEIGHT = 101;

    /**
     * Suffix of the preferences file name; initSharedPreferences builds the file name as the bid,
     * an underscore, then this value.
     */
    public static final String PREGNANT_SP = "pregnant_sp";
    /**
     * Preference key under which the whole suggested-range response is stored as JSON.
     */
    public static final String PREGNANT_WEIGHT_RANGE = "weight_range";

    /**
     * Opened lazily by initSharedPreferences. It stays null until a weight range response has been
     * saved in this run.
     */
    private SharedPreferences sharedPreferences;

    private Context context;
    /**
     * Weight records for each bid. getPgntWeightList sorts these lists in place, so records added
     * later sit at the end until the next read sorts them again.
     */
    private LongSparseArray<List<PregnantWeight>> weightLists;
    /**
     * In-flight flag for each bid, used by requestWeightListGet. It is true while a list request
     * for that bid is outstanding.
     */
    private LongSparseArray<Boolean> syncFlags;
    /**
     * Flag for each bid, read by needSendMsg; a bid with no entry counts as true.
     */
    private LongSparseArray<Boolean> sendMsgFlags;
    /**
     * Result of the last BMI check that getPgntWeightList made for each bid; hasBMI reads it.
     */
    private LongSparseArray<Boolean> bmiFlags;
    /**
     * Created in init. Care data deletions are passed to it, and startUpload starts it.
     */
    private PregnantUploader uploader;

    /**
     * Keyed by createKey(bid, cellId) and read by getFetusInfo.
     */
    private HashMap<String, FetusInfo> fetusInfos;
    /**
     * Suggested ranges for each bid, filled from a range response or from the saved preferences.
     */
    private LongSparseArray<List<PregnantWeightSuggestRange>> weightRanges;
    /**
     * Cell item lists keyed by createKey(bid, cellId); getMCellList and setCurrentAudios read it.
     */
    private HashMap<String, List<MCellItem>> mCellLists;
    /**
     * Care data for each bid. addNewCareData and editCareData keep each list in exam-date order.
     */
    private LongSparseArray<List<PrenatalCareData>> careDataLists;
    /**
     * Forum URLs keyed by createKey(bid, cellId).
     */
    private HashMap<String, String> forumUrls;
    /**
     * Audio list chosen by setCurrentAudios; the next call to that method clears it in place.
     */
    private List<LibAudio> currentAudios;
    /**
     * Within this class it is only ever reset to 0, by deleteAll.
     */
    private long refreshPgntInfoTime;

    public long getRefreshPgntInfoTime() {
        return refreshPgntInfoTime;
    }


    protected PregnantMgr() {
        // The label given to the superclass comes first; the receiver registration follows.
        super("RPC-PregnantMgr");
        // Field initializers run before this constructor body, so messageListener is already set
        // when it is registered for refresh_preg_weight messages.
        BTEngine.singleton().getMessageLooper().registerReceiver("refresh_preg_weight", messageListener);
    }

    @Override
    public void init(Context context) {
        // The context is stored before the uploader is built from it, because the uploader and the
        // network checks below both need it.
        super.init(context);
        this.context = context;
        uploader = new PregnantUploader(this.context);
        // Loading weights from the DAO is handed to BTInitExecutor. Until it finishes,
        // getPgntWeightList still reads a bid's records straight from the DAO when the cache has
        // none.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadPregnantWeights();
            }
        });
    }

    @Override
    public void uninit() {
        super.uninit();
        // Unregisters once and nulls the field, so a second uninit does nothing. Refresh messages
        // are not handled after this.
        if (messageListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }

    private void initSharedPreferences(long bid) {
        // Only the first call opens a file, named with the bid passed at that time. Later calls
        // keep that file whatever bid they are given.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(String.valueOf(bid) + "_" + PREGNANT_SP, Context.MODE_PRIVATE);
        }
    }

    private void clearSharedPreferences() {
        if (sharedPreferences != null) {
            // apply clears the in-memory view at once and writes the change to disk in the
            // background.
            sharedPreferences.edit().clear().apply();
        }
    }

    public void deleteAll() {
        // The stored care data, care items, care indexes and weight records are dropped first.
        // Each cache is then set to null, so the lazy getters rebuild it from the now empty
        // tables.
        PrenatalCareDao.Instance().deleteAll();
        PrenatalCareItemDao.Instance().deleteAll();
        PrenatalCareIndexDao.Instance().deleteAll();
        PgntWeightRecordDao.Instance().deleteAll();
        if (weightLists != null) {
            weightLists.clear();
            weightLists = null;
        }
        if (syncFlags != null) {
            syncFlags.clear();
            syncFlags = null;
        }
        if (sendMsgFlags != null) {
            sendMsgFlags.clear();
            sendMsgFlags = null;
        }
        if (bmiFlags != null) {
            bmiFlags.clear();
            bmiFlags = null;
        }
        // Reset with the caches, so getRefreshPgntInfoTime reports 0 after a full delete.
        refreshPgntInfoTime = 0;
        if (fetusInfos != null) {
            fetusInfos.clear();
            fetusInfos = null;
        }
        if (mCellLists != null) {
            mCellLists.clear();
            mCellLists = null;
        }
        if (careDataLists != null) {
            careDataLists.clear();
            careDataLists = null;
        }
        if (forumUrls != null) {
            forumUrls.clear();
            forumUrls = null;
        }
        if (currentAudios != null) {
            currentAudios.clear();
            currentAudios = null;
        }
        if (weightRanges != null) {
            weightRanges.clear();
            weightRanges = null;
        }
        // The preferences are emptied, but the SharedPreferences reference is kept, so later range
        // saves go to the same file.
        clearSharedPreferences();
    }

    @SuppressLint("DefaultLocale")
    public static String createKey(long bid, int cellId) {
        // Example: bid 1024 and cellId 3 give "1024-3". The same key indexes mCellLists,
        // fetusInfos and forumUrls.
        String key = String.format("%d-%d", bid, cellId);
        return key;
    }

    public static boolean isLocal(PrenatalCareReportItem item) {
        Integer local = item.getLocal();
        // A report item counts as local for any positive local value; null, 0 or a negative value
        // mean it is not local.
        if (local == null || local <= 0)
            return false;
        return true;
    }

    public static boolean isLocal(PrenatalCareData careData) {
        Integer local = careData.getLocal();
        // Care data counts as local for positive values other than 5. Null, 0, negative values and
        // 5 all count as not local.
        if (local == null || local <= 0 || local == 5)
            return false;
        return true;
    }

    public List<PostItem> getPosts(MCellItem cellItem) {
        // Stays null when nothing decodes, so callers get null and not an empty list.
        List<PostItem> posts = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                PostItem post = null;
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String data = itemData.getData();
                        if (!TextUtils.isEmpty(data)) {
                            // Parse failures are printed and not rethrown, so one bad entry does
                            // not stop the loop over the other entries.
                            try {
                                post = gson.fromJson(data, PostItem.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (post != null) {
                                if (posts == null) {
                                    posts = new ArrayList<>();
                                }
                                posts.add(post);
                            }
                        }
                    }
                }
            }
        }
        return posts;
    }

    public List<PregnantRemindItem> getReminds(MCellItem cellItem) {
        // This decoder always returns a list, which is empty when nothing decodes. Parse errors
        // are swallowed without printing.
        List<PregnantRemindItem> reminds = new ArrayList<>();
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String data = itemData.getData();
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                PregnantRemindItem remind = gson.fromJson(data, PregnantRemindItem.class);
                                if (remind != null)
                                    reminds.add(remind);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return reminds;
    }

    public List<BaseObject> getLibItems(MCellItem cellItem) {
        List<BaseObject> libItems = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    // Entries with no type are skipped, because the type chooses the class the
                    // JSON is decoded into.
                    if (itemData != null && itemData.getType() != null) {
                        String data = itemData.getData();
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                BaseObject t = null;
                                // The type picks the target class: article, recipe, pregnant
                                // feed-knowledge banner or recipe nutrient plan. Any other type
                                // leaves t null, so the entry is not added.
                                switch (itemData.getType()) {
                                    case ILibrary.CONTENT_TYPE_ARTICLE:
                                        t = gson.fromJson(data, LibArticle.class);
                                        break;
                                    case ILibrary.CONTENT_TYPE_RECIPE:
                                        t = gson.fromJson(data, LibRecipe.class);
                                        break;
                                    case IAd.Type.BN_PREGNANT_FEED_KNOWLEDGE:
                                        t = gson.fromJson(data, AdBanner.class);
                                        break;
                                    case ILibrary.CONTENT_TYPE_RECIPE_PLAN:
                                        t = gson.fromJson(data, LibRecipeNutrientPlan.class);
                                        break;
                                    default:
                                        break;
                                }
                                if (t != null) {
                                    if (libItems == null) {
                                        libItems = new ArrayList<>();
                                    }
                                    libItems.add(t);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return libItems;
    }

    public List<LibArticle> getArticles(MCellItem cellItem) {
        // Null until the first article decodes; an item list that is empty or missing also gives
        // null.
        List<LibArticle> articles = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String data = itemData.getData();
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                LibArticle article = gson.fromJson(data, LibArticle.class);
                                if (article != null) {
                                    if (articles == null) {
                                        articles = new ArrayList<>();
                                    }
                                    articles.add(article);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
        return articles;
    }

    public void setCurrentAudios(long bid, int cellId) {
        // The old list is cleared in place, which also empties any list a caller got earlier from
        // getCurrentAudios.
        if (this.currentAudios != null) {
            this.currentAudios.clear();
        }
        List<MCellItem> cellItems = getMCellList(bid, cellId);
        if (cellItems != null) {
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                // Only the first cell of the pregnant audio type is used. If there is none, the
                // field keeps the cleared list, or null if there never was one.
                if (cellItem != null && cellItem.getType() != null && cellItem.getType() == ICell.CELL_ITEM_PREGNANT_AUDIO) {
                    this.currentAudios = getAudios(cellItem);
                    break;
                }
            }
        }
    }

    public List<LibAudio> getCurrentAudios() {
        return currentAudios;
    }

    public List<LibRecipe> getRecipes(MCellItem cellItem) {
        // Same decode loop as getArticles, with LibRecipe as the target class; null is returned
        // when no recipe decodes.
        List<LibRecipe> recipes = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String data = itemData.getData();
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                LibRecipe recipe = gson.fromJson(data, LibRecipe.class);
                                if (recipe != null) {
                                    if (recipes == null) {
                                        recipes = new ArrayList<>();
                                    }
                                    recipes.add(recipe);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return recipes;
    }

    public List<LibAudio> getAudios(MCellItem cellItem) {
        // Same decode loop with LibAudio as the target class; setCurrentAudios uses it for the
        // first audio cell.
        List<LibAudio> audios = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String data = itemData.getData();
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                LibAudio audio = gson.fromJson(data, LibAudio.class);
                                if (audio != null) {
                                    if (audios == null) {
                                        audios = new ArrayList<>();
                                    }
                                    audios.add(audio);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return audios;
    }

    public List<AdBanner> getAdList(MCellItem cellItem) {
        // Same decode loop with AdBanner as the target class. Unlike getLibItems, no type check is
        // made, so every entry is decoded as a banner.
        List<AdBanner> adBanners = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null && !itemDataList.isEmpty()) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String data = itemData.getData();
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                AdBanner adBanner = gson.fromJson(data, AdBanner.class);
                                if (adBanner != null) {
                                    if (adBanners == null) {
                                        adBanners = new ArrayList<>();
                                    }
                                    adBanners.add(adBanner);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return adBanners;
    }

    public List<MCellItem> getMCellList(long bid, int cellId) {
        // Returns null when the map has not been created or has no entry for the key.
        if (mCellLists != null) {
            String key = createKey(bid, cellId);
            if (mCellLists.containsKey(key)) {
                return mCellLists.get(key);
            }
        }
        return null;
    }

    public FetusInfo getFetusInfo(long bid, int cellId) {
        // Same lookup as getMCellList, in the fetus info map.
        if (fetusInfos != null) {
            String key = createKey(bid, cellId);
            if (fetusInfos.containsKey(key)) {
                return fetusInfos.get(key);
            }
        }
        return null;
    }

    public List<PrenatalCareData> getCareDataList(long bid) {
        // A null list in the cache counts as a miss, just like a missing entry.
        if (careDataLists != null) {
            List<PrenatalCareData> careDatas = careDataLists.get(bid);
            if (careDatas != null) {
                return careDatas;
            }
        }
        // On a miss the list is loaded from the DAO and cached. If the DAO returns null, null is
        // stored, and the next call queries the DAO again.
        List<PrenatalCareData> careDatas = PrenatalCareDao.Instance().queryCareDatas(bid);
        if (careDataLists == null) {
            careDataLists = new LongSparseArray<>();
        }
        careDataLists.put(bid, careDatas);
        return careDatas;
    }

    public List<PrenatalCareData> queryLocalCareDatas() {
        return PrenatalCareDao.Instance().queryLocalCareDatas();
    }

    public int getLocalCareDataCount(long bid) {
        return PrenatalCareDao.Instance().getLocalCareDataCount(bid);
    }

    public PrenatalCareData findPrenatalCareData(long bid, long itemId) {
        // Linear scan of the cached list for this bid, which may be loaded from the DAO first; the
        // first entry with a matching id is returned.
        List<PrenatalCareData> careDatas = getCareDataList(bid);
        if (careDatas != null) {
            for (int i = 0; i < careDatas.size(); i++) {
                PrenatalCareData data = careDatas.get(i);
                if (data != null && data.getId() != null) {
                    if (data.getId() == itemId) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    public PrenatalCareData findLocalPrenatalCareData(long bid, long itemId) {
        List<PrenatalCareData> careDatas = getCareDataList(bid);
        if (careDatas != null) {
            for (int i = 0; i < careDatas.size(); i++) {
                PrenatalCareData data = careDatas.get(i);
                if (data != null && data.getId() != null) {
                    // A matching entry that is not local is passed over and the scan goes on, so
                    // only a local record with this id is ever returned.
                    if (data.getId() == itemId) {
                        if (isLocal(data))
                            return data;
                    }
                }
            }
        }
        return null;
    }


    public void updateCareDataStatus(long bid, long itemId, int status) {
        // Only the cached object changes here; the DAO row is left as it was.
        PrenatalCareData careData = findPrenatalCareData(bid, itemId);
        if (careData != null) {
            careData.setLocal(status);
        }
    }

    public void deleteCareData(final PrenatalCareData careData) {
        if (careData == null)
            return;
        // Local records are removed from the cache and handed to the uploader with no server call.
        // Records that are not local go through the server delete endpoint.
        if (isLocal(careData)) {
            removeCareDataFromCache(careData);
            uploader.deleteCareData(careData);
            List<PrenatalCareReportItem> reportItems = careData.getReportList();
            if (reportItems != null && reportItems.size() > 0) {
                // Only local report items of the image type have their files deleted from disk;
                // other types and items that are not local keep their files.
                for (PrenatalCareReportItem item : reportItems) {
                    if (isLocal(item)) {
                        Integer type = item.getType();
                        if (type != null) {
                            if (type == IPregnant.PrenatalCareReportItemType.PREGNANT_CARE_REPORT_ITEM_IMAGE) {
                                BTFileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
                            }
                        }
                    }
                }
            }
            // Posted on the message looper under the same name as the server delete command, with
            // arg1 0 and the care id in its data.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.getData().putLong("careid", careData.getId());
            BTEngine.singleton().getMessageLooper().sendMessage("/pregnant/baby/data/delete", msg);
        } else {
            // The uploader is told about the delete in both branches, before the server request is
            // sent.
            uploader.deleteCareData(careData);
            // A null bid or id is sent as 0.
            final long bid = careData.getBid() != null ? careData.getBid() : 0;
            final long itemId = careData.getId() != null ? careData.getId() : 0;
            HashMap<String, Object> params = new HashMap<>();
            params.put("bid", bid);
            params.put("itemid", itemId);
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int id, int ret, Object data) {
                    // The DAO row is deleted only when the server returns 0; on failure the table
                    // and the cache both keep the record.
                    if (ret == 0) {
                        PrenatalCareDao.Instance().deleteCareData(careData);
                    }
                }

                @Override
                public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                    if (ret == 0) {
                        PregnantMgr.this.removeCareDataFromCache(careData);
                    }
                    // careid and bid are put into the bundle whatever the result.
                    bundle.putLong("careid", itemId);
                    bundle.putLong("bid", bid);
                }
            };
            mRPCClient.runPostHttps("/pregnant/baby/data/delete", params, null, CommonRes.class, listener);
        }
    }

    public boolean addCareData(PrenatalCareData careData) {
        // The cache update and the upload happen only when the DAO insert returns a positive row
        // id. Otherwise the method returns false and nothing is cached.
        long id = PrenatalCareDao.Instance().insertCareData(careData);
        if (id > 0) {
            addNewCareData(careData);
            //add new upload task
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startUpload();
            }
            return true;
        }
        return false;
    }

    public void addNewCareData(PrenatalCareData careData) {
        if (careData == null)
            return;
        long bid = careData.getBid() != null ? careData.getBid() : 0;
        // A missing bid is filed under 0, and a missing exam date sorts as time 0.
        long targetTime = careData.getExamDate() != null ? careData.getExamDate().getTime() : 0;
        long itemTime;
        List<PrenatalCareData> careDatas = getCareDataList(bid);
        if (careDatas == null)
            careDatas = new ArrayList<>();
        boolean setted = false;
        itemTime = 0;
        // The record goes before the first entry whose exam time is later; entries without a date
        // reuse the time of the entry before them. Example: cached times 1000 and 3000 with target
        // 2000. Index 0 gives 1000, which is not later; index 1 gives 3000, so the record goes in
        // at index 1. Equal times place the record after the existing entry.
        for (int i = 0; i < careDatas.size(); i++) {
            PrenatalCareData cd = careDatas.get(i);
            if (cd != null && cd.getExamDate() != null)
                itemTime = cd.getExamDate().getTime();
            if (itemTime != 0 && targetTime < itemTime) {
                careDatas.add(i, careData);
                setted = true;
                break;
            }
        }
        // Appended when no later entry exists or the list is empty.
        if (!setted)
            careDatas.add(careData);
        if (careDataLists == null) {
            careDataLists = new LongSparseArray<>();
        }
        // Stored again because a new list may have been created when the DAO returned null.
        careDataLists.put(bid, careDatas);
    }

    public void updateCareData(PrenatalCareData oriData, PrenatalCareData careData) {
        // Both records need an id, and the original needs a bid; otherwise nothing changes.
        if (oriData == null || oriData.getId() == null || oriData.getBid() == null)
            return;
        if (careData == null || careData.getId() == null)
            return;
        long bid = oriData.getBid() != null ? oriData.getBid() : 0;
        long id = oriData.getId() != null ? oriData.getId() : 0;
        List<PrenatalCareData> careDatas = getCareDataList(bid);
        if (careDatas != null) {
            for (int i = 0; i < careDatas.size(); i++) {
                PrenatalCareData data = careDatas.get(i);
                // Replaced at the same position, and the order is not checked again. editCareData
                // calls this only when the exam date is unchanged.
                if (data != null && data.getId() != null && data.getId() == id) {
                    careDatas.set(i, careData);
                    break;
                }
            }
        }
    }

    private void removeCareDataFromCache(PrenatalCareData careData) {
        if (careData == null)
            return;
        long bid = careData.getBid() != null ? careData.getBid() : 0;
        // Removes the first cached entry with the same id. Going through getCareDataList may load
        // the list from the DAO first.
        long id = careData.getId() != null ? careData.getId() : 0;
        List<PrenatalCareData> careDatas = getCareDataList(bid);
        if (careDatas != null) {
            for (int i = 0; i < careDatas.size(); i++) {
                PrenatalCareData data = careDatas.get(i);
                if (data != null && data.getId() != null && data.getId() == id) {
                    careDatas.remove(i);
                    break;
                }
            }
        }
    }

    public int requestEditLocalCareData(long bid, long id) {
        // Only a 0 status from the uploader marks the cached local record with local value 6. Any
        // other status leaves the cache unchanged and is returned as is.
        int updateStatus = uploader.requestEditLocalCareData(bid, id);
        if (updateStatus == 0) {
            PrenatalCareData careData = findLocalPrenatalCareData(bid, id);
            if (careData != null) {
                careData.setLocal(6);
            }
        }
        return updateStatus;
    }

    public boolean editCareData(PrenatalCareData oriData, PrenatalCareData careData) {
        boolean result = false;
        // A local original is updated in its row. An original that is not local is replaced by
        // deleting its row and inserting the new record, and a failed insert returns false before
        // the cache is touched.
        if (isLocal(oriData)) {
            PrenatalCareDao.Instance().updateCareData(careData);
            result = true;
        } else {
            PrenatalCareDao.Instance().deleteCareData(oriData);
            long id = PrenatalCareDao.Instance().insertCareData(careData);
            result = id > 0;
            if (!result) {
                return result;
            }
        }
        long oriTime = oriData.getExamDate() != null ? oriData.getExamDate().getTime() : 0;
        long newTime = careData.getExamDate() != null ? careData.getExamDate().getTime() : 0;
        // A changed exam date can move the record, so it is removed and inserted again in date
        // order; otherwise it is replaced where it stands.
        if (oriTime != newTime) {
            removeCareDataFromCache(oriData);
            addNewCareData(careData);
        } else {
            updateCareData(oriData, careData);
        }
        // Same network check as addCareData: an upload is started only when the network is
        // available.
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return result;
    }

    public void startUpload() {
        uploader.start();
    }

    public List<PrenatalCareIndex> getPrenatalCareIndexs() {
        return PrenatalCareIndexDao.Instance().queryList();
    }

    public List<PrenatalCareItem> getPrenatalCareItems() {
        return PrenatalCareItemDao.Instance().queryList();
    }

    public String getForumUrl(long bid, int cellId) {
        if (forumUrls != null) {
            String key = createKey(bid, cellId);
            if (forumUrls.containsKey(key)) {
                return forumUrls.get(key);
            }
        }
        return null;
    }

    public int refreshDefaultCareData() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {
                // On success the table is emptied before the insert, so the server list replaces
                // the stored one. A null response leaves the table empty.
                if (ret == 0) {
                    PrenatalCareItemDao.Instance().deleteAll();
                    PrenatalCareItemListRes res = (PrenatalCareItemListRes) data;
                    if (res != null) {
                        PrenatalCareItemDao.Instance().insertList(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/pregnant/care/items/get", null, PrenatalCareItemListRes.class, listener, null);
    }

    public int refreshDefaultCareIndex() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {
                // Same replace-all rule as refreshDefaultCareData, applied to the care index
                // table.
                if (ret == 0) {
                    PrenatalCareIndexDao.Instance().deleteAll();
                    PrenatalCareIndexListRes res = (PrenatalCareIndexListRes) data;
                    if (res != null) {
                        PrenatalCareIndexDao.Instance().insertList(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/pregnant/care/indexs/get", null, PrenatalCareIndexListRes.class, listener, null);
    }

    public int getPgntCareListData(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // Both callbacks are empty, so this response is neither stored nor cached by this class.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/pregnant/care/info/get", params, PregnantCareInfoListRes.class, listener, null);
    }

    public int requestBirthPackageList(final long bid, Long startId, Integer startIndex, Long listId, final boolean isLoadMore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("startId", startId);
        // A missing startIndex is sent as 0; startId and listId are passed as given and may be
        // null.
        params.put("startIndex", startIndex != null ? startIndex : 0);
        params.put("listId", listId);
        params.put("count", PGNT_BIRTH_PACKAGE_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {

            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                if (bundle != null) {
                    // isLoadMore is passed on through the result bundle, so whoever handles the
                    // result receives it.
                    bundle.putBoolean("is_load_more", isLoadMore);
                }
            }
        };
        return mRPCClient.runGetHttps("/pregnant/childbirth/package/list/for/baby/get", params, ChildbirthPackageListRes.class, listener, null);
    }

    public int requestAllBirthPackageList(long bid, Long startId, Integer startIndex, Long listId, final boolean isLoadMore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("startId", startId);
        // Same parameters and paging as requestBirthPackageList, sent to the list endpoint that
        // has no per-baby part in its path.
        params.put("startIndex", startIndex != null ? startIndex : 0);
        params.put("listId", listId);
        params.put("count", PGNT_BIRTH_PACKAGE_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {

            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                if (bundle != null) {
                    bundle.putBoolean("is_load_more", isLoadMore);
                }
            }
        };
        return mRPCClient.runGetHttps("/pregnant/childbirth/package/list/get", params, ChildbirthPackageListRes.class, listener, null);
    }

    public int requestOperateBirthPackage(ChildbirthPackage birthPackage, final long bid, final long birthPackageId, final boolean isAdd, final boolean check) {
        // The single package is wrapped in a one-item list inside the bean, which is posted as the
        // request body.
        ChildbirthPackageListBean bean = new ChildbirthPackageListBean();
        List<ChildbirthPackage> childbirthPackageList = new ArrayList<>();
        childbirthPackageList.add(birthPackage);
        bean.setPackages(childbirthPackageList);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {

            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                // The bid, package id and both flags are copied into the bundle for whoever
                // handles the result.
                if (bundle != null) {
                    bundle.putLong("bid", bid);
                    bundle.putLong("birth_package_id", birthPackageId);
                    bundle.putBoolean("birth_package_is_add", isAdd);
                    bundle.putBoolean("birth_package_is_check", check);
                }
            }
        };
        return mRPCClient.runPostHttps("/pregnant/childbirth/package/list/operate", null, bean, CommonRes.class, listener);
    }

    public int requestAddOrEditBirthPackage(ChildbirthPackage birthPackage) {
        if (birthPackage == null) {
            // Returns 0 and sends nothing when there is no package.
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {

            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/pregnant/childbirth/package/add", null, birthPackage, ChildbirthPackageRes.class, listener);
    }

    public int requestBirthPackagePostList(Long startId, Integer startIndex, Long listId, boolean isDown, int count) {
        // Unlike the birth-package list methods, the caller chooses count here, and isDown is not
        // sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("startId", startId);
        params.put("startIndex", startIndex != null ? startIndex : 0);
        params.put("listId", listId);
        params.put("count", count);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {

            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/pregnant/childbirth/package/post/list/get", params, ChildbirthPackagePostListRes.class, listener, null);
    }

    public int requestWeightAdd(final PregnantWeight weight) {
        // A missing or 0 bid returns 0 and sends nothing.
        if (weight == null || weight.getBid() == null || weight.getBid() == 0)
            return 0;
        final long bid = weight.getBid();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {
                PregnantWeightRes res = (PregnantWeightRes) data;
                if (res != null && ret == 0) {
                    // The list is read before the new record is stored, so an empty result shows
                    // this is the first record for the bid, which is logged as an event.
                    List<PregnantWeight> weightList = getPgntWeightList(bid, false);
                    if (weightList == null || weightList.isEmpty()) {
                        LogEngine.singleton().logEvent("Event Preg Weight 1st Add Record");
                    }
                    // Records of the BMI type are not written to the table; only other types are
                    // inserted.
                    if (res.getWeight() != null && res.getWeight().getType() != null && res.getWeight().getType() != IPregnant.PregnantWightType.BMI)
                        PgntWeightRecordDao.Instance().insert(res.getWeight());
                    Activity activity = res.getActivity();
                    if (activity != null) {
                        ActivityDao.Instance().insert(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                PregnantWeightRes res = (PregnantWeightRes) data;
                if (res != null && ret == 0) {
                    Activity activity = res.getActivity();
                    if (activity != null) {
                        ActivityContainer activityContainer = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
                        if (activityContainer != null) {
                            activityContainer.addNewActivity(activity);
                        }
                    }
                    PregnantWeight weight = res.getWeight();
                    if (weight != null && weight.getType() != null) {
                        // A BMI record resets the saved update time to 0 and drops every weight
                        // for the bid from the table and the cache, then caches only this record.
                        // The next list request then omits updateTime and fetches from the start.
                        if (weight.getType() == IPregnant.PregnantWightType.BMI && bid != 0) {
                            BTEngine.singleton().getSpMgr().getSettingSp().updateLastUpdatePgntWeightTime(bid, 0);
                            deletePgntWeightsByBid(bid);
                            addWeightToCache(weight);
                            return;
                        }
                    }
                    // Other types are appended to the cache unsorted; getPgntWeightList sorts them
                    // when they are read.
                    addWeightToCache(weight);
                }
            }
        };
        return mRPCClient.runPostHttps("/pregnant/weight/add", null, weight, PregnantWeightRes.class, listener);
    }

    public int requestWeightUpdate(final PregnantWeight weight) {
        if (weight == null || weight.getBid() == null || weight.getBid() == 0)
            return 0;
        final long bid = weight.getBid();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {
                PregnantWeightRes res = (PregnantWeightRes) data;
                if (res != null && ret == 0) {
                    // As in requestWeightAdd, BMI-type records are left out of the table; other
                    // types update their row.
                    if (res.getWeight() != null && res.getWeight().getType() != null && res.getWeight().getType() != IPregnant.PregnantWightType.BMI)
                        PgntWeightRecordDao.Instance().update(res.getWeight());
                    Activity activity = res.getActivity();
                    if (activity != null) {
                        ActivityDao.Instance().update(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                PregnantWeightRes res = (PregnantWeightRes) data;
                if (res != null && ret == 0) {
                    Activity activity = res.getActivity();
                    if (activity != null) {
                        ActivityContainer activityContainer = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
                        if (activityContainer != null) {
                            activityContainer.updateActivity(activity);
                        }
                    }

                    PregnantWeight weight = res.getWeight();
                    if (weight != null && weight.getType() != null) {
                        // A BMI update clears the bid's weights and update time as an add does,
                        // but the returned record is not cached.
                        if (weight.getType() == IPregnant.PregnantWightType.BMI && bid != 0) {
                            BTEngine.singleton().getSpMgr().getSettingSp().updateLastUpdatePgntWeightTime(bid, 0);
                            deletePgntWeightsByBid(bid);
                            return;
                        }
                    }
                    // Other types replace the cached entry with the same wid; if none matches,
                    // nothing is added.
                    replaceWeightInCache(res.getWeight());
                }
            }
        };
        return mRPCClient.runPostHttps("/pregnant/weight/update", null, weight, PregnantWeightRes.class, listener);
    }

    public int requestWeightStatusUpdate(final long bid, final long wid, final int status) {
        HashMap<String, Object> params = new HashMap<>();
        // Only wid and status are sent; the bid is used only for local cleanup.
        params.put("wid", wid);
        params.put("status", status);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {
                PregnantWeightRes res = (PregnantWeightRes) data;
                // Only a successful change to the DELETED status removes local data; other status
                // values change nothing locally.
                if (res != null && ret == 0 && status == IPregnant.PregnantWightStatus.DELETED) {
                    PregnantWeight weight = new PregnantWeight();
                    weight.setWid(wid);
                    weight.setBid(bid);
                    // A record with only wid and bid set is enough for the DAO delete.
                    PgntWeightRecordDao.Instance().delete(weight);
                    Activity activity = res.getActivity();
                    if (activity != null) {
                        ActivityDao.Instance().deleteAt(activity);
                        if (activity.getActid() != null) {
                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                            // User messages tied to the activity are removed from both the table
                            // and the cache.
                            msgMgr.deleteUserMsgByActIdInDb(activity.getActid());
                            msgMgr.deleteUserMsgByActIdInCache(activity.getActid());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                PregnantWeightRes res = (PregnantWeightRes) data;
                // actId stays 0 when there is no activity or the activity has no id.
                long actId = 0l;
                if (res != null && ret == 0 && status == IPregnant.PregnantWightStatus.DELETED) {
                    Activity activity = res.getActivity();
                    if (activity != null) {
                        ActivityContainer activityContainer = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
                        if (activityContainer != null) {
                            activityContainer.deleteActivity(activity, 0, 0);
                        }
                        if (activity.getActid() != null)
                            actId = activity.getActid();
                    }
                    PregnantWeight weight = new PregnantWeight();
                    weight.setWid(wid);
                    weight.setBid(bid);
                    removeWeightFromCache(weight);
                }
                // actid and wid are put into the bundle on every outcome, success or not.
                if (bundle != null) {
                    bundle.putLong("actid", actId);
                    bundle.putLong("wid", wid);
                }
            }
        };
        return mRPCClient.runPostHttps("/pregnant/weight/status/update", params, null, PregnantWeightRes.class, listener);
    }

    public boolean needSendMsg(long bid) {
        // A bid with no entry defaults to true.
        if (sendMsgFlags != null) {
            Boolean b = sendMsgFlags.get(bid);
            if (b != null) {
                return b;
            }
        }
        return true;
    }

    public void updateSendMsgMap(long bid, boolean needSendMsg) {
        if (sendMsgFlags == null) {
            sendMsgFlags = new LongSparseArray<>();
        }
        sendMsgFlags.put(bid, needSendMsg);
    }

    private boolean replaceWeightInCache(PregnantWeight weight) {
        if (weight == null)
            return false;
        // Weights without a bid are looked up under 0. Returns false when there is no cached list
        // for the bid, so callers can add the record instead.
        long bid = weight.getBid() != null ? weight.getBid() : 0;
        if (weightLists != null) {
            List<PregnantWeight> list = weightLists.get(bid);
            if (list != null) {
                return replaceWeightInList(list, weight);
            }
        }
        return false;
    }

    private boolean replaceWeightInList(List<PregnantWeight> list, PregnantWeight weight) {
        if (weight == null || list == null)
            return false;
        // Only a positive wid can match, so a record without a wid is never replaced. Example: wid
        // 42 replaces the first cached entry with wid 42 at the same index and returns true.
        long wid = weight.getWid() != null ? weight.getWid() : 0;
        for (int i = 0; i < list.size(); i++) {
            PregnantWeight data = list.get(i);
            if (data == null)
                continue;
            long dataWid = data.getWid() != null ? data.getWid() : 0;
            if (wid > 0 && wid == dataWid) {
                list.set(i, weight);
                return true;
            }
        }
        return false;
    }

    private void addWeightToCache(PregnantWeight weight) {
        if (weight == null)
            return;
        if (weightLists == null) {
            weightLists = new LongSparseArray<>();
        }
        // A missing bid is filed under 0; the record is appended to the end without sorting.
        long bid = weight.getBid() == null ? 0 : weight.getBid();
        List<PregnantWeight> list = weightLists.get(bid);
        if (list == null) {
            list = new ArrayList<>();
            weightLists.put(bid, list);
        }
        list.add(weight);
    }

    private void removeWeightFromCache(PregnantWeight weight) {
        if (weight == null)
            return;
        if (weightLists != null) {
            long id = weight.getWid() == null ? 0 : weight.getWid();
            long bid = weight.getBid() == null ? 0 : weight.getBid();
            List<PregnantWeight> list = weightLists.get(bid);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    PregnantWeight cacheWeight = list.get(i);
                    // An entry must match both bid and wid, and only the first match is removed.
                    if (cacheWeight != null && cacheWeight.getBid() != null && cacheWeight.getBid() == bid) {
                        if (cacheWeight.getWid() != null && cacheWeight.getWid() == id) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setSync(long bid, boolean sync) {
        // Set true when requestWeightListGet starts a request and false when its response arrives.
        if (syncFlags == null)
            syncFlags = new LongSparseArray<>();
        syncFlags.put(bid, sync);
    }

    public boolean isSync(long bid) {
        // A bid with no entry counts as not syncing.
        if (syncFlags != null) {
            Boolean b = syncFlags.get(bid);
            if (b != null) {
                return b;
            }
        }
        return false;
    }

    private void loadPregnantWeights() {
        // Each bid that has stored records is loaded in full, with no row limit, and handled by
        // status in the same way as a list response. Records with other status values are ignored.
        ArrayList<Long> bids = PgntWeightRecordDao.Instance().queryBids();
        if (bids != null)
            for (Long bid : bids) {
                if (bid == null)
                    continue;
                List<PregnantWeight> weights = PgntWeightRecordDao.Instance().queryWeightRecordList(bid, null);
                if (weights != null && !weights.isEmpty()) {
                    for (PregnantWeight weight : weights) {
                        if (weight == null)
                            continue;
                        int status = weight.getStatus() == null ? 0 : weight.getStatus();
                        if (status == IPregnant.PregnantWightStatus.NORMAL) {
                            if (!replaceWeightInCache(weight)) {
                                addWeightToCache(weight);
                            }
                        } else if (status == IPregnant.PregnantWightStatus.DELETED) {
                            removeWeightFromCache(weight);
                        }
                    }
                }
            }
    }

    public void deletePgntWeightsByBid(long bid) {
        // Deletes the table rows and the whole cache entry; the saved update time is left for the
        // caller to reset.
        PgntWeightRecordDao.Instance().deleteByBid(bid);
        if (weightLists != null) {
            weightLists.remove(bid);
        }
    }

    public List<PregnantWeight> getPgntWeightList(final long bid, final boolean desc) {
        List<PregnantWeight> weights = null;
        if (weightLists != null) {
            weights = weightLists.get(bid);
        }
        // An empty cached list counts as a miss. The DAO result, limited to
        // PGNT_WEIGHT_DATA_REQUEST_COUNT rows, replaces it even when that result is null.
        if (weights == null || weights.isEmpty()) {
            weights = PgntWeightRecordDao.Instance().queryWeightRecordList(bid, Integer.toString(PGNT_WEIGHT_DATA_REQUEST_COUNT));
            if (weightLists == null) {
                weightLists = new LongSparseArray<>();
            }
            weightLists.put(bid, weights);
        }
        if (weights == null)
            return null;
        // With a single record, the BMI flag is just whether that record's type is BMI.
        if (weights.size() == 1) {
            if (weights.get(0) != null && weights.get(0).getType() != null) {
                setBmiFlag(bid, weights.get(0).getType() == IPregnant.PregnantWightType.BMI);
            } else {
                setBmiFlag(bid, false);
            }
        } else if (weights.size() > 1) {
            // The flag is reset first. The comparator sets it to true whenever either side is BMI,
            // and sorting two or more elements compares each of them at least once.
            setBmiFlag(bid, false);
            // Without desc: newest record first and the BMI record last; desc reverses this
            Collections.sort(weights, new Comparator() {
                @Override
                public int compare(Object oo1, Object oo2) {
                    PregnantWeight w1 = (PregnantWeight) oo1;
                    PregnantWeight w2 = (PregnantWeight) oo2;
                    return compareWeights(w1, w2);
                }

                public int compareWeights(PregnantWeight w1, PregnantWeight w2) {
                    int target = -1;
                    // When w1 is BMI it is checked before w2, so two BMI records compare by this
                    // branch alone.
                    if (w1.getType() != null && w1.getType() == IPregnant.PregnantWightType.BMI) {
                        setBmiFlag(bid, true);
                        if (desc) {
                            target = -1;
                        } else {
                            target = 1;
                        }
                        return target;
                    }
                    if (w2.getType() != null && w2.getType() == IPregnant.PregnantWightType.BMI) {
                        setBmiFlag(bid, true);
                        if (desc) {
                            target = 1;
                        } else {
                            target = -1;
                        }
                        return target;
                    }
                    // Example: w1 recorded at 200 and w2 at 100 give a diff of 100 and a result of
                    // -1, so the later record comes first; desc turns it into 1. Equal times give
                    // 0.
                    long diff = w1.getRecordTime().getTime() - w2.getRecordTime().getTime();
                    target = 0;
                    if (diff > 0)
                        target = -1;
                    else if (diff < 0)
                        target = 1;
                    if (desc)
                        target = 0 - target;
                    return target;
                }
            });
        }
        // The cached list itself is returned, so the sort and any change the caller makes also
        // affect the cache.
        return weights;
    }

    public boolean hasBMI(long bid) {
        // No flags, or no entry for the bid, means false. The flag only reflects the last
        // getPgntWeightList call for that bid.
        if (bmiFlags == null)
            return false;
        Boolean b = bmiFlags.get(bid);
        return b != null && b == true;
    }

    private void setBmiFlag(long bid, boolean hasBmi) {
        if (bmiFlags == null) {
            bmiFlags = new LongSparseArray<>();
        }
        bmiFlags.put(bid, hasBmi);
    }

    public int requestWeightListGet(final long bid) {
        // Returns 0 and sends nothing while a request for this bid is outstanding.
        if (isSync(bid))
            return 0;
        setSync(bid, true);
        // A saved update time above 0 makes this an incremental request; 0 leaves updateTime out,
        // so the list is fetched from the start.
        long updateTime = BTEngine.singleton().getSpMgr().getSettingSp().getLastUpdatePgntWeightTimeByBID(bid);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("count", Integer.valueOf(PGNT_WEIGHT_DATA_REQUEST_COUNT));
        if (updateTime > 0)
            params.put("updateTime", updateTime);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {
                if (data != null && ret == 0) {
                    PregnantWeightListRes res = (PregnantWeightListRes) data;
                    List<PregnantWeight> weights = res.getWeights();
                    if (weights != null) {
                        for (PregnantWeight weight : weights) {
                            if (weight == null)
                                continue;
                            int status = weight.getStatus() == null ? 0 : weight.getStatus();
                            if (status == IPregnant.PregnantWightStatus.NORMAL) {
                                // Upsert: the row is updated first and inserted when no row
                                // changed. Records with the DELETED status are removed from the
                                // table.
                                int rc = PgntWeightRecordDao.Instance().update(weight);
                                if (rc <= 0) {
                                    PgntWeightRecordDao.Instance().insert(weight);
                                }
                            } else if (status == IPregnant.PregnantWightStatus.DELETED) {
                                PgntWeightRecordDao.Instance().delete(weight);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                // The guard is released first, so the follow-up request below is not blocked by
                // it.
                setSync(bid, false);
                int count = 0;
                if (ret == 0) {
                    PregnantWeightListRes res = (PregnantWeightListRes) data;
                    if (res != null) {
                        List<PregnantWeight> weights = res.getWeights();
                        if (weights != null && !weights.isEmpty()) {
                            count = weights.size();
                            for (PregnantWeight weight : weights) {
                                if (weight == null)
                                    continue;
                                int status = weight.getStatus() == null ? 0 : weight.getStatus();
                                if (status == IPregnant.PregnantWightStatus.NORMAL) {
                                    if (!replaceWeightInCache(weight)) {
                                        addWeightToCache(weight);
                                    }
                                } else if (status == IPregnant.PregnantWightStatus.DELETED) {
                                    removeWeightFromCache(weight);
                                }
                            }
                        }

                        // A full page saves the last record's update time and requests the next
                        // page at once. Example: 100 records save the time and fetch another page;
                        // 40 records save the time and stop; 0 records keep the old time.
                        if (count >= PGNT_WEIGHT_DATA_REQUEST_COUNT) {
                            PregnantWeight weight = weights.get(weights.size() - 1);
                            long updateTime = 0;
                            if (weight.getUpdateTime() != null)
                                updateTime = weight.getUpdateTime();
                            BTEngine.singleton().getSpMgr().getSettingSp().updateLastUpdatePgntWeightTime(bid, updateTime);
                            requestWeightListGet(bid);
                        } else if (count > 0) {
                            PregnantWeight weight = weights.get(weights.size() - 1);
                            long updateTime = 0;
                            if (weight.getUpdateTime() != null)
                                updateTime = weight.getUpdateTime();
                            BTEngine.singleton().getSpMgr().getSettingSp().updateLastUpdatePgntWeightTime(bid, updateTime);
                        }
                    }
                }
                // The bundle carries the record count of this page only, not the total over all
                // pages.
                bundle.putInt("count", count);
            }
        };
        return mRPCClient.runGetHttps("/pregnant/weight/list/get", params, PregnantWeightListRes.class, listener, null);
    }

    public int requestWeightSuggestRangeList(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int ret, Object data) {

            }

            @Override
            public void afterResponse(int id, int ret, Object data, Bundle bundle) {
                // The whole response is saved to preferences even when its ranges are null; only
                // ranges that are not null go to memory.
                if (ret == 0) {
                    PregnantWeightSuggestRangeListRes res = (PregnantWeightSuggestRangeListRes) data;
                    if (res != null) {
                        List<PregnantWeightSuggestRange> ranges = res.getRanges();
                        saveWeightRangeToPrefs(res, bid);
                        if (ranges != null) {
                            if (weightRanges == null) {
                                weightRanges = new LongSparseArray<>();
                            }
                            weightRanges.put(bid, ranges);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/pregnant/weight/suggest/range/list/get", params, PregnantWeightSuggestRangeListRes.class, listener, null);
    }

    private void saveWeightRangeToPrefs(PregnantWeightSuggestRangeListRes weightSuggestRangeListRes, long bid) {
        Gson gson = GsonUtil.createGson();
        try {
            // Serialization or preference errors are caught and printed, so a failed save does not
            // affect the in-memory ranges.
            String value = gson.toJson(weightSuggestRangeListRes);
            if (!TextUtils.isEmpty(value)) {
                initSharedPreferences(bid);
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString(PREGNANT_WEIGHT_RANGE, value).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<PregnantWeightSuggestRange> getRangeList(long bid) {
        // Once the map exists, it alone answers, giving null for any bid it lacks without reading
        // preferences.
        if (weightRanges != null) {
            return weightRanges.get(bid);
        }
        // Preferences are read only if the file was opened earlier in this run. Ranges found there
        // are cached under the requested bid when they are not empty.
        if (sharedPreferences != null) {
            String str = sharedPreferences.getString(PREGNANT_WEIGHT_RANGE, "");
            if (!TextUtils.isEmpty(str)) {
                Gson gson = GsonUtil.createGson();
                PregnantWeightSuggestRangeListRes weightSuggestRangeListRes;
                try {
                    weightSuggestRangeListRes = gson.fromJson(str, PregnantWeightSuggestRangeListRes.class);
                    if (weightSuggestRangeListRes != null) {
                        List<PregnantWeightSuggestRange> ranges = weightSuggestRangeListRes.getRanges();
                        if (ranges != null && ranges.size() > 0) {
                            if (weightRanges == null) {
                                weightRanges = new LongSparseArray<>();
                            }
                            weightRanges.put(bid, ranges);
                        }
                        // A null or empty range list is returned as it is, without being cached.
                        return ranges;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public PregnantWeight getCurPgntWeight(long bid, long actId) {
        // Scans from the end of the default order, which holds the BMI record and then the oldest
        // records, and returns the first record whose actid matches.
        List<PregnantWeight> weights = getPgntWeightList(bid, false);
        if (weights != null && !weights.isEmpty()) {
            for (int i = weights.size() - 1; i >= 0; i--) {
                PregnantWeight weight = weights.get(i);
                if (weight == null)
                    continue;
                if (weight.getActid() != null && weight.getActid() == actId) {
                    return weight;
                }
            }
        }
        return null;
    }

    public PregnantWeight getPrePgntWeight(long bid, long actId) {
        List<PregnantWeight> weights = getPgntWeightList(bid, false);
        int targetIndex = -1;
        if (weights != null && !weights.isEmpty()) {
            // Finds the record for actId in the default order, newest first; the later entries
            // scanned next are older.
            for (int i = 0; i < weights.size(); i++) {
                PregnantWeight weight = weights.get(i);
                if (weight == null)
                    continue;
                if (weight.getActid() != null && weight.getActid() == actId) {
                    targetIndex = i;
                    break;
                }
            }
        }
        PregnantWeight result = null;
        if (targetIndex >= 0) {
            for (int i = targetIndex + 1; i < weights.size(); i++) {
                PregnantWeight weight = weights.get(i);
                if (weight == null)
                    continue;
                // Example: entries A (actid 7, weight 60), B (no weight) and C (weight 58) with
                // actId 7. A is found at index 0, B is skipped, and C sets 58 and ends the scan. A
                // weight that is not positive is stored but overwritten by the next entry that has
                // a weight.
                if (weight.getWeight() != null && (result == null || result.getWeight() == null || result.getWeight() <= 0)) {
                    if (result == null)
                        result = new PregnantWeight();
                    result.setWeight(weight.getWeight());
                }
                if (result != null && result.getWeight() != null && result.getWeight() > 0) {
                    break;
                }
            }
        }
        // The result is a new object carrying only the weight and actid. It is null when actId is
        // not found or no later entry has a weight.
        if (result != null)
            result.setActid(actId);
        return result;
    }

    /**
     * The sorted list holds the type-1 record last, so only the last entry is checked; -1 means
     * none. A null type on that entry counts as none.
     */
    public int getPrePgntWeight(long bid) {
        // Going through getPgntWeightList also sorts the cached list and updates the BMI flag for
        // this bid.
        List<PregnantWeight> weights = getPgntWeightList(bid, false);
        if (weights != null && !weights.isEmpty()) {
            PregnantWeight weight = weights.get(weights.size() - 1);
            if (weight != null && weight.getWeight() != null && weight.getType() != null && weight.getType() == IPregnant.PregnantWightType.BMI) {
                return weight.getWeight();
            }
        }
        return -1;
    }

    public static boolean isLocal(int local) {
        // Same rule as isLocal(PrenatalCareData), applied to a raw value.
        return local > 0 && local != 5;
    }

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            // Any what value other than REFRESH_PREGNANT_WEIGHT expects a list of BabyData in obj
            // and requests weights for each pregnancy. REFRESH_PREGNANT_WEIGHT expects a single
            // bid.
            if (message.what != PregnantMgr.REFRESH_PREGNANT_WEIGHT) {
                List<BabyData> babyDatas = (List) message.obj;
                if (babyDatas != null && babyDatas.size() > 0) {
                    for (int i = 0; i < babyDatas.size(); i++) {
                        BabyData babyData = babyDatas.get(i);
                        if (Utils.isPregnancy(babyData)) {
                            // requestWeightListGet skips bids that are already syncing, so
                            // repeated messages do not pile up requests.
                            requestWeightListGet(babyData.getBID());
                        }
                    }
                }
            } else {
                // obj must hold a boxed Long here for the cast to succeed.
                long bid = (long) message.obj;
                if (Utils.isPregnancy(bid)) {
                    requestWeightListGet(bid);
                }
            }
        }
    };
}
