/*
 * Serializable record for a praise entry: an id, a description, an all flag and a group JSON
 * string, each kept in a nullable field with plain accessors.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class PraiseData implements Serializable {
    private Long pdid;
    private String des;
    private Boolean isAll;
    private String groupJson;   //按分组隔开

    public Long getPdid() {
        return pdid;
    }

    public void setPdid(Long pdid) {
        this.pdid = pdid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * The accessors are named getAll and setAll, so JavaBeans-style introspection reports this
     * property as all rather than isAll.
     */
    public Boolean getAll() {
        return isAll;
    }

    public void setAll(Boolean all) {
        isAll = all;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }
}
