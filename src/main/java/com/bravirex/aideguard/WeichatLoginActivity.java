/*
 * Adds only an empty endActivity override to BaseActivity, so that hook does nothing.
 */
package com.bravirex.aideguard;

public class WeichatLoginActivity extends BaseActivity {
    @Override
    public void endActivity() {

    }
}
