package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (not served by a registry): the content of a message.
 */
public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
