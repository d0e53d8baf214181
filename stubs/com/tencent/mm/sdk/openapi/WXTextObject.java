package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (not served by a registry): a text message body.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
