/*
 * Callback interface that receives the text decoded from a QR code image.
 */
package com.brareza.Zxing.Demo;

/** 
 * 二维码图片解码 回调接口
 */
public interface CaptureListener {
	public void onResaultCapture( String str );
}
