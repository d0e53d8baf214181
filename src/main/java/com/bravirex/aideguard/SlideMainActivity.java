/*
 * Hosts the main screen, with MainFragment in main_content and SetListFragment in menu_content.
 * Each fragment reports to this activity as its listener, and the activity relays between them. On
 * create it records the screen size and asks to turn Bluetooth on when it is off. MainFragment is
 * marked ready for Bluetooth only when the adapter is already enabled or that request comes back
 * OK. Menu picks open other screens, QR-scan results go back to MainFragment, and the global
 * config is saved on every pause.
 */
package com.bravirex.aideguard;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.bravirex.aideguard.fragment.MainFragment;
import com.bravirex.aideguard.fragment.MainFragmentListener;
import com.bravirex.aideguard.fragment.SetListFragment;
import com.bravirex.aideguard.fragment.SetListFragmentListener;
import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.ScreenSize;
import com.bravirex.aideguard.util.Comm;

import java.util.ArrayList;

/**
 * The main screen after login: MainFragment, with SetListFragment as a menu that showMenu()
 * shows and hides.
 */
public class SlideMainActivity extends FragmentActivity implements SetListFragmentListener, MainFragmentListener {
	/**
	 * A result for this request code carries the deviceIndex and result extras that
	 * CaptureActivity sets.
	 */
	public static final int REQUEST_START_QRSCAN = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	private MainFragment mainFragment;
	private SetListFragment setListFragment;
	private View menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slidemain);
		menu = findViewById(R.id.menu_content);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The size is recorded before the fragments are made, because onPostCreate hands this same
		// instance to MainFragment.
		ScreenSize.getInstance().setSize(dm.widthPixels, dm.heightPixels);

		mainFragment = MainFragment.newInstance();
		mainFragment.setListener(this);
		setListFragment = SetListFragment.newInstance();
		setListFragment.setListener(this);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			mainFragment.isBleReady = true;
		} else {
			// When there is no adapter, or it is off, the system request is started, and
			// isBleReady then waits for an OK result in onActivityResult.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}

		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content, mainFragment)
				.add(R.id.menu_content, setListFragment)
				.commit();
	}

	/**
	 * Runs once the fragments' views exist (they are made in onStart).
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mainFragment.screenSizeLoadFinished(ScreenSize.getInstance());
	}

	public void showMenu() {
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void onListPressed(String name, Bundle params) {
		Class<?> target = null;
		if (name.equals("查看地图")) {
			target = MapActivity.class;
		} else if (name.equals("母带详情")) {
			target = MasterDeviceActivity.class;
		} else if (name.equals("子带详情")) {
			target = SlaverDeviceActivity.class;
		} else if (name.equals("提醒铃声")) {
			target = SongActivity.class;
		} else if (name.equals("意见反馈")) {
			target = FeedbackActivity.class;
		} else if (name.equals("关于我们")) {
			target = AboutUsActivity.class;
		} else if (name.equals("取回密码")) {
			target = GetPwdActivity.class;
			// For the password screen, each configured tag's name goes into one of two lists by
			// its last letter: names ending in M are masters and all others count as slaves.
			ArrayList<String> masterList = new ArrayList<String>();
			ArrayList<String> slaverList = new ArrayList<String>();
			for (DevConfig dc : GlobalConfig.getInstance().getDeviceConfig()) {
				if (Comm.isMasterDevice(dc.getDeviceName())) {
					masterList.add(dc.getDeviceName());
				} else {
					slaverList.add(dc.getDeviceName());
				}
			}
			params.putStringArrayList("masterList", masterList);
			params.putStringArrayList("slaverList", slaverList);
		}
		// A name that matches no entry opens nothing, and params reach the new screen as its
		// extras.
		if (target != null) {
			Intent to = new Intent(this, target);
			to.putExtras(params);
			startActivity(to);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refused Bluetooth request or a cancelled scan changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_ENABLE_BT) {
			mainFragment.isBleReady = true;
			mainFragment.setupService();
		} else if (requestCode == REQUEST_START_QRSCAN) {
			mainFragment.notifyQRCodeResault(data.getIntExtra("deviceIndex", -1), data.getStringExtra("result"));
		}
	}

	public void didThemeChange(String theme) {
		mainFragment.setTheme(theme);
	}

	/**
	 * distance is the level before the menu's switch toggles it.
	 */
	public void distanceSet(int distance) {
		// Level 1 becomes 2 and any other value becomes 1, so MainFragment gets the level after
		// the toggle (1 gives 2, 2 gives 1).
		mainFragment.setAnnounceLinePosition(distance == 1 ? 2 : 1);
	}

	/**
	 * Passes the level on to the menu so that its distance picture matches the line.
	 */
	public void announceLineSet(int distance) {
		setListFragment.setDistanceImageView(distance);
	}

	/**
	 * Saved on pause, before a screen started from here (the login screen after logout) loads it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		GlobalConfig config = GlobalConfig.getInstance();
		config.setContext(this);
		config.save();
	}
}
