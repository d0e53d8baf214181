package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (not served by a registry): the calls the app makes to WeChat.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean openWXApp();

	boolean sendReq(SendMessageToWX.Req req);
}
