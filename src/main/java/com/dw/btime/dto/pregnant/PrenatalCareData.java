/*
 * Holds one examination with its date, its identifiers and a list of PrenatalCareReportItem
 * reports; only id and local can be changed through setters, and the other fields are read-only
 * here.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A prenatal examination record and its reports.
 */
public class PrenatalCareData implements Serializable {
    private Long bid;
    private Date examDate;
    private Long id;
    private Integer local;
    private List<PrenatalCareReportItem> reportList;
    private Integer status;

    public Long getBid() {
        return bid;
    }

    public Date getExamDate() {
        return examDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object;
     * it may be null.
     */
    public List<PrenatalCareReportItem> getReportList() {
        return reportList;
    }

    public Integer getStatus() {
        return status;
    }
}
