/*
 * Stores per-device settings: an int headerImg, the strings headerName, deviceName and
 * headerCustomer, and pwd. It converts them to and from JSON, which GlobalConfig uses to persist
 * its device list. GlobalConfig compares deviceName with equals, so that field acts as the
 * identity of an entry.
 */
package com.bravirex.aideguard.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DevConfig {

    private int headerImg;
    private String headerName;
    private String deviceName;
    private String headerCustomer;
    private String pwd;

    public DevConfig(int headerImg, String headerName, String deviceName,
            String headerCustomer, String pwd) {
        super();
        this.headerImg = headerImg;
        this.headerName = headerName;
        this.deviceName = deviceName;
        this.headerCustomer = headerCustomer;
        this.pwd = pwd;
    }

    public DevConfig() {
        super();
    }

    @Override
    public String toString() {
        return "DevConfig [headerImg=" + headerImg + ", headerName="
                + headerName + ", deviceName=" + deviceName
                + ", headerCustomer=" + headerCustomer + ", pwd=" + pwd + "]";
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getHeaderCustomer() {
        return headerCustomer;
    }

    public void setHeaderCustomer(String headerCustomer) {
        this.headerCustomer = headerCustomer;
    }

    public int getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(int headerImg) {
        this.headerImg = headerImg;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Writes all five keys every time, with null strings turned into "", so the result always
     * reads back through fromJSONObject with no missing keys.
     */
    public JSONObject toJSONObject() throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("headerImg", headerImg);
        jo.put("headerName", headerName != null ? headerName : "");
        jo.put("deviceName", deviceName != null ? deviceName : "");
        jo.put("headerCustomer", headerCustomer != null ? headerCustomer : "");
        jo.put("pwd", pwd != null ? pwd : "");
        return jo;
    }
    /**
     * Resets every field, not only those present: a missing headerImg becomes 0 and missing
     * strings become "". For example, {"deviceName":"A"} yields headerImg 0 and empty headerName,
     * headerCustomer and pwd. The log line reads deviceName with optString, which does not throw
     * when the key is absent.
     */
    public void fromJSONObject(JSONObject jo)throws JSONException{
        android.util.Log.v("DevConfig"," fromJSONObject :"+jo.optString("deviceName"));
        headerImg = jo.has("headerImg") ? jo.getInt("headerImg") : 0;
        headerName = jo.has("headerName") ? jo.getString("headerName") : "";
        deviceName = jo.has("deviceName") ? jo.getString("deviceName") : "";
        headerCustomer = jo.has("headerCustomer") ? jo.getString("headerCustomer") : "";
        pwd = jo.has("pwd") ? jo.getString("pwd") : "";
    }
}
