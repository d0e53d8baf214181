/*
 * Serializable holder for a single MoveImageView reference that belongs to a device's UI.
 */
package com.bravirex.aideguard.model;

import com.bravirex.aideguard.customview.MoveImageView;

import java.io.Serializable;

public class UIInfo implements Serializable{
    private static final long serialVersionUID = -2719229933078762335L;
    public MoveImageView imgView;
    
}
