package com.bravirex.aideguard.util;

import java.util.Locale;

/**
 * App-wide flags read once at start.
 */
public class Config {
	public static boolean isCNLanuage = "zh".equals(Locale.getDefault().getLanguage());
}
