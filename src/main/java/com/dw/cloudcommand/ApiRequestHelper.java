/*
 * Keeps one process-wide instance, created on the first getInstance call, which forwards
 * file-not-found reports for a device to the IApiHelper last passed to initApiHelper.
 */
package com.dw.cloudcommand;

public class ApiRequestHelper {

    private static ApiRequestHelper instance;

    private IApiHelper apiHelper;

    private ApiRequestHelper(){}

    public static ApiRequestHelper getInstance(){
        if(instance == null){
            instance = new ApiRequestHelper();
        }
        return instance;
    }

    /**
     * A later call replaces the earlier helper.
     */
    public void initApiHelper(IApiHelper apiHelper){
        this.apiHelper = apiHelper;
    }

    /**
     * Throws NullPointerException unless initApiHelper was called first.
     */
    public int reportFileNotFind(long deviceId, String filePath){
        return apiHelper.reportFileNotFind(deviceId, filePath);
    }
}
