/*
 * Response extending CommonRes whose result is one raw JSON string, stored and returned as given.
 */
package com.dw.btime.dto.commons;

/**
 * 响应结果是直接jsonData的就继承JsonRes
 */
public class JsonRes extends CommonRes{
    //结果
    private String jsonData;

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return this.jsonData;
    }
}
