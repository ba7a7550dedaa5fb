package com.dw.cloudcommand;

public class ApiRequestHelper {

    private static ApiRequestHelper instance;

    private IApiHelper apiHelper;

    private ApiRequestHelper(){}

    /**
     * This lazy singleton is not synchronized, so concurrent first calls may create separate
     * instances.
     */
    public static ApiRequestHelper getInstance(){
        if(instance == null){
            instance = new ApiRequestHelper();
        }
        return instance;
    }

    /**
     * apiHelper is never assigned in this class, so this call throws NullPointerException unless
     * it is set elsewhere.
     */
    public int reportFileNotFind(long deviceId, String filePath){
        return apiHelper.reportFileNotFind(deviceId, filePath);
    }
}
