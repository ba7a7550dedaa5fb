/*
 * Pairs a bid with its unread count for relative recommendations; both fields are boxed, so each
 * stays null until its setter is called.
 */
package com.dw.btime.dto.remind;

import java.io.Serializable;

public class UnreadRelativeRecommend implements Serializable {
    //百科宝宝ID
    private Long bid;
    //未读条数
    private Integer num;

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getBid() {
        return this.bid;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getNum() {
        return this.num;
    }
}
