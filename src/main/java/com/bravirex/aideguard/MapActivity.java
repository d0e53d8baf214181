/*
 * Displays an AMap map, acts as the map's location source and lets the user post their current
 * position to WeChat Moments. onCreate sets up the navigation bar, then init finds the map
 * fragment and, if AMapUtil.checkReady accepts the map, setUpMap registers this activity for every
 * map callback and as its LocationSource. The map then drives activate and deactivate, and
 * onDestroy also calls deactivate. Each AMapLocation fix is stored in mLoc, recenters the camera
 * and feeds the map's location layer. The nav bar's share button reads mLoc, so sharing works only
 * after at least one fix has arrived.
 */
package com.bravirex.aideguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bravirex.aideguard.customview.NavigationBar;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.project.amap.AMapUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class MapActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		LocationSource, AMapLocationListener {
	
	private static final LatLng marker1 = new LatLng(39.244260, 100.183220);
	private static final LatLng marker2 = new LatLng(39.254260, 100.183320);
	private static final LatLng marker3 = new LatLng(39.364260, 100.183420);
	private static final LatLng marker4= new LatLng(39.274260, 100.183520);
	private static final LatLng marker5 = new LatLng(39.584260, 100.183620);
	private AMap aMap;
	private IWXAPI api;
	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	/**
	 * Latest fix from onLocationChanged, null until the first one; the share dialog refuses to
	 * open while it is null.
	 */
	private AMapLocation mLoc;
	private String LOG_TAG = "MarkerActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// Both steps look up views or fragments from activity_map, so they must follow
		// setContentView.
		this.initNavigationBar(this);
		init();
		
		// This handle is read only when the user confirms the share dialog.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");		
	}
	
	public void initNavigationBar(final Activity activity){
		NavigationBar nb = (NavigationBar)activity.findViewById(R.id.nav_bar); 
		nb.setLeftBarButton(null, R.drawable.backbtn); 
		nb.setRightBarButton(null, R.drawable.weixin); 
		nb.setBarTitle(this.getString(R.string.tittleText5));
		nb.setNavigationBarListener(new NavigationBar.NavigationBarListener(){
			@Override
			public void OnNavigationButtonClick(int which) {
				// Index 0 closes the screen and 1 opens the share flow; any other value is
				// ignored.
				if(which == 0){
					activity.finish();
				} else if (which == 1){
					createWeichatDialog();
				}
			}
		});
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Only the first call looks up the fragment; later calls return at once.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.map)).getMap();			
			// When the check fails, setUpMap is skipped, so no location source is registered, no
			// updates start here and sharing keeps showing the no-location toast.
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}
	
	/**
	 * Location updates end with the screen, whether or not the map has deactivated its source.
	 */
	@Override
	protected void onDestroy() {
		// deactivate tolerates repeat calls: after the first, mAMapLocationManager is null and
		// only the fields are reset.
		deactivate();
		super.onDestroy();
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {	
		aMap.getUiSettings().setZoomControlsEnabled(true);		
		
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Turning on my-location after setLocationSource is what makes the map call activate on
		// this activity.
		aMap.setMyLocationEnabled(true);
	}
	
	private void createWeichatDialog(){
		Log.v("SendToWXActivity", " send text.");		
		String editLocation = null;
		final EditText editor = new EditText(this); 
		
		if(mLoc != null){
			// The dialog opens only when the ShareSDK Wechat platform reports valid; otherwise a
			// toast says no WeChat account is logged in.
			ShareSDK.initSDK(this);
	        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
	        
	        if(wx.isValid()){
	        	// Longitude comes first, then latitude, each to six decimals: longitude 100.18322
	        	// and latitude 39.24426 become longitude=100.183220&latitude=39.244260.
	        	editLocation =  String.format("%s  %s?longitude=%f&latitude=%f",
						"我的孩子跑远了，请帮我在附近找找 ", 
						"http://www.childfinder.example/server/lostmap.php",
						mLoc.getLongitude(), mLoc.getLatitude());      
	        	// The text stays editable, and whatever is in the field when the user confirms is
	        	// what gets sent.
	        	editor.setText(editLocation);
	        	new AlertDialog.Builder(this).setTitle("是否发送到求助消息到微信朋友圈?") 
				.setView(editor)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {  
						// Appending an empty string turns the Editable into a String.
						String text = editor.getText() + "";      
						WXTextObject textObj = new WXTextObject();
						textObj.text = text;
						 
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.description = text;
						 
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("text");
						req.message = msg;
						// The Timeline scene posts to Moments, not to a single chat.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						// The toast reports only the boolean that sendReq returns.
						boolean res = api.sendReq(req);
						
						if(res)
						{
							Toast.makeText(MapActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MapActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					} 
				}) 
				.setNegativeButton("取消",null).show();
	        	
	        } else {
	        	Toast.makeText(this, "您还没登录微信账号。", Toast.LENGTH_SHORT).show();
	        }
		}  else {
			Toast.makeText(this, "暂时无法确定您当前的位置。", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	
	@Override
	public void onInfoWindowClick(Marker arg0) {
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
	
	@Override
	public void onMapLoaded() {
	}
	
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
	}
	
	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}
	
	@Override
	public void onMarkerDragStart(Marker arg0) {
	}
	
	/**
	 * 开始 定位.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;		
		// Repeated activate calls only swap the listener; a second manager and request are never
		// created while one exists.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 60000, 10, this);
			Toast.makeText(this, "启动定位中...", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 停止 定位.
	 */	
	@Override
	public void deactivate() {		
		// Once the listener is cleared, a late fix still updates mLoc but no longer moves the
		// camera.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Resetting to null lets the next activate build a fresh manager and request updates
		// again.
		mAMapLocationManager = null;
	}
	
	/**
	 * These platform LocationListener callbacks are only logged; the fixes this screen uses arrive
	 * through the AMapLocation overload.
	 */
	public void onLocationChanged(Location arg0) {
		Log.v(LOG_TAG, "onLocationChanged(Location) = " + arg0.toString());
	}
	
	public void onProviderDisabled(String arg0) {
		Log.v(LOG_TAG, "onProviderDisabled = " + arg0.toString());		
	}
	
	public void onProviderEnabled(String arg0) {
		Log.v(LOG_TAG, "onProviderEnabled = " + arg0.toString());		
	}
	
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		Log.v(LOG_TAG, "onStatusChanged = " + String.format("arg0 = %s arg1 = %d arg2 = %s",
				arg0, arg1, arg2.toString()));		
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.v(LOG_TAG, "onLocationChanged(AMapLocation) = " + amapLocation.toString());
		// Stored even after deactivation, so sharing can still use the last known position.
		mLoc = amapLocation;
		if (mListener != null){
			LatLng coord = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			
			// Every fix recenters the map and then zooms to level 19, which overrides any pan or
			// zoom the user made.
			aMap.moveCamera(CameraUpdateFactory.newLatLng(coord));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
			Log.v(LOG_TAG, "onLocationChanged ");
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
		}
	}
	
	private String buildTransaction(final String type) {
		// With type "text" and a clock reading of 1000 ms the result is "text1000"; a null type
		// gives just "1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : 
			type + System.currentTimeMillis();	 
	}
}
