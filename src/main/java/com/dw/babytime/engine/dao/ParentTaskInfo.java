/*
 * Plain data holder for one parent task record; ParentAstTaskInfoDao serializes the whole object
 * as JSON and keys rows by its bid. The primitive fields stay 0 until set.
 */
package com.dw.babytime.engine.dao;

public class ParentTaskInfo {
    private long bid;
    private String data;
    private int count;
    private long week;

    public long getBid() {
        return bid;
    }
    public void setBid(long bid) {
        this.bid = bid;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public long getWeek() {
        return week;
    }
    public void setWeek(long week) {
        this.week = week;
    }

}
