/*
 * Shows one paired device: the CommInfo in the launching intent's "info" extra supplies the title
 * and battery level, and the DevConfig in GlobalConfig whose device name matches supplies the
 * header picture, editable name and sky background. The header can be swapped for one of six
 * presets through HeaderDialog, or for a photo from the camera or album. Photos go through a crop
 * activity, and onActivityResult saves the cropped bitmap to a file and records its name. The
 * clock button edits GlobalConfig's clocks and reloads ClockService. onStop copies the name back
 * and adds devConfig to the global list when no entry for that device exists.
 */
package com.bravirex.aideguard;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravirex.aideguard.customview.ClockDialog;
import com.bravirex.aideguard.customview.HeaderDialog;
import com.bravirex.aideguard.model.CommInfo;
import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.service.ClockService;
import com.bravirex.aideguard.util.GraphicsUtil;
import com.bravirex.aideguard.util.VPImageIO;

import java.util.List;

public class MasterDeviceActivity extends BaseActivity implements
		HeaderDialog.dialogListener {

	private static final String HEADER_CUSTOM_IMG_PREFIX = null;
	/**
	 * Six preset headers; headerClick indexes this array with the dialog's position, and its 0–5
	 * range check matches this length.
	 */
	final int headerList[] = { R.drawable.masterheader1,
			R.drawable.masterheader2, R.drawable.masterheader3,
			R.drawable.masterheader4, R.drawable.masterheader5,
			R.drawable.masterheader6 };
	private RelativeLayout viewBk;
	private ImageView header;
	private EditText masterDeviceName;
	private ImageView powerValue;
	private ImageView rocket;
	private Button editclock;
	private CommInfo info;
	private ImageView headerBk;
	private HeaderDialog hdialog;
	/**
	 * MediaStore row created for the camera to write into, read again when the camera result
	 * arrives.
	 */
	private Uri cameraUri;
	private ClockDialog ddialog;
	private GlobalConfig config;

	/**
	 * Used as a fresh entry when no saved config matches; otherwise replaced by the matching
	 * object from the global list, so edits apply to that entry directly.
	 */
	DevConfig devConfig = new DevConfig();

	/**
	 * These request codes tell the camera, crop and album results apart in onActivityResult.
	 */
	final int CAMERA_CAPTURE = 1;
	final int PIC_CROP = 2;
	final int ALBUM = 3;
	private final String LOG_TAG = "MasterDeviceActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);

		// All setup runs inside one try, so an exception stops it at that point and is only
		// printed.
		try {

			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				info = (CommInfo) b.getSerializable("info");
			}

			config = GlobalConfig.getInstance();

			if (info != null) {
				super.initNavigationBar(this, null, R.drawable.backbtn, null,
						0, info.name, null);
			} else {
				super.initNavigationBar(this, null, R.drawable.backbtn, null,
						0, this.getString(R.string.tittleText1), null);
			}

			viewBk = (RelativeLayout) this.findViewById(R.id.viewBk);
			header = (ImageView) this.findViewById(R.id.header);
			headerBk = (ImageView) this.findViewById(R.id.headerbk);
			powerValue = (ImageView) this.findViewById(R.id.powerValue);
			masterDeviceName = (EditText) this
					.findViewById(R.id.masterDeviceName);
			editclock = (Button) this.findViewById(R.id.editclock);

			header.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// The header dialog is built once and reused, and the isShowing check stops a
					// second tap from showing it again.
					if (hdialog == null) {
						hdialog = new HeaderDialog(MasterDeviceActivity.this,
								R.style.Dialog);
						hdialog.setHeaderImgList(headerList);
						hdialog.setListener(MasterDeviceActivity.this);
					}

					if (!hdialog.isShowing()) {
						hdialog.show();
					}
				}
			});

			editclock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// A new clock dialog is built on each tap, seeded with the current clocks; on
					// dismiss its result is written back and ClockService reloads, so edited
					// alarms take effect.
					ddialog = new ClockDialog(MasterDeviceActivity.this,
							R.style.Dialog);
					ddialog.setClockConfig(config.getClocks());
					ddialog.show();
					ddialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							config.setClocks(ddialog.getClockConfig());
							ClockService cs = ClockService.getInstance();
							cs.reloadClockConfig();
						}
					});
				}
			});

			viewBk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.v(LOG_TAG, "  viewBk touch down. ");

				}
			});

			List<DevConfig> deviceConfig = config.getDeviceConfig();
			// The loop does not break, so if several entries share the name, the last one wins.
			for (int i = 0; i < deviceConfig.size(); i++) {
				DevConfig conf = deviceConfig.get(i);
				if (conf.getDeviceName() != null
						&& conf.getDeviceName().equals(info.name)) {
					devConfig = conf;
				}
			}

			String headerName = devConfig.getHeaderName();
			// A saved custom photo takes precedence over a preset; a preset id of 0 means none,
			// which the crop path sets.
			if (devConfig.getHeaderCustomer() != null
					&& devConfig.getHeaderCustomer().length() > 0) {
				GraphicsUtil graphicsUtil = new GraphicsUtil();
				Bitmap thePic = VPImageIO.readFromLocal(devConfig
						.getHeaderCustomer());
				int radius = 16;
				header.setImageBitmap(graphicsUtil
						.getCircleBitmap(thePic, radius));
			} else if (devConfig.getHeaderImg() != 0) {
				header.setImageResource(devConfig.getHeaderImg());
			}
			if (headerName != null)
				masterDeviceName.setText(headerName);

			// Only "day" and "night" change the background; any other theme keeps the layout's
			// default.
			if (config.getTheme() != null && config.getTheme().length() > 0) {
				setSkyBackground(config.getTheme());
			}

			// Bands are 76–100, 51–75 and 26–50, then 25 and below. Above 100 leaves the icon
			// unset. These returns end onCreate, so this must stay last.
			if (info.powerValue > 75 && info.powerValue <= 100) {
				powerValue.setImageResource(R.drawable.mpower100);
				return;
			}
			if (info.powerValue > 50 && info.powerValue <= 75) {
				powerValue.setImageResource(R.drawable.mpower75);
				return;
			}
			if (info.powerValue > 25 && info.powerValue <= 50) {
				powerValue.setImageResource(R.drawable.mpower50);
				return;
			}
			if (info.powerValue <= 25) {
				powerValue.setImageResource(R.drawable.mpower25);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setSkyBackground(String sky) {
		if (sky.equals("day")) {
			viewBk.setBackgroundResource(R.drawable.masterdaybk);
		} else if (sky.equals("night")) {
			viewBk.setBackgroundResource(R.drawable.masterlightbk);
		}
	}

	@Override
	public void endActivity() {
		this.finish();
	}

	@Override
	public void headerClick(HeaderDialog dialog, int postion) {
		// An out-of-range position leaves the header unchanged but still closes the dialog.
		// Choosing a preset clears the custom file name so the preset shows next time.
		if (postion >= 0 && postion <= 5) {
			int headerImgId = headerList[postion];
			devConfig.setHeaderImg(headerImgId);
			devConfig.setHeaderCustomer(null);
			header.setImageResource(devConfig.getHeaderImg());
		}
		dialog.dismiss();
	}

	@Override
	public void cameraBtnClick(HeaderDialog dialog) {
		// The camera writes the photo to cameraUri for cropping; without that target it returns
		// only a thumbnail and no data URI.
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(captureIntent, CAMERA_CAPTURE);
		hdialog.dismiss();
	}

	@Override
	public void albumBtnClick(HeaderDialog dialog) {
		Intent intent = new Intent();
		/*  open system album */
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(intent, ALBUM);
		hdialog.dismiss();
	}

	@Override
	public void dialogWillDimiss(HeaderDialog dialog) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_CAPTURE) {
				// user is returning from capturing an image using the camera
				performCrop(cameraUri);

			}

			// Camera and album results both go to performCrop, whose output comes back under
			// PIC_CROP.
			if (requestCode == ALBUM) {
				// user is returning from choosing an image from the system album
				Uri pickedImage = data.getData();
				performCrop(pickedImage);

			} else if (requestCode == PIC_CROP) {

				try {
					// get the returned data
					Bundle extras = data.getExtras();
					// get the cropped bitmap
					Bitmap thePic = extras.getParcelable("data");
					GraphicsUtil graphicsUtil = new GraphicsUtil();
					int radius = 16;
					header.setImageBitmap(graphicsUtil.getCircleBitmap(thePic,
							radius));

					// The name uses whole seconds, so 1234 s gives "custom_1234.bmp".
					String rangName = String.format("%s_%d.bmp",
							"custom",
							(int) (System.currentTimeMillis() / 1000));
					Log.v(LOG_TAG, " write file name: " + rangName);
					VPImageIO.writeToLocal(rangName, thePic);
					// Setting the file name and zeroing the preset makes onCreate take the
					// custom-photo branch next time.
					devConfig.setHeaderCustomer(rangName);
					devConfig.setHeaderImg(0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void performCrop(Uri picUri) {
		try {
			// Not every device has an activity for this action, so the ActivityNotFoundException
			// below shows a toast instead.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			// The crop is square, and the output is scaled to 256 × 256 pixels.
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 256);
			cropIntent.putExtra("outputY", 256);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	protected void onStop() {
		try {
			// The name field is copied back on every stop, so edits survive leaving the screen.
			devConfig.setHeaderName(masterDeviceName.getText() + "");
			devConfig.setDeviceName(info.name);
			// Adding only when no entry with this name exists keeps repeated stops from
			// duplicating it; an existing entry is already the object edited here.
			if (devConfig.getDeviceName() != null
					&& isDevConfigExist(info.name) == false) {
				config.getDeviceConfig().add(devConfig);
			}

			Log.v(LOG_TAG, " on stop ready to save:" + devConfig.toString()
					+ "  and global config:" + config);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}

	private boolean isDevConfigExist(String dev) {
		int i = 0;
		for (; i < config.getDeviceConfig().size(); i++) {
			DevConfig conf = config.getDeviceConfig().get(i);
			if (conf.getDeviceName() != null
					&& conf.getDeviceName().equals(dev))
				break;
		}
		// True only if the loop broke early: with three entries and a match at index 1, 1 ≠ 3
		// gives true; with no match, or an empty list, i equals the size and the result is false.
		return i != config.getDeviceConfig().size();
	}
}
