/*
 * Tests the map screen: the network location provider is switched on before each test, and fix
 * feeds positions through the shadow LocationManager. The tests check that a fix centres the
 * camera, that the share button sends edited text to the WeChat timeline, that sharing is refused
 * without a fix or an account, and that WeChat's refresh broadcast registers the app id.
 */
package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppRun {
	private LocationManager locations;

	@Before
	public void networkLocationOn() {
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fixes that fix delivers come from the network provider, so this provider must be
		// enabled for them.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * Builds a network fix stamped with the current time and delivers it to every listener
	 * registered with the shadow, then runs idle() so that work posted in response has happened
	 * before the caller asserts.
	 */
	private void fix(double latitude, double longitude) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		idle();
	}

	@Test
	public void locationSharedToWechatTimeline() throws Exception {
		// setup() takes the activity through create, start and resume, so its location listener
		// exists before the first fix.
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity map = c.get();
		fix(39.9, 116.4);
		AMap aMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(39.9, aMap.getCameraPosition().target.latitude, 1e-9);
		// The camera must sit exactly at zoom 19; the latitude may differ from the fix by at most
		// 1e-9.
		assertEquals(19f, aMap.getCameraPosition().zoom, 0f);

		ShareSDK.getPlatform("Wechat").setAccount("wx-user");
		map.findViewById(R.id.nav_right).performClick();
		EditText text = (EditText) shadowOf(latestDialog()).getView();
		// Coordinates are written with six decimals, so 116.4 appears as 116.400000 and longitude
		// comes before latitude.
		assertTrue(text.getText().toString().contains("longitude=116.400000&latitude=39.900000"));
		text.setText("我的孩子在公园走丢了");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The request carries the text typed over the prefilled one, not the prefilled
		// coordinates.
		SendMessageToWX.Req sent = WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertEquals("我的孩子在公园走丢了", ((WXTextObject) sent.message.mediaObject).text);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		c.pause().stop().destroy();
		// No update listener remains after destroy, so the activity must unregister itself during
		// teardown.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void shareRefusedWithoutLocationOrAccount() throws Exception {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.findViewById(R.id.nav_right).performClick();
		// Before any fix the location check is refused first; only after fix does the missing
		// account become the refusal.
		assertEquals("暂时无法确定您当前的位置。", ShadowToast.getTextOfLatestToast());
		fix(39.9, 116.4);
		map.findViewById(R.id.nav_right).performClick();
		assertEquals("您还没登录微信账号。", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.sentRequests.isEmpty());
	}

	@Test
	public void wechatRefreshRegistersTheApp() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		assertEquals("[YOUR_WECHAT_APP_ID]", WXAPIFactory.registeredAppIds.toString());
	}
}
