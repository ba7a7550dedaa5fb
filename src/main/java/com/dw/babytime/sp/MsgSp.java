/*
 * Persists message-screen state in the private "msg_file" preferences: a per-user group update
 * time, group unread counts, soft keyboard height, last-viewed ids for three lists, a follow-like
 * item and a comment-deleted flag. The update times live in a JSON map keyed by UID, loaded lazily
 * into groupUpdateTimes by the first get or set and then served from memory; each set rewrites the
 * whole map. Objects go through Gson from GsonUtil, and parse failures are printed and treated as
 * missing data. Only the two unread-count methods are synchronized.
 */
package com.dw.babytime.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.messages.InterActionMsgBaseActivity;
import com.dw.babytime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MsgSp {
    private Context context;
    /**
     * Null until a successful load; if the stored JSON is missing or unparsable it stays null and
     * the next call tries again.
     */
    private HashMap<Long, Long> groupUpdateTimes;
    private SharedPreferences sharedPreferences = null;

    public MsgSp(Context context){
        this.context =  context.getApplicationContext();
        sharedPreferences = this.context.getSharedPreferences("msg_file", Context.MODE_PRIVATE);
    }

    public long getMsgGroupUpdateTime(){
        // The UID is read on every call, so one instance serves whichever user the engine reports.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if(groupUpdateTimes == null){
            String json = null;
            try {
                json = sharedPreferences.getString("msg_group_update_time", null);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    groupUpdateTimes = gson.fromJson(json, type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Yields 0 when the map is absent or has no entry for this UID.
        return groupUpdateTimes != null && groupUpdateTimes.containsKey(uid) ? groupUpdateTimes.get(uid) : 0;
    }

    /**
     * Loads the stored map before changing it so other users' entries survive; if that parse
     * fails, a new map is started and the rewrite keeps only this user's entry.
     */
    public void setMsgGroupUpdateTime(long updateTime){
        if(groupUpdateTimes == null){
            String json = null;
            try {
                json = sharedPreferences.getString("msg_group_update_time", null);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    groupUpdateTimes = gson.fromJson(json, type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if (groupUpdateTimes == null){
            groupUpdateTimes = new HashMap<>();
        }
        groupUpdateTimes.put(BTEngine.singleton().getUserMgr().getUID(), updateTime);
        // If serialization throws, the empty string is stored, which the getter treats as no data.
        String json = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            json = gson.toJson(groupUpdateTimes, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("msg_group_update_time", json);
        editor.commit();
    }

    /**
     * A null map leaves the stored value unchanged; if serialization throws, null is put, which
     * SharedPreferences treats as removing the key.
     */
    public synchronized void updateMsgGroupUnreadCount(ConcurrentHashMap<String, Integer> groupUnreadCount){
        if (groupUnreadCount != null) {
            String groupUnreadCountJson = null;
            try {
                groupUnreadCountJson = GsonUtil.createGson().toJson(groupUnreadCount);
            }catch (Exception e){
                e.printStackTrace();
            }
            sharedPreferences.edit().putString("msg_group_unread_count", groupUnreadCountJson).commit();
        }
    }

    /**
     * Returns null, not an empty map, when nothing is stored or parsing fails.
     */
    public synchronized ConcurrentHashMap<String, Integer> initMsgGroupUnreadCount() {
        String groupUnreadCountJson = sharedPreferences.getString("msg_group_unread_count", null);
        if (!TextUtils.isEmpty(groupUnreadCountJson)) {
            Type type = new TypeToken<ConcurrentHashMap<String, Integer>>(){
            }.getType();
            try {
                return GsonUtil.createGson().fromJson(groupUnreadCountJson, type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Clamps to at least the dimension default: with a default of 600 px, 400 is stored and
     * returned as 600, while 800 stays 800.
     */
    public int setSoftInputHeight(int height, Context context){
        int defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height);
        if(height < defaultHeight)
            height = defaultHeight;
        sharedPreferences.edit().putInt("soft_input_height", height).commit();
        return height;
    }

    /**
     * Falls back to the same dimension default when no height was saved.
     */
    public int getSoftInputHeight(Context context){
        int defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height);
        return sharedPreferences.getInt("soft_input_height", defaultHeight);
    }

    /**
     * A zero or negative id removes the key, so the getter returns 0 again; the follow and like
     * setters below keep the same rule.
     */
    public void setMsgContentLastViewId(long viewId){
        if(viewId>0) {
            sharedPreferences.edit().putLong("msg_content_last_view_id", viewId).commit();
        }else{
            sharedPreferences.edit().remove("msg_content_last_view_id").commit();
        }
    }

    public long getMsgContentLastViewId(){
        return sharedPreferences.getLong("msg_content_last_view_id", 0);
    }

    public void setMsgFollowLastViewId(long viewId){
        if(viewId>0) {
            sharedPreferences.edit().putLong("msg_follow_last_view_id", viewId).commit();
        }else{
            sharedPreferences.edit().remove("msg_follow_last_view_id").commit();
        }
    }

    public long getMsgFollowLastViewId(){
        return sharedPreferences.getLong("msg_follow_last_view_id", 0);
    }

    public void setMsgLikeLastViewId(long viewId){
        if(viewId>0) {
            sharedPreferences.edit().putLong("msg_like_last_view_id", viewId).commit();
        }else{
            sharedPreferences.edit().remove("msg_like_last_view_id").commit();
        }
    }

    public long getMsgLikeLastViewId(){
        return sharedPreferences.getLong("msg_like_last_view_id", 0);
    }

    public void setCommunityCommentDelete(boolean isCommunityCommentDelete){
        sharedPreferences.edit().putBoolean("community_comment_delete", isCommunityCommentDelete).commit();
    }

    /**
     * Null removes the saved item instead of storing JSON null.
     */
    public void setMsgFollowLikeItem(InterActionMsgBaseActivity.FollowLikeItem followLikeItem){
        if(followLikeItem != null){
            Gson gson = GsonUtil.createGson();
            String data= gson.toJson(followLikeItem);
            sharedPreferences.edit().putString("msg_follow_like_item", data).commit();
        }else{
            sharedPreferences.edit().remove("msg_follow_like_item").commit();
        }
    }

    /**
     * Returns null when nothing is saved or the JSON cannot be parsed.
     */
    public InterActionMsgBaseActivity.FollowLikeItem getMsgFollowLikeItem(){
        String data= sharedPreferences.getString("msg_follow_like_item", "");
        if (!TextUtils.isEmpty(data)) {
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(data, InterActionMsgBaseActivity.FollowLikeItem.class);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public boolean isCommunityCommentDelete(){
        return sharedPreferences.getBoolean("community_comment_delete", false);
    }

}
