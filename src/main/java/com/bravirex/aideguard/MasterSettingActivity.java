/*
 * Adds nothing to BaseActivity except an end hook that finishes the screen.
 */
package com.bravirex.aideguard;

public class MasterSettingActivity extends BaseActivity {
		
	@Override
	public void endActivity(){
		this.finish();
	}
}
