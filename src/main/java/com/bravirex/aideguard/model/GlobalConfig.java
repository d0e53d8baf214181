/*
 * Keeps app-wide settings in one shared instance: announce level, song id, theme, user, and lists
 * of clocks and device configs. It persists them in a private SharedPreferences file named
 * "config". setContext must run before load or save, because both go through the preferences it
 * obtains. Scalars are stored as strings, the two lists as JSON arrays built by Clock and
 * DevConfig, and the user as one JSON object. load and save also copy their fields into the
 * instance returned by getInstance.
 */
package com.bravirex.aideguard.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalConfig 
{
    private int announceLevel;
    private int songNameId;
    private List<Clock> clocks = new ArrayList<Clock>();
    private List<DevConfig> deviceConfig = new ArrayList<DevConfig>();
    private String theme;
    private User user = new User();
    @Override
    public String toString() {
        return "GlobalConfig [announceLevel=" + announceLevel
                + ", songNameId=" + songNameId + ", clocks=" + clocks
                + ", deviceConfig=" + deviceConfig + ", theme=" + theme + "]";
    }
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static GlobalConfig mgc = null;
    public static GlobalConfig getInstance(){
        
        if(mgc == null){
            mgc = new GlobalConfig();
        }
        return mgc;
    }


    public int getAnnounceLevel() {
        return announceLevel;
    }


    public void setAnnounceLevel(int announceLevel) {
        this.announceLevel = announceLevel;
    }


    public int getSongNameId() {
        return songNameId;
    }


    public void setSongNameId(int songNameId) {
        this.songNameId = songNameId;
    }


    public List<Clock> getClocks() {
        return clocks;
    }


    public void setClocks(List<Clock> clocks) {
        this.clocks = clocks;
    }


    public List<DevConfig> getDeviceConfig() {
        return deviceConfig;
    }


    public void setDeviceConfig(List<DevConfig> deviceConfig) {
        this.deviceConfig = deviceConfig;
    }


    public String getTheme() {
        return theme;
    }


    public void setTheme(String theme) {
        this.theme = theme;
    }
    
    public User getUser(){
        return user;
    }
    public void setUser(User user){
        this.user = user;
    }

    /**
     * Returns the first entry whose deviceName equals name. When none matches it returns a fresh
     * empty DevConfig that is not added to the list, so edits to it are kept only if it is passed
     * to setDeviceConfig(DevConfig).
     */
    public DevConfig getDeviceConfigFromName(String name){
        DevConfig config;
        List<DevConfig> lists = getDeviceConfig();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getDeviceName().equals(name)) {
                config = lists.get(i);
                return config;
            }
        }
        config = new DevConfig();
        return config;
    }
    /**
     * Replaces by name: every entry with the same deviceName is removed, then dconf is appended at
     * the end. The i-- keeps the index on the element that slid into the removed slot; for [A, B,
     * A] and a new A the list becomes [B], then [B, A].
     */
    public void setDeviceConfig(DevConfig dconf){
        for (int i = 0; i < deviceConfig.size(); i++) {
            if(getDeviceConfig().get(i).getDeviceName().equals(dconf.getDeviceName())){
                getDeviceConfig().remove(i--);
            }
        }
        getDeviceConfig().add(dconf);
    }
    private Context c = null;
    private SharedPreferences rs = null;
    private SharedPreferences ws = null;
    private final String FILE_NAME="config";
    /**
     * Both preference handles open the same file, one for reads and one for writes.
     */
    public void setContext(Context c){
        this.c = c;
        rs = c.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        ws = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    
    /**
     * A missing key reads as "", which callers treat as not stored.
     */
    private String getItemString(String key){
        return rs.getString(key, "");
    }
    /**
     * Only "clocks" and "deviceConfig" are recognised; any other key returns null. An empty value
     * gives an empty list, and a parse error part way through keeps the elements added before it,
     * so a bad third element leaves two.
     */
    private List<?> getItemListString(String key){
        String jsonStr = getItemString(key);
        List<Clock> clocks = new ArrayList<Clock>();
        List<DevConfig> configs = new ArrayList<DevConfig>();
        if(jsonStr!=null && jsonStr.length()>0)
        {
            try {
                JSONArray ja = new JSONArray(jsonStr);
                if(key.equals("clocks"))
                {
                    for(int i=0; i< ja.length(); i++)
                    {
                        JSONObject j = ja.getJSONObject(i);
                        Clock clock = new Clock("","","");
                        clock.fromJSONObject(j);
                        clocks.add(clock);
                    }    
                }
                else
                if(key.equals("deviceConfig"))
                {
                    for(int i=0; i< ja.length(); i++)
                    {
                        JSONObject j = ja.getJSONObject(i);
                        DevConfig config = new DevConfig();
                        android.util.Log.v("GlobalConfig"," deviceConfig fromJSONObject:"+j.optString("deviceName")+" at:"+i);
                        config.fromJSONObject(j);
                        configs.add(config);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(key.equals("clocks")){
            return clocks;
        }else if(key.equals("deviceConfig")){
            return configs;
        }
        return null;
    }
    private void setItemString(String key,String value){
        SharedPreferences.Editor edit = ws.edit();
        edit.putString(key, value );
        // commit writes synchronously, so the value is stored by the time save returns.
        edit.commit();

    }
    /**
     * Uses the matching toJSONObject for each element. With any other key, or after an exception
     * part way through, it still stores the array built so far, at worst "[]".
     */
    private void setItemListString(String key,List<?> values){
        JSONArray jsons = new JSONArray();
        try {

            for(int i=0; i< values.size(); i++)
            {

                    if(key.equals("clocks")){
                        Clock clock = (Clock) values.get(i);
                    jsons.put(clock.toJSONObject());
                    }else if(key.equals("deviceConfig")){
                        DevConfig config = (DevConfig) values.get(i);
                        jsons.put(config.toJSONObject());
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setItemString(key, jsons.toString());
    }
    /**
     * Writes each field under its own key, e.g. announceLevel 3 as "3", then copies the fields
     * into the shared instance; when called on that instance itself, the copy leaves it unchanged.
     */
    public void save()
    {
        setItemString("announceLevel", announceLevel+"");
        setItemString("songNameId", songNameId+"");
        setItemListString("clocks",clocks);
        setItemListString("deviceConfig", deviceConfig);
        setItemString("user", user.toJSONObject().toString());
        setItemString("theme", theme);
        GlobalConfig gc = getInstance();
        gc.setAnnounceLevel(announceLevel);
        gc.setSongNameId(songNameId);
        gc.setClocks(clocks);
        gc.setDeviceConfig(deviceConfig);
        gc.setTheme(theme);
        gc.setUser(user);
    }

    public void load(){
        try {

            // Absent values default to announce level 1, song 0 and theme "day". Any exception here skips the
            // remaining fields, which keep their current values.
            announceLevel = Integer.parseInt(getItemString("announceLevel").length()>0 ? getItemString("announceLevel"):"1");
            songNameId = Integer.parseInt(getItemString("songNameId").length()>0 ?  getItemString("songNameId"):"0");
            // The casts match the key, since getItemListString builds a List<Clock> for "clocks"
            // and a List<DevConfig> for "deviceConfig".
            clocks = (List<Clock>) getItemListString("clocks");
            deviceConfig = (List<DevConfig>) getItemListString("deviceConfig");
            getItemString("user");
            // An empty stored user string leaves the current user fields as they are.
            user.fromJSONStr(getItemString("user"));
            theme = getItemString("theme").length()>0 ? getItemString("theme"):"day";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The copy runs even when an exception stopped reading, so the shared instance gets the
        // fields loaded before the failure plus the earlier values of the rest.
        GlobalConfig gc = getInstance();
        gc.setAnnounceLevel(announceLevel);
        gc.setSongNameId(songNameId);
        gc.setClocks(clocks);
        gc.setDeviceConfig(deviceConfig);
        gc.setTheme(theme);
        gc.setUser(user);
    }
}
