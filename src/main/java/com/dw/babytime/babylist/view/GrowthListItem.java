/*
 * Wraps one growth record and its baby as a list item and precomputes, for height, weight and head
 * size, the change from the previous record plus a type code saying why no change is available.
 * Both the constructor and update end in computeDiffs, which asks the GrowthMgr from the BTEngine
 * singleton for the baby's growth list and for the record before this one by its actid. The min
 * and max fields are not set here.
 */
package com.dw.babytime.babylist.view;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.growth.GrowthData;

import java.util.List;

public class GrowthListItem extends BaseItem {
    /**
     * Taken from the record's id when that id is non-null; otherwise it keeps its earlier value,
     * which is 0 in a new item.
     */
    public long gid;
    public GrowthData growthData;
    public BabyData  baby;

    public int heightDiffType;
    public float heightDiffer;
    public int weightDiffType;
	public float weightDiffer;
	public int hwidthDiffType;
	public float hwDiffer;
	public float hMinValue;
	public float hMaxValue;
	public float wMinValue;
	public float wMaxValue;
	public float hwMinValue;
	public float hwMaxValue;

	/**
	 * Null arguments leave the fields null; a null record then yields types 5, 6 and 7 from
	 * computeDiffs.
	 */
	public GrowthListItem(GrowthData m, BabyData baby, int itemTyp) {
        super(itemTyp);
        heightDiffType = 0;
        weightDiffType = 0;
        hwidthDiffType = 0;
        if (m != null) {
            growthData = m ;
            if (m.getId() != null) {
                gid = m.getId();
            }
        }
        if (baby != null) {
            this.baby = baby;
        }
        computeDiffs();
	}

    /**
     * Null arguments keep the previous record or baby rather than clearing them, but the diffs are
     * recomputed on every call.
     */
    public void update(GrowthData m, BabyData baby){
        if(m != null){
            growthData = m ;
            if (m.getId() != null) {
                gid = m.getId();
            }
        }
        if(baby != null){
            this.baby = baby;
        }
        computeDiffs();

    }


    // Diff types: 0 both values present, 1 no earlier record,
    // 2/3/4 earlier record lacks height/weight/head, 5/6/7 this record lacks height/weight/head
    private void computeDiffs(){
        // Without a baby id or an actid no comparison is possible, so every difference is 0; a
        // missing record counts as lacking all three values, otherwise as having no earlier
        // record.
        if (baby == null || baby.getBID() == null || growthData == null || growthData.getActid() == null) {
            heightDiffer = 0;
            weightDiffer = 0;
            hwDiffer = 0;
            if (growthData == null) {
                heightDiffType = 5;
                weightDiffType = 6;
                hwidthDiffType = 7;
            } else {
                heightDiffType = 1;
                weightDiffType = 1;
                hwidthDiffType = 1;
            }
            return;
        }
        GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
        List<GrowthData> itemList = growthMgr.getGrowthList(baby.getBID(), true);
        // A null or empty list for the baby is handled as having no earlier record.
        if (itemList == null || itemList.size() <= 0) {
            heightDiffer = 0;
            weightDiffer = 0;
            hwDiffer = 0;
            heightDiffType = 1;
            weightDiffType = 1;
            hwidthDiffType = 1;
            return;
        }
        GrowthData curGt = growthData;
        // The earlier record is found by this record's actid within the baby's data.
        GrowthData preGt = growthMgr.getPreGrowthData(baby.getBID(), growthData.getActid());
        if (preGt == null) {
            heightDiffer = 0;
            weightDiffer = 0;
            hwDiffer = 0;
            heightDiffType = 1;
            weightDiffType = 1;
            hwidthDiffType = 1;
            return;
        }
        // A value counts as present only when it is non-null and above 0; a current height of 75.5
        // with an earlier 72.0 gives a difference of 3.5 and type 0, an earlier 0 gives type 2,
        // and a missing current height gives type 5 whatever the earlier value.
        if (curGt.getHeight() != null && curGt.getHeight() > 0 ) {
            if(preGt.getHeight() != null && preGt.getHeight() > 0){
               heightDiffer = curGt.getHeight() - preGt.getHeight();
                heightDiffType = 0;
            } else {
                heightDiffer = 0;
                heightDiffType = 2;
            }
        } else {
            heightDiffer = 0;
            heightDiffType = 5;
        }

        if (curGt.getWeight() != null && curGt.getWeight() > 0) {
            if(preGt.getWeight() != null && preGt.getWeight() > 0) {
                weightDiffer = curGt.getWeight() - preGt.getWeight();
                weightDiffType = 0;
            } else {
                weightDiffer = 0;
                weightDiffType = 3;
            }
        } else {
            weightDiffer = 0;
            weightDiffType = 6;
        }

        // Head size goes into hwDiffer and hwidthDiffType under the same rules, with codes 4 and
        // 7.
        if (curGt.getHead() != null && curGt.getHead() > 0) {
            if(preGt.getHead() != null && preGt.getHead() > 0) {
                hwDiffer = curGt.getHead() - preGt.getHead();
                hwidthDiffType = 0;
            } else {
                hwDiffer = 0;
                hwidthDiffType = 4;
            }
        } else {
            hwDiffer = 0;
            hwidthDiffType = 7;
        }

    }

}
