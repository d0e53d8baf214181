/*
 * Holds a user's profile as five strings and converts it to and from JSON, so GlobalConfig can
 * store it as one preference value. Reading accepts either a JSONObject or raw text, and clr
 * blanks every field to "".
 */
package com.bravirex.aideguard.model;

import org.json.JSONObject;

public class User {
    String logintype;
    String uuid;
    String tel;
    String nickname;
    String headpic;
    
    
    
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    /**
     * uuid is put as it stands, while the other four fields fall back to "" when null. A failed
     * put is only printed, and the object built so far is still returned.
     */
    public JSONObject toJSONObject(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("uuid", uuid);
            jo.put("tel", tel!=null ? tel:"");
            jo.put("nickname", nickname!=null ? nickname :"");
            jo.put("headpic", headpic!=null ? headpic :"");
            jo.put("logintype", logintype!=null ? logintype : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jo;
    }
    /**
     * Absent keys become "", so every field is non-null after a successful read.
     */
    public void fromJSONObject(JSONObject jo){
        try {
            uuid = jo.has("uuid") ?  jo.getString("uuid") : "";
            tel = jo.has("tel") ?  jo.getString("tel") : "";
            nickname = jo.has("nickname") ?  jo.getString("nickname") : "";
            headpic = jo.has("headpic") ?  jo.getString("headpic") : "";
            logintype = jo.has("logintype") ? jo.getString("logintype") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses the text, then reads fields the same way as fromJSONObject. Null or empty input
     * leaves all fields untouched, and malformed text fails in the JSONObject constructor before
     * any field changes.
     */
    public void fromJSONStr(String jsonStr){
        if(jsonStr!=null && jsonStr.length()>0){
            try {
                JSONObject jo = new JSONObject(jsonStr);
                uuid = jo.has("uuid") ?  jo.getString("uuid") : "";
                tel = jo.has("tel") ?  jo.getString("tel") : "";
                nickname = jo.has("nickname") ?  jo.getString("nickname") : "";
                headpic = jo.has("headpic") ?  jo.getString("headpic") : "";
                logintype = jo.has("logintype") ? jo.getString("logintype") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }    
        }       
    }
    /**
     * Sets every field to "" rather than null, so later JSON output has empty strings throughout.
     */
    public void clr(){
        uuid = "";
        tel = "";
        nickname = "";
        headpic = "";        
        logintype = "";
    }
}
