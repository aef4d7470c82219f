/*
 * Holds the app's network endpoints. Three portal URLs are chosen once, when the class loads, from
 * the fixed environment constant. Host names are set and read at run time through synchronized
 * class methods, so a host set on one thread is seen by getters on another. setPrimaryHost also
 * moves the current host to the new primary, while setCurrentHost leaves the primary as it was.
 */
package com.alsania.net;

/**
 * @category 网络常量
 */
public class NetConfig {
    public static String primaryHost;//服务ip域名
    public static String currentHost;//当前使用的域名
    public static String backupHost;//备用域名
    public static String cdnHost;//cdn域名
    public static String buildDate = "2014年12月19日 15:00:00";

    /**
     * Declaration order matters: DefaultResourceProvider picks its disk and asset paths by
     * ordinal, so local, remoteTest and remote must stay aligned with the entries of those arrays.
     */
    public enum Environment2 {
        local,
        remoteTest,
        remote,
    };

    public static String mainPortalUrl;
    public static String picsPortalUrl;
    public static String ipPortalUrl;
    /**
     * The backend's base URL when the system property mifeng.server names one (the start command
     * and the tests point it at the local stand-in); null keeps the hosts given below.
     */
    public static final String serverSetting = System.getProperty("mifeng.server");

    /**
     * Returns the override when the property was given, otherwise the host passed in; with no
     * property, orSetting(h) returns h unchanged.
     */
    public static String orSetting(String host) {
        return serverSetting != null ? serverSetting : host;
    }

    /**
     * 当前使用的运行环境
     */
    public final static Environment2 environment = Environment2.remote;

    public static Environment2 getEnvironment() {
        return environment;
    }

    /**
     * 根据app使用的环境，选择相应的配置
     */
    static {
        // environment is a compile-time constant, so only its branch runs; the other branches take
        // effect only if the constant is changed.
        switch (environment) {

            case local:
                ipPortalUrl = "http://192.168.84.149:90/app_portal.json";
                picsPortalUrl = "http://192.168.84.149:90/app_portal.json";
                mainPortalUrl = "http://192.168.84.149:90/app_portal.json";
                break;
            case remoteTest:
                ipPortalUrl = "https://cdn-one.example/waiwangceshi/app_portal.json";
                picsPortalUrl = "https://cdn-one.example/waiwangceshi/app_portal.json";
                mainPortalUrl = "https://cdn-one.example/waiwangceshi/app_portal.json";
                break;
            case remote:
                mainPortalUrl = "https://cdn-one.example/app_portal.json";  //主站
                picsPortalUrl = "https://cdn-two.example/app_portal.json";
                ipPortalUrl = "https://203.0.113.10/app_portal.json";  //裸ip
                break;
        }
        // serverSetting is declared above this block and so is already initialised here; with the
        // property set to a base b, all three portal URLs become b + "/app_portal.json".
        if (serverSetting != null) {
            mainPortalUrl = picsPortalUrl = ipPortalUrl = serverSetting + "/app_portal.json";
        }
    }

    public static synchronized String getBackupHost() {
        return backupHost;
    }

    public static synchronized String getCurrentHost() {
        return currentHost;
    }

    /**
     * 设置当前域名
     */
    public static synchronized void setCurrentHost(String currentHost) {
        NetConfig.currentHost = currentHost;
    }

    /**
     * 设置主域名
     */
    public static synchronized void setPrimaryHost(String primaryHost) {
        NetConfig.primaryHost = primaryHost;
        // Setting the primary also makes it current, so getCurrentHost returns it until
        // setCurrentHost changes it.
        currentHost = primaryHost;
    }

    /**
     * 设置备用域名
     */
    public static synchronized void setBackupHost(String backupHost) {
        NetConfig.backupHost = backupHost;
    }

    public static synchronized void setCdnHost(String cdnHost) {
        NetConfig.cdnHost = cdnHost;
    }

}
