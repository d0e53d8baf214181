/*
 * Opens the camera on resume, shows its preview in the layout's SurfaceView and gets each preview
 * frame through onPreviewFrame. Each frame's brightness is binarized and handed to a QR reader,
 * and the first frame that decodes goes to onResaultCapture. That method returns the text with the
 * caller's deviceIndex and finishes the screen. onPause releases the camera, so onResume must open
 * it again each time the screen comes back.
 */
package com.brareza.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.bravirex.aideguard.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描: decodes the camera's preview frames until a QR code reads, then returns its text as
 * "result" with the "deviceIndex" it was started with.
 */
public class CaptureActivity extends Activity implements CaptureListener, Camera.PreviewCallback {
	private static final String LOG_TAG = "CaptureActivity";
	private SurfaceView preview;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A camera that can't be opened or attached is only logged, and the screen then shows
			// no preview and returns no result.
			camera = Camera.open();
			camera.setPreviewDisplay(preview.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(LOG_TAG, "camera", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so that no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame: from 0,0, at full width and height, not mirrored. Only the
		// first width*height bytes are read, which is the Y plane of the preview data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			onResaultCapture(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (ReaderException e) {
			// no QR code in this frame: wait for the next
		}
	}

	public void onResaultCapture(String str) {
		Intent data = new Intent();
		data.putExtra("result", str);
		data.putExtra("deviceIndex", getIntent().getIntExtra("deviceIndex", -1));
		setResult(RESULT_OK, data);
		finish();
	}
}
