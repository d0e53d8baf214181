/*
 * Models one clock entry as three strings and converts it to and from a JSONObject, so lists of
 * clocks can be stored as JSON text.
 */
package com.bravirex.aideguard.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Clock {

    private String time;
    private String text;
    private String on;
    
    @Override
    public String toString() {
        return "Clock [time=" + time + ", text=" + text + ", on=" + on + "]";
    }
    
    public Clock(String time, String text, String on) {
        super();
        this.time = time;
        this.text = text;
        this.on = on;
    }
    public Clock() {
        super();
    }   
    
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getOn() {
        return on;
    }
    public void setOn(String on) {
        this.on = on;
    }

    /**
     * Null fields are written as empty strings, except on, which becomes "off"; so a Clock built
     * with no arguments serializes as time "", text "" and on "off".
     */
    public JSONObject toJSONObject() throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("time", time!=null?time:"");
        jo.put("text", text!=null?text:"");
        jo.put("on", on!=null?on:"off");
        return jo;
    }
    /**
     * Missing keys become empty strings, on included, so reading {"time":"07:30"} gives text ""
     * and on "" rather than "off".
     */
    public void fromJSONObject(JSONObject jo)throws JSONException{
        time = jo.has("time")?jo.getString("time"):"";
        text = jo.has("text")?jo.getString("text"):"";
        on = jo.has("on")?jo.getString("on"):"";
    }
}
