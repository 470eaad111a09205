/*
 * Holder for init settings: app key and id, a client id and secret, and a language type chosen
 * from the three LANGAGE_TYPE constants. toString prints all of them.
 */
package com.velleto;

public class CzInitInfo {
    /*---------配置范围--------*/
    /*-------------简体--------------*/
    public static final int LANGAGE_TYPE_SIMPLIFIED = 1;
    /*-------------繁体-------------*/
    public static final int LANGAGE_TYPE_TRADITIONAL = 2;
    /*-------------英文-------------*/
    public static final int LANGAGE_TYPE_ENGLISH = 3;

    private String appKey;
    private String appId;
    /**
     * clientId and clientSecret have getters but no setters, so their field initializers are the
     * only values they ever hold.
     */
    private String clientId = "2";
    private String clientSecret = "YOUR_CLIENT_SECRET";
    private int languageType = 1;


    public CzInitInfo() {
        this.languageType = LANGAGE_TYPE_SIMPLIFIED;//默认设置为简体中文
    }


    public int getLanguageType() {
        return languageType;
    }


    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    @Override
    public String toString() {
        return "CZInitInfo{" +
                "appKey='" + appKey + '\'' +
                ", appId='" + appId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", languageType=" + languageType +
                '}';
    }

}
