/*
 * Declares an Activity with no members, so only default Activity behaviour applies.
 */
package com.bravirex.aideguard;

import android.app.Activity;

public class PagerActivity extends Activity {
}
