package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK (not served by a registry). There is no WeChat on this machine: the
 * stand-in keeps the app ids registered, the requests sent and how often WeChat was asked to open,
 * for a test to read; a request with a message is taken, and WeChat never opens.
 */
public class WXAPIFactory {
	public static final List<String> registeredAppIds = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sentRequests = new ArrayList<SendMessageToWX.Req>();
	public static int openRequests;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				registeredAppIds.add(id);
				return true;
			}

			public boolean openWXApp() {
				openRequests++;
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (req == null || req.message == null)
					return false;
				sentRequests.add(req);
				return true;
			}
		};
	}
}
