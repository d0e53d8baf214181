/*
 * Callbacks from AnnounceLine: the level after each drag release, and button clicks.
 */
package com.bravirex.aideguard.customview;

public interface AnnounceLineListener {
    void didSetAnnounceLineLevel(int level);
    void didClickFlag();
}
