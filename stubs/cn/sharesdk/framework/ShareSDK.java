package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for the ShareSDK sign-in and share service (not served by a registry): the platforms
 * Wechat, SinaWeibo, Facebook and Twitter, none signed in.
 */
public class ShareSDK {
	private static final Platform[] platforms = { new Wechat(), new Platform("SinaWeibo"),
			new Platform("Facebook"), new Platform("Twitter") };

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		for (Platform p : platforms) {
			if (p.getName().equals(name))
				return p;
		}
		return null;
	}

	public static Platform[] getPlatformList() {
		return platforms.clone();
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
