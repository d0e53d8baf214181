/*
 * Serializable record of a device's name, power value and the two flags isMaster and isMine, with
 * a toString that lists all four.
 */
package com.bravirex.aideguard.model;

import java.io.Serializable;

public class CommInfo implements Serializable{
    private static final long serialVersionUID = 1126636217000345681L;
    public String name;
    public int powerValue;
    public boolean isMaster;
    public boolean isMine;
    
    @Override
    public String toString() {
        return "CommInfo [isMaster=" + isMaster + ", isMine=" + isMine
                + ", name=" + name + ", powerValue=" + powerValue + "]";
    }
}
