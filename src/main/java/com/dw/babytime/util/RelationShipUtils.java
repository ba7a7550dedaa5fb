/*
 * Reads the stored relationship list from the setting preferences and derives views of it: a list
 * with one entry per title, the lowest id or its title for a given code, and a display title for a
 * relative. The list-based methods read it again from SpMgr on each call and skip entries that
 * lack an id or a code, and the title dedup also skips entries with no title. Where several
 * entries share a title or code, the one with the smallest id wins.
 */
package com.dw.babytime.util;

import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.RelativeInfo;

import java.util.ArrayList;
import java.util.List;

public class RelationShipUtils {

    /**
     * 按title去重的关系列表，相同title保留id最小的
     */
    public static List<RelationshipCode> getFilteredRelationship() {
        List<RelationshipCode> relationshipCodes = new ArrayList<>();
        List<RelationshipCode> relativeList = BTEngine.singleton().getSpMgr().
                getSettingSp().getRelationshipList(true);
        if (relativeList != null) {
            for (int index = 0; index < relativeList.size(); index++) {
                RelationshipCode code = relativeList.get(index);
                if (!checkRelationShipNotNull(code)) {
                    continue;
                }

                // 标识添加
                boolean add = true;
                // 是否替换
                boolean replace = false;
                // 遍历查找
                int findIndex = -1;
                // Scans the kept entries for the same title; the first kept entry holds its
                // position, and a later duplicate replaces it only when its id is smaller. For
                // example titles A(5), B(2), A(3) give A(3), B(2), while A(3) followed by A(5)
                // keeps A(3).
                for (int idx = 0; idx < relationshipCodes.size(); idx++) {
                    RelationshipCode temp = relationshipCodes.get(idx);
                    if (!checkRelationShipNotNull(temp)) {
                        continue;
                    }
                    // 相同的title
                    if (temp.getTitle().equals(code.getTitle())) {
                        // 如果是相同的title
                        add = false;
                        // 保留id小的
                        if (code.getId() < temp.getId()) {
                            replace = true;
                            // 记录替换位置
                            findIndex = idx;
                            break;
                        }
                    }
                }
                // A new title is appended; a duplicate either overwrites its kept slot or is
                // dropped.
                if (add) {
                    relationshipCodes.add(code);
                } else {
                    if (replace && findIndex >= 0) {
                        relationshipCodes.set(findIndex, code);
                    }
                }
            }
        }

        return relationshipCodes;
    }

    public static List<String> getFilterdRelationshipStringList() {
        List<String> relationshipStrings = null;

        List<RelationshipCode> codes = getFilteredRelationship();

        if (codes != null && !codes.isEmpty()) {
            relationshipStrings = new ArrayList<>();
        }
        return relationshipStrings;
    }

    /**
     * True only when code, id and a non-empty title are all present; getFilteredRelationship uses
     * it to skip incomplete entries.
     */
    public static boolean checkRelationShipNotNull(RelationshipCode code) {
        if (code == null || code.getCode() == null
                || code.getId() == null || TextUtils.isEmpty(code.getTitle())) {
            return false;
        }
        return true;
    }

    /**
     * 通过code获得对应的最小id
     */
    public static int getRelationshipIdByCode(int code) {
        // -1 means no entry with this code and an id was found.
        int id = -1;
        List<RelationshipCode> relationshipCodes = BTEngine.singleton().getSpMgr().
                getSettingSp().getRelationshipList(true);
        if (relationshipCodes != null && !relationshipCodes.isEmpty()) {
            for (int i = 0; i < relationshipCodes.size(); i++) {
                RelationshipCode temp = relationshipCodes.get(i);
                if (temp == null || temp.getId() == null
                        || temp.getCode() == null) {
                    continue;
                }
                // Among all entries with this code the smallest id is kept; for example ids 7 and
                // 4 give 4.
                if (temp.getCode().equals(code)) {
                    if (id < 0) {
                        id = temp.getId();
                    } else {
                        // 取最小的id
                        id = Math.min(id, temp.getId());
                    }
                }
            }
        }
        return id;
    }

    /**
     * 通过code得到title
     */
    public static String getTitleByRsCode(int code) {
        // Stays null when no entry matches; otherwise it is the title of the matching entry with
        // the smallest id, and that title may itself be null.
        String title = null;
        List<RelationshipCode> relationshipCodes = BTEngine.singleton().getSpMgr().
                getSettingSp().getRelationshipList(true);
        if (relationshipCodes != null && !relationshipCodes.isEmpty()) {
            int id = -1;
            for (int i = 0; i < relationshipCodes.size(); i++) {
                RelationshipCode temp = relationshipCodes.get(i);
                if (temp == null || temp.getId() == null || temp.getCode() == null) {
                    continue;
                }
                if (code == temp.getCode()) {
                    if (id < 0) {
                        title = temp.getTitle();
                        id = temp.getId();
                    } else if (id > temp.getId()) {
                        // 取最小的id
                        id = temp.getId();
                        title = temp.getTitle();
                    }
                }
            }
        }
        return title;
    }

    public static String getRelativeTitle(RelativeInfo relativeInfo) {
        if (relativeInfo == null) {
            // A null relative gives an empty string, not null.
            return "";
        }
        String title;
        // For the custom relationship code the relative's own rsName is preferred, with its title
        // as fallback; other codes use the title, falling back to Utils.getTitleByRelationship.
        if (relativeInfo.getRelationship() != null &&
                relativeInfo.getRelationship() == IBaby.RELATIONSHIP_CODE_OTHER) {
            // 自定义的关系id
            // 获取自定义关系名
            title = relativeInfo.getRsName();
            if (TextUtils.isEmpty(title) ) {
                title = relativeInfo.getTitle();
            }
        } else {
            title = relativeInfo.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = Utils.getTitleByRelationship(relativeInfo.getRelationship());
            }
        }
        return title;
    }
}
