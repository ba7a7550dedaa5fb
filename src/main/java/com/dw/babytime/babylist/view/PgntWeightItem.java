/*
 * Builds a list item from one pregnancy weight record, copying its fields with defaults for nulls
 * and computing two weight differences at construction time. The constructor snapshots the record
 * and then calls updateWeightDiffs. That method asks the engine's pregnancy manager for the record
 * list, the preceding record and a single whole-number reference weight, then fills the difference
 * and type fields.
 */
package com.dw.babytime.babylist.view;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.PregnantMgr;
import com.dw.btime.dto.pregnant.PregnantWeight;

import java.util.Date;
import java.util.List;

public class PgntWeightItem extends BaseItem {

    public float weightDiffer;
    public int weightDiffType = 0;

    public float pgntTotalWeightDiffer ;
    public int pgntTotalWeightDiffType = 0;

    public PregnantWeight pregnantWeight;

    public long wid;
    public int status;
    public int type;
    public long bid;
    public long uid;
    public long actid;
    public int weight;
    public int height;
    public Date recordTime;
    public String suggestion;
    public Date createTime;
    public Long updateTime;
    public double bmi;
    public String bmiRange;
    public int riseRate;

    /**
     * The record must not be null, since every field is read from it without a check; the copied
     * fields are not refreshed if the record changes later.
     */
    public PgntWeightItem(int itemViewType, PregnantWeight pregnantWeight) {
        super(itemViewType);
        this.wid = pregnantWeight.getWid() == null ? 0 : pregnantWeight.getWid();
        this.status = pregnantWeight.getStatus() == null ? -1 : pregnantWeight.getStatus();
        this.type = pregnantWeight.getType() == null ? -1 : pregnantWeight.getType();
        this.bid = pregnantWeight.getBid() == null ? 0 : pregnantWeight.getBid();
        this.uid = pregnantWeight.getUid() == null ? 0 : pregnantWeight.getUid();
        this.actid = pregnantWeight.getActid() == null ? 0 : pregnantWeight.getActid();
        this.weight = pregnantWeight.getWeight() == null ? 0 : pregnantWeight.getWeight();
        this.height = pregnantWeight.getHeight() == null ? 0 : pregnantWeight.getHeight();
        this.recordTime = pregnantWeight.getRecordTime();
        this.suggestion = pregnantWeight.getSuggestion();
        this.createTime = pregnantWeight.getCreateTime();
        this.updateTime = pregnantWeight.getUpdateTime();
        // Missing status, type and bmi become -1, missing riseRate becomes 1, and missing ids and
        // measurements become 0.
        this.bmi = pregnantWeight.getBmi() == null ? -1 : pregnantWeight.getBmi();
        this.bmiRange = pregnantWeight.getBmiRange();
        this.riseRate = pregnantWeight.getRiseRate() == null ? 1 : pregnantWeight.getRiseRate();
        this.pregnantWeight = pregnantWeight;
        // Must run last, after pregnantWeight, bid and actid are assigned, because
        // updateWeightDiffs reads them.
        updateWeightDiffs();
    }

    // 差值类型: 0 正常, 1 无数据, 3 上次记录无体重, 6 本次记录无体重
    private void updateWeightDiffs() {
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        List<PregnantWeight> weightList = pregnantMgr.getPgntWeightList(bid, true);
        // The list is only checked for emptiness; when it is empty, both differences get type 1.
        if (weightList == null || weightList.size() <= 0) {
            this.weightDiffer = 0;
            this.weightDiffType = 1;
            this.pgntTotalWeightDiffer = 0;
            this.pgntTotalWeightDiffType = 1;
            return;
        }

        PregnantWeight currentWeight = pregnantWeight;
        // The preceding record is looked up by baby and this record's actid. The total comparison
        // uses the int returned for the baby alone, where 0 or less counts as no reference.
        PregnantWeight prePregnantWeight = pregnantMgr.getPrePgntWeight(bid, actid);
        int prePregnantTotalWeight = pregnantMgr.getPrePgntWeight(bid);

        if (prePregnantWeight == null) {
            weightDiffer = 0;
            weightDiffType = 1;
        } else {
            if (currentWeight.getWeight() == null || currentWeight.getWeight() <= 0) {
                weightDiffer = 0;
                weightDiffType = 6;
            } else if (prePregnantWeight.getWeight() == null || prePregnantWeight.getWeight() <= 0) {
                weightDiffer = 0;
                weightDiffType = 3;
            } else {
                // Differences are in the stored weight units: a current weight of 62000 against a
                // previous 61500 gives 500 with type 0, and a loss gives a negative value.
                weightDiffer = currentWeight.getWeight().floatValue() - prePregnantWeight.getWeight().floatValue();
                weightDiffType = 0;
            }
        }

        if (prePregnantTotalWeight <= 0) {
            pgntTotalWeightDiffer = 0;
            pgntTotalWeightDiffType = 1;
        } else {
            if (currentWeight == null || currentWeight.getWeight() == null || currentWeight.getWeight() <= 0) {
                pgntTotalWeightDiffer = 0;
                pgntTotalWeightDiffType = 6;
            } else {
                // For example, a current weight of 62000 against a reference of 55000 gives 7000
                // with type 0.
                pgntTotalWeightDiffer = currentWeight.getWeight().floatValue() - prePregnantTotalWeight;
                pgntTotalWeightDiffType = 0;
            }
        }
    }
}
