/*
 * Keeps launch-time settings in the private "launcher" preferences file and keeps the static
 * HostConfig.HOST_NAME and Config.APP_KEY in step with the chosen server. The constructor runs
 * initSettings, which maps the stored environment code to a host and app key, reconciles the
 * stored host with HostConfig, moves a token from the legacy "token" key to the encoded
 * "token_new" key, and loads the launcher flag. Token, host, user agent and that flag are cached
 * in fields, and their setters write through. setServerUrl switches the environment at runtime and
 * also hands the host to BTEngine's native layer.
 */
package com.dw.babytime.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.Config;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.HostConfig;
import com.dw.babytime.util.PwdMaker;

public class LauncherSp {

    private SharedPreferences sharedPreferences = null;
    private String token = null;
    private String host = null;
    private boolean needLauncher = true;
    private String userAgent;

    public LauncherSp(Context context){
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences("launcher", Context.MODE_PRIVATE);
        FileConfig.getUploadTmpFileDir(context);
        initSettings();
    }

    /**
     * Reads the legacy "token" key only while the cached token is null or empty; initSettings
     * depends on this to fetch the legacy value just before removing it.
     */
    public String getToken(){
        if(TextUtils.isEmpty(token)){
            token = sharedPreferences.getString("token", null);
        }
        return token;
    }

    /**
     * Writes the legacy key; a null or empty token removes the key instead of storing an empty
     * string, and commit writes synchronously.
     */
    public void setToken(String token) {
        this.token = token;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(!TextUtils.isEmpty(token)){
            editor.putString("token", this.token);
        }else{
            editor.remove("token");
        }
        editor.commit();
    }

    /**
     * Exact string comparison against the cached host in both schemes, so a variant such as one
     * with a trailing slash does not match.
     */
    public boolean isTestServer() {
        return host.equals("http://test-server.example")
                || host.equals("https://test-server.example");
    }

    public boolean isDevServer(){
        return host.equals("http://test-server.example")
                || host.equals("https://test-server.example");
    }

    public boolean isPrerServer() {
        return host.equals("http://test-server.example")
                || host.equals("https://test-server.example");
    }

    public String getCustomHost() {
        return sharedPreferences.getString("custom_host", "http://test-server.example");
    }

    public boolean isTestCustomIp(){
        return sharedPreferences.getInt("is_test_custom_ip", 0) == 4;
    }

    /**
     * Only records the code that initSettings reads on a later construction; HostConfig is not
     * changed here.
     */
    public void setIsTestCustom(int isCustom){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("is_test_custom_ip", isCustom);
        editor.commit();
    }

    /**
     * Updates only the cache and the stored value; HostConfig.HOST_NAME is left alone, so a host
     * that differs from it is overwritten by initSettings on the next construction.
     */
    public void setHost(String host){
        this.host = host;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("host", this.host);
        editor.commit();
    }

    public boolean isNeedLauncher() {
        return needLauncher;
    }

    public void setNeedLauncher(boolean needLauncher) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        this.needLauncher = needLauncher;
        editor.putBoolean("needlauncher", this.needLauncher);
        editor.commit();
    }

    private void initSettings(){
        // Code 0, the default, or any value outside 1 to 4 leaves HostConfig.HOST_NAME and
        // Config.APP_KEY as they already are.
        int isTextCustomIp = this.sharedPreferences.getInt("is_test_custom_ip", 0);
        if(isTextCustomIp == 1){
            HostConfig.HOST_NAME = "http://main-server.example";
            Config.APP_KEY = "<app-key>";
        }else if(isTextCustomIp == 2){
            HostConfig.HOST_NAME = "http://test-server.example";
            Config.APP_KEY = "<test-app-key>";
        }else if(isTextCustomIp == 3){
            HostConfig.HOST_NAME = "http://test-server.example";
            Config.APP_KEY = "<test-app-key>";
        }else if(isTextCustomIp == 4){//自定义环境
            HostConfig.HOST_NAME = getCustomHost();
            Config.APP_KEY = "<test-app-key>";
        }
        host = sharedPreferences.getString("host", null);
        if(host != null) {
            host = host.trim();
            if (!HostConfig.HOST_NAME.equals(host)) {
                host = new String(HostConfig.HOST_NAME);
                setHost(host);
            }
        }else{
            host = new String(HostConfig.HOST_NAME);
        }
        // token_new wins; if it yields nothing, the legacy value is read, its key removed
        // asynchronously, and a non-empty value re-saved encoded under token_new.
        token = getTokenNew();
        if (TextUtils.isEmpty(token)) {
            token = getToken();
            removeOldToken();
            if(!TextUtils.isEmpty(token)) {
                setTokenNew(token);
            }
        }
        this.needLauncher = sharedPreferences.getBoolean("needlauncher", true);
    }

    public void removeOldToken() {
        sharedPreferences.edit().remove("token").apply();
    }

    /**
     * Decodes token_new only while the cached token is empty; otherwise, or when token_new is
     * missing, it returns the cached value, which may be null.
     */
    public String getTokenNew() {
        if (TextUtils.isEmpty(token)){
            String tokenNew = sharedPreferences.getString("token_new", null);
            if (!TextUtils.isEmpty(tokenNew)) {
                token = PwdMaker.decodePhone(tokenNew);
            }
        }
        return token;
    }

    public void setTokenNew(String token) {
        this.token = token;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(!TextUtils.isEmpty(token)){
            editor.putString("token_new", PwdMaker.encodePhone(token));
        }else{
            editor.remove("token_new");
        }
        editor.commit();
    }

    /**
     * With customed true it returns the static HOST_NAME, otherwise the cached host; right after
     * initSettings or setServerUrl the two are equal.
     */
    public String getHost(boolean customed) {
        if(customed){
            return HostConfig.HOST_NAME;
        }
        return host;
    }

    public String getFileHost() {
        return HostConfig.FILE_HOST;
    }

    public String getFileHttpsHost() {
        return getFileHost().replace("http", "https");
    }

    public String getHttpsHost() {
        // Falls back to HOST_NAME when the cached host is null or empty.
        String host = !TextUtils.isEmpty(this.host) ? this.host : HostConfig.HOST_NAME;
        return host.replace("http", "https");
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        sharedPreferences.edit().putString("webview_user_agent", userAgent).apply();
    }

    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = sharedPreferences.getString("webview_user_agent", null);
        }
        return userAgent;
    }

    /**
     * Index to stored code: 0 and 4 give 2, 1 gives 1, 2 gives 3, and 3 gives 4 with hostUrl saved
     * as the custom host; hostUrl is read only for index 3. Any other index leaves HostConfig
     * unchanged but still re-saves and re-sends the current host.
     */
    public void setServerUrl(int index, String hostUrl) {
        if (index == 0) {
            HostConfig.HOST_NAME = "http://test-server.example";
            Config.APP_KEY = "<test-app-key>";
            setIsTestCustom(2);
        } else if (index == 1) {

            HostConfig.HOST_NAME = "http://main-server.example";
            Config.APP_KEY = "<app-key>";
            setIsTestCustom(1);
        } else if (index == 2) {
            HostConfig.HOST_NAME = "http://test-server.example";
            Config.APP_KEY = "<test-app-key>";
            setIsTestCustom(3);
        } else if (index == 3) {
            HostConfig.HOST_NAME = hostUrl;
            Config.APP_KEY = "<test-app-key>";
            sharedPreferences.edit().putString("custom_host", hostUrl).commit();
            setIsTestCustom(4);
        } else if (index == 4) {
            HostConfig.HOST_NAME = "http://test-server.example";
            Config.APP_KEY = "<test-app-key>";
            setIsTestCustom(2);
        }
        // The cache, the stored host and the native engine all end up with the same HOST_NAME.
        host = new String(HostConfig.HOST_NAME);
        setHost(host);
        BTEngine.singleton().native_setHost(HostConfig.HOST_NAME);
    }
}
