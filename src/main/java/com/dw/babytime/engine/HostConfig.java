/*
 * Holds the base addresses for each backend group as public static strings, one field per scheme
 * and server environment, plus file and log hosts and the log upload path. None of the fields is
 * final, so code outside this class can reassign them at runtime, and every later read sees the
 * new value.
 */
package com.dw.babytime.engine;

public class HostConfig {
    //Api
    /**
     * The general API host; LauncherSp sets it for the chosen server environment.
     */
    public static String HOST_NAME = "http://api.service.example";
    /**
     * Plain-http variants of the hosts, with the dev, prer and test environments kept in separate
     * fields.
     */
    public static String HOST_NAME_ACTI1 = "http://api.service.example";
    public static String HOST_NAME_ACTI_DEV = "https://apitest.service.example";
    public static String HOST_NAME_ACTI_PRER = "https://apitest.service.example";
    public static String HOST_NAME_ACTI_TEST = "https://apitest.service.example";
    public static String HOST_NAME_ACTI1_DEV = "http://apitest.service.example";
    public static String HOST_NAME_ACTI1_PRER = "http://apitest.service.example";
    public static String HOST_NAME_ACTI1_TEST = "http://apitest.service.example";
    
    
    
    public static String HOST_NAME_PARENT1 = "http://api.service.example";
    
    
    public static String HOST_NAME_PARENT_DEV1 = "http://apitest.service.example";
    public static String HOST_NAME_PARENT_TEST1 = "http://apitest.service.example";
    
    public static String HOST_NAME_UC1 = "http://api.service.example";
    public static String HOST_NAME_UC_DEV1 = "http://apitest.service.example";
    public static String HOST_NAME_UC_PRER1 = "http://apitest.service.example";
    public static String HOST_NAME_UC_TEST1 = "http://apitest.service.example";
    
    
    //Https
    public static String HOST_NAME_ACTI = "https://api.service.example";
    
    
    public static String HOST_NAME_PARENT = "https://api.service.example";
    public static String HOST_NAME_PARENT_DEV = "https://apitest.service.example";
    public static String HOST_NAME_PARENT_TEST = "https://apitest.service.example";
    
    public static String HOST_NAME_UC = "https://api.service.example";
    public static String HOST_NAME_UC_DEV = "https://apitest.service.example";
    public static String HOST_NAME_UC_PRER = "https://apitest.service.example";
    public static String HOST_NAME_UC_TEST = "https://apitest.service.example";

    
    //File
    public static String FILE_HOST = "http://api.service.example";
    
    
    public static String FILE_HOST_TEST = "http://apitest.service.example";
    public static String FILE_HOST_TEST_IM = "http://apitest.service.example";
    public static String FILE_HOST_PRER = "http://apitest.service.example";
    
    
    //Log
    public static String LOGHUB_HOST_OFFICIAL = "https://log.service.example";
    public static String LOGHUB_HOST_PRER = "https://logprer.service.example";
    
    
    
    public static String LOGHUB_HOST_TEST = "https://logtest.service.example";
    
    /**
     * A path with no scheme or host, unlike every other field here.
     */
    public static String LOGHUB_API = "/logtrack/log/upload/v5";
}
