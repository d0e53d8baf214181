/*
 * Shows the app's main radar-style screen, where nearby tags reported by AideDeviceService appear
 * as movable icons placed by distance level. The master tag appears in a fixed header once it is
 * owned. When isBleReady is true, the fragment binds the service and registers itself as its
 * listener. Service callbacks then add devices, move or fade icons, raise alarms and finish
 * pairing. The static aideDevices list ties everything together: icon tags, the header tag, the
 * lost-child dialog tag and the QR scan's deviceIndex all store positions in it. Entries are only
 * ever appended, and the list is cleared in onDestroy. The alarm clock from ClockService is
 * checked on every distance update.
 */
package com.bravirex.aideguard.fragment;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.SlideMainActivity;
import com.bravirex.aideguard.customview.AnnounceLine;
import com.bravirex.aideguard.customview.AnnounceLineListener;
import com.bravirex.aideguard.customview.CustomAnimate;
import com.bravirex.aideguard.customview.MasterImageView;
import com.bravirex.aideguard.customview.MoveImageView;
import com.bravirex.aideguard.customview.SkyDayImage;
import com.bravirex.aideguard.customview.SkyNightImage;
import com.bravirex.aideguard.customview.TagAlertDialog;
import com.bravirex.aideguard.model.AideDevice;
import com.bravirex.aideguard.model.Clock;
import com.bravirex.aideguard.model.CommInfo;
import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.ScreenSize;
import com.bravirex.aideguard.model.ServiceDevice;
import com.bravirex.aideguard.model.UIInfo;
import com.bravirex.aideguard.service.AideDeviceService;
import com.bravirex.aideguard.service.AideDeviceServiceListener;
import com.bravirex.aideguard.service.ClockService;
import com.bravirex.aideguard.service.DistancePolicy;
import com.bravirex.aideguard.util.Comm;
import com.bravirex.aideguard.util.GraphicsUtil;
import com.bravirex.aideguard.util.VPImageIO;
import com.brareza.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the device-service callbacks and the announce-line callbacks. Most callbacks look up
 * the matching entry in aideDevices by ServiceDevice.equals before touching any views.
 */
public class MainFragment extends Fragment implements AideDeviceServiceListener,AnnounceLineListener{

	private String LOG_TAG = "MainFragment";
	
	/**
	 * Static, so the list outlives a single fragment instance. A device's index here is its
	 * identity for every click handler and dialog, so entries must never be reordered or removed
	 * one by one.
	 */
	private static List<AideDevice> aideDevices = new ArrayList<AideDevice>();
	private static String AIDE_UUID = "c319029d-ede2-4298-b24a-ad8f107c1151";
	private ScreenSize ss = ScreenSize.getInstance();
	private ClockService cs = ClockService.getInstance();//保证单例
	
	/**
	 * All three dialogs are built once in initDialog and then reused. Handlers check isShowing()
	 * before showing one, so a repeated alarm never stacks copies.
	 */
	private AlertDialog masterAlert;
	/**
	 * Carries a tag that holds the aideDevices index of the child tag that triggered it. Both the
	 * cancel button and the distance handler read that tag.
	 */
	private TagAlertDialog gpsAlert;
	private AlertDialog clockAlert;
	private GlobalConfig gc;
	
	/**
	 * Stays null until onServiceConnected runs. Code that needs it either checks for null first or
	 * runs only after the service has produced devices.
	 */
	private AideDeviceService mService;
	private RelativeLayout v;
	
	private AnnounceLine al;
	
	private ImageView scanAnimate;
	private ImageView scanBtn;
	private ImageView mapBtn;
	private MasterImageView masterHeader;
	
	private SkyDayImage dayImg;
	private SkyNightImage nightImg;
	
	/**
	 * Told the new level whenever the user drags the announce line. It may be null.
	 */
	private MainFragmentListener l;
	
	public void setListener(MainFragmentListener listener){
		l=listener;
	}
	
	public static MainFragment newInstance(){
		return new MainFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.v(LOG_TAG, " fragment onResume");
		
		try{
			updateDeviceImage();
			if(cs.isClockOn()){
				masterHeader.showClockFlag();
			}else{
				masterHeader.hideClockFlag();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.v(LOG_TAG, " fragment onDestroy");
		if(mService!=null){
			getActivity().unbindService(conn);
			aideDevices.clear();
			
		}
	}
	
	private ServiceConnection conn= new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AideDeviceService.ServiceBinder binder = (AideDeviceService.ServiceBinder)service;
			
			mService = binder.getService();
			mService.setListener(MainFragment.this);
			mService.setUiContext(MainFragment.this.getActivity());
			mService.start();
		}
	};
	/**
	 * Public switch set from outside this class. When true, onCreateView (and each didAddDevice)
	 * binds the service.
	 */
	public boolean isBleReady = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned RelativeLayout is the container that device
		// icons, sky views and the announce line are later added to.
		v = (RelativeLayout)inflater.inflate(R.layout.main_frame,null);
		
		dayImg = new SkyDayImage(this.getActivity());
		nightImg= new SkyNightImage(this.getActivity());
		
		gc = GlobalConfig.getInstance();
		// A null or empty theme leaves the layout's default background untouched.
		if(gc.getTheme()!=null && gc.getTheme().length()>0){
			setSkyBackground(gc.getTheme());
		}

		scanAnimate = (ImageView)v.findViewById(R.id.scan_animate);
		scanBtn = (ImageView)v.findViewById(R.id.scan_btn);
		
		scanBtn.setOnClickListener(new OnClickListener(){//点击扫描按钮

			@Override
			public void onClick(View view) {
				// Resets the alpha before replaying the spread animation, so repeated taps show it
				// again. The iBeacon scan is requested only once the service is bound.
				scanAnimate.setAlpha(1f);
				CustomAnimate.spread(scanAnimate);
				if(mService!=null){
					mService.startiBeaocnScan();
				}			

			}
		});
		
		mapBtn = (ImageView)v.findViewById(R.id.map_btn);
		mapBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Assumes the host activity is SlideMainActivity; any other host makes this cast
				// fail.
				SlideMainActivity activity = (SlideMainActivity)getActivity();
				activity.onListPressed("查看地图", new Bundle());
				
			}
		});

		masterHeader = (MasterImageView)v.findViewById(R.id.master_headerbk);
		masterHeader.setImageView(R.drawable.masterheader2);
		// The header starts hidden. It fades in once an owned master tag is connected or in range,
		// and fades out at level 5, on disconnect or on a master alarm.
		masterHeader.fadeOut();
		//if run in alarm clock mode
		if(cs.start()){
			masterHeader.showClockFlag();
		}else{
			masterHeader.hideClockFlag();
		}

		// Dialogs must exist before the service can start sending callbacks that show them, so
		// they are built before setupService.
		initDialog();
		
		if(isBleReady){
			setupService();
		}
		
		return v;
	}
	
	/**
	 * Builds the three reusable dialogs. The master alert's confirm and the lost-child alert's
	 * cancel both silence a tag through its own service reference. The clock alert's confirm
	 * cancels the ClockService announcement.
	 */
	private void initDialog(){
		// 母带报警提醒
		masterAlert = new AlertDialog.Builder(getActivity()).setTitle("提醒")  
		    .setMessage("是否取消母带报警?")  
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		   
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		            //关闭音乐
		        	AideDevice dev = getMasterDevice();
					if(dev!=null){
						dev.mService.deviceCancelAnnounce(dev.mDevice);
					}		   
		            dialog.dismiss();  
		        }  
		    })  
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		            dialog.dismiss();  
		        }  
		    })  
		    .create();  

		gpsAlert = new TagAlertDialog(getActivity());
		// 丢失提醒
		gpsAlert.setTitle("提醒"); 
		gpsAlert.setMessage("孩子可能走丢了，是否打开地图查看?");
		gpsAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		        	SlideMainActivity activity = (SlideMainActivity)getActivity();
		            activity.onListPressed("查看地图", new Bundle());
		            dialog.dismiss();  
		        }  
		    });
		gpsAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		            // The tag was set to the triggering child's index in didDoAnnounce just before
		            // the dialog was shown.
		            long tag = gpsAlert.getTag();
		        	AideDevice dev = aideDevices.get((int)tag);
		            
		            if(dev!=null){ 
		                //取消音乐
		            	dev.mService.deviceCancelAnnounce(dev.mDevice); 
		            }
		            
		            dialog.dismiss();  
		        }  
		    });
		
		// 闹钟提醒
		clockAlert = new AlertDialog.Builder(getActivity()).setTitle("提醒")  
		    .setMessage("是否取消闹钟?")  
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		   
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		        	// After this, cs.isCancel() stops the clock check in didGetDistance from
		        	// sounding the alarm again.
		        	cs.cancelAnnounce();	             
		            dialog.dismiss();  
		        }  
		    })  
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		            dialog.dismiss();  
		        }  
		    }) 
		    .create();  
		
	}
	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The result arrives asynchronously
	 * in conn.onServiceConnected.
	 */
	public void setupService(){
		//Start service init.
		Intent intent = new Intent(this.getActivity(),AideDeviceService.class);

		getActivity().bindService(intent, conn,Service.BIND_AUTO_CREATE);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * 添加一个设备
	 */
	@Override
	public void didAddDevice(ServiceDevice sDevice){
		Log.v(LOG_TAG,"add device:"+sDevice.name);
		final AideDevice newDev = new AideDevice();
		newDev.mDevice=sDevice;
		newDev.mService = mService;
		newDev.mUI=new UIInfo();
		
		newDev.mComm=new CommInfo();
		newDev.mComm.name=sDevice.name;
		newDev.mComm.powerValue=100;

		// Example: a width of 720 gives Comm.getIntRandom(610)+110, and a height of 1280 gives
		// Comm.getIntRandom(952)+164.
		int initX = Comm.getIntRandom(ss.getWidth()-110)+110;
		int initY = Comm.getIntRandom(ss.getHeight()-164-164)+164;
		
		newDev.mUI.imgView = new MoveImageView(getActivity(),new Point(initX,initY));
		
		// The tag is the list size before the add at the end of this method, so it equals this
		// device's index once added.
		newDev.mUI.imgView.img.setTag(aideDevices.size());
		
		newDev.mUI.imgView.setImageText(newDev.mComm.name);

		newDev.mUI.imgView.setImgClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// An unpaired tag that is not owned opens pairing, and an owned child tag opens
				// its detail page. A master tag's icon does nothing here, because the header has
				// its own click listener.
				Integer index = (Integer) v.getTag();
				AideDevice targetDevice= aideDevices.get(index);
				if(targetDevice.mDevice.authStatus==AideDeviceService.AUTHORIZE_UNDO
						&& !targetDevice.mComm.isMine){					
					deviceAuth(targetDevice,index);
				}else if(targetDevice.mComm.isMine && !targetDevice.mComm.isMaster){	
					SlideMainActivity activity = (SlideMainActivity)getActivity();
					Bundle params = new  Bundle();
					params.putSerializable("info", targetDevice.mComm);
					activity.onListPressed("子带详情", params);
				}
			}
			
		});	
		
		// Only the view work is posted to the UI thread; the list add below happens right away,
		// without waiting for the runnable.
		this.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				v.addView(newDev.mUI.imgView);	
				newDev.mUI.imgView.moveTo(new Point(initX,initY));
			}
		});
		
		// 加入设备列表
		aideDevices.add(newDev);
		
		if(isBleReady){
			setupService();
		}
	}
	
	/**
	 * 获距离信息
	 */
	@Override
	public void didGetDistance(ServiceDevice sDevice){
		AideDevice targetDev = getTargetDevice(sDevice);
		
		if(targetDev!=null){
			Log.v(LOG_TAG," didGetDistance -> sDevice:"+targetDev.mComm.name+"  with level:"
					+targetDev.mDevice.distanceLevel+" and Accuracy:"+targetDev.mDevice.mIbeaconDevice.getAccuracy());
			// Counts distance reports per device. With accuracy ≤16 at level 1, the 61st report
			// since the last reset makes the ticker 61 > 60, so power is requested and the count
			// restarts at 0.
			targetDev.powerTicker++;
			int distanceLevel = targetDev.mDevice.distanceLevel;
			double accurate = targetDev.mDevice.mIbeaconDevice.getAccuracy();
			
			if(accurate<=16 && distanceLevel==1 && targetDev.powerTicker>60){
				targetDev.mService.deviceGetPower(targetDev.mDevice);
				targetDev.powerTicker=0;
			}
			
			// The index picks the icon's horizontal slot and is compared with the lost-child
			// dialog's tag.
			int index = getTargetDeviceIndex(sDevice);
			targetDev.mComm.powerValue = targetDev.mDevice.powerValue;
			
			// Levels 1–4 move the icon, unless the service reports a dialog is up, and fade it
			// back in. Level 5 fades it out. Values outside 1–5 change nothing.
			if(distanceLevel>=1 && distanceLevel<=5){
				if(distanceLevel>=1 && distanceLevel<=4){
					Point p = getItemPostion(index,distanceLevel,accurate);
					
					if(!AideDeviceService.isDialogShow){
						targetDev.mUI.imgView.moveTo(p);
					}
					
				}
				if(distanceLevel==5){
					if(!targetDev.mComm.isMine){
						targetDev.mUI.imgView.fadeOut();
					}else{
						if(targetDev.mComm.isMaster){
							masterHeader.fadeOut();
						}else{
							targetDev.mUI.imgView.fadeOut();
						}
					}
				}else {
					if(!targetDev.mComm.isMine){
						targetDev.mUI.imgView.fadeIn();
					}else{
						if(targetDev.mComm.isMaster){
							if(masterAlert.isShowing()){
								masterAlert.dismiss();
							}
							masterHeader.fadeIn();
						}else{
							// Only dismisses the lost-child alert when it belongs to this device,
							// so one child returning does not close another child's alert.
							if(gpsAlert.isShowing()){
    		                    long tag = gpsAlert.getTag();
    		                    if(index==tag){
    		                    	   gpsAlert.dismiss();
    		                    }		                 			               
		                   }
							
							targetDev.mUI.imgView.fadeIn();
						}
						// Any owned tag seen again at levels 1–4 has its announcement cancelled.
						targetDev.mService.deviceCancelAnnounce(targetDev.mDevice); 
					}
				}
			}
			
			//检测闹钟逻辑
			if(cs.getTimeReachClock()!=null && !cs.isCancel()){
				Clock c = cs.getTimeReachClock();
				//主带闹起音乐
				AideDevice dev = getMasterDevice();
				if(dev!=null){
					dev.mService.deviceDoAnnounce(dev.mDevice, 1); 
				}
				Comm.doLocalAlert(getActivity(),"闹钟响了",c.getText());
				if(!clockAlert.isShowing()){
					clockAlert.show();
				}
			}
		}
	}
	
	@Override
	public void didReloadDevice(ServiceDevice sDevice){
		for(int i=0;i<aideDevices.size();++i){
			if(aideDevices.get(i).mDevice.equals(sDevice)){
				final MoveImageView iv = aideDevices.get(i).mUI.imgView;
				final String dname = sDevice.name;
				final AideDevice targetDev =aideDevices.get(i);
				targetDev.mComm.name=sDevice.name;
				if(Comm.isMasterDevice(sDevice.name)){
					targetDev.mComm.isMaster = true;
				}else{
					targetDev.mComm.isMaster = false;
				}
				
				DevConfig dconf = gc.getDeviceConfigFromName(sDevice.name);
				
				if(dconf.getPwd()!=null){
					targetDev.mComm.isMine = true;
					sDevice.authStatus = AideDeviceService.AUTHORIZE_OK;
					
					if(targetDev.mComm.isMaster){
							this.getActivity().runOnUiThread(new Runnable(){
								@Override
								public void run() {
									targetDev.mUI.imgView.removeAllViewsInLayout();
									masterHeader.fadeIn();
									updateDeviceImage();
								}
							});
						
						Integer index = getTargetDeviceIndex(sDevice);
						// Stores the index on the header, so its click handler looks up the
						// current master entry in aideDevices.
						masterHeader.setTag(index);
						masterHeader.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								Integer index = (Integer) v.getTag();
								AideDevice targetDevice= aideDevices.get(index);
								
								SlideMainActivity activity = (SlideMainActivity)getActivity();
								Bundle params = new  Bundle();
								params.putSerializable("info", targetDevice.mComm);
								activity.onListPressed("母带详情", params);
							}
							
						});
					}else{
						this.getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								updateDeviceImage();
							}
							
						});
					}
				}else{
					// A tag with no saved password keeps its icon and just shows the new name.
					this.getActivity().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							updateDeviceImage();
							iv.setImageText(dname);
						}
						
					});
				}
				// Stops at the first match, since names and indexes are resolved from this one
				// entry.
				break;
			}
		}
	}
	
	@Override
	public boolean didDoAnnounce(ServiceDevice sDevice,int level){
		boolean action =false;
		Log.v(LOG_TAG," didDoAnnounce level:"+level +"  with device's name:"+sDevice.name);
		AideDevice targetDev = getTargetDevice(sDevice);
		int targetDevIndex = getTargetDeviceIndex(sDevice);
		
		if(targetDev!=null){
			if(!targetDev.mComm.isMine){
				Log.v(LOG_TAG,"exit because the device isn't mine!");
			}else{
				// 仅在母带离开提醒范围时才叫
				if(targetDev.mComm.isMaster && level == 4){
					masterHeader.fadeOut();
					// A song id of 0 means no music is configured, so only the visual alarm is
					// shown.
					if(gc.getSongNameId()!=0){
						Comm.playMusic(getActivity(),gc.getSongNameId());
					}
					action = true;
					if(!masterAlert.isShowing()){
						// Posting to the root view puts dialog.show() on the view's UI thread.
						v.post(new Runnable(){
							@Override
							public void run() {
								masterAlert.show();
							}				
						});
					}
				}
				
				// 仅在子带超出距离时叫
				if(!targetDev.mComm.isMaster && (level==1 || level ==4)){
					targetDev.mUI.imgView.triggleAnnounce();
					if(gc.getSongNameId()!=0){
						Comm.playMusic(getActivity(),gc.getSongNameId());
					}else{
						Log.v(LOG_TAG," not set default music.");
					}
					action = true;
					//与母带同时叫					
					AideDevice dev = getMasterDevice();
					if(dev!=null){
						dev.mService.deviceDoAnnounce(dev.mDevice, 4);
					}
					if(level ==4){
						// Copied into a final local for the runnable. The dialog's tag is set just
						// before show(), so its cancel button silences this child.
						final int index = targetDevIndex;
						if(!gpsAlert.isShowing()){
							v.post(new Runnable(){
								@Override
								public void run() {
									gpsAlert.setTag(index);
									gpsAlert.show();
								}				
							});
						}
					}

				}
			}
		}
		return action;
	}

	@Override
	public void didBleConnect(ServiceDevice sDevice) {
		AideDevice targetDev = getTargetDevice(sDevice);
		
		if(targetDev!=null){
			if(targetDev.mComm.isMaster && targetDev.mComm.isMine){
				masterHeader.fadeIn();
			}
		}
	}


	@Override
	public void didBleDisConnect(ServiceDevice sDevice) {
		AideDevice targetDev = getTargetDevice(sDevice);
		if(targetDev!=null){
			if(targetDev.mComm.isMaster  && targetDev.mComm.isMine ){
				masterHeader.fadeOut();
			}
		}
	}


	@Override
	public void didGetBlePwdFinished(final ServiceDevice sDevice,
			String pwd) {
		final AideDevice targetDev = getTargetDevice(sDevice);
		if(targetDev!=null && pwd.length()>0){
			targetDev.mComm.isMine=true;
			int defalutImg=-1;
			if(targetDev.mComm.isMaster){
				defalutImg = R.drawable.masterheader1;
			}else{
				defalutImg = R.drawable.slaverdevice1;
			}
			DevConfig dconf = gc.getDeviceConfigFromName(targetDev.mComm.name);
			dconf.setDeviceName(targetDev.mComm.name);
			dconf.setHeaderImg(defalutImg);
			dconf.setHeaderName(targetDev.mComm.name);
			dconf.setPwd(pwd);
			
			gc.setDeviceConfig(dconf);
			
			if(targetDev.mComm.isMaster){		
				this.getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						targetDev.mUI.imgView.removeAllViewsInLayout();
						masterHeader.fadeIn();
						updateDeviceImage();
					}					
					
				});
				
				Integer index = getTargetDeviceIndex(sDevice);
				masterHeader.setTag(index);
				masterHeader.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Integer index = (Integer) v.getTag();
						AideDevice targetDevice= aideDevices.get(index);
						
						SlideMainActivity activity = (SlideMainActivity)getActivity();
						Bundle params = new  Bundle();
						params.putSerializable("info", targetDevice.mComm);
						activity.onListPressed("母带详情", params);
					}
					
				});
			}
			
			this.getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					updateDeviceImage();
				}
				
			});
			
		}			
	}
	
	/**
	 * Linear search by ServiceDevice.equals; returns null when the device was never added.
	 */
	AideDevice getTargetDevice(ServiceDevice dev){
		for(int i =0;i<aideDevices.size();i++){
			AideDevice adev = aideDevices.get(i);
			if(adev.mDevice.equals(dev)){
				return adev;
			}
		}
		return null;
	}
	
	/**
	 * Same search as getTargetDevice but returns the index, or -1 when absent.
	 */
	int getTargetDeviceIndex(ServiceDevice dev){
		for(int i =0;i<aideDevices.size();i++){
			AideDevice adev = aideDevices.get(i);
			if(adev.mDevice.equals(dev)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first entry flagged as master, whether or not it is owned, or null.
	 */
	AideDevice getMasterDevice(){
		for(int i =0;i<aideDevices.size();i++){
			AideDevice dev = aideDevices.get(i);
			if(dev.mComm.isMaster){
				return dev;
			}
		}
		return null;
	}
	
	/**
	 * Maps a distance level and accuracy to screen coordinates. Level 1 falls between about 3/9
	 * and 5.8/9 of the height, scaled by accuracy (0 puts it lowest, 8 at 3/9 of the height).
	 * Levels 2 and 3 sit at fixed heights, and level 4 leaves y at 0.
	 */
	Point getItemPostion(int index,int distanceLevel ,double accuracy){
		double yDistance = 0;
		
		if(distanceLevel==1){
			// Example with height 1280 and accuracy 4: 426.67 + (4/8)·320 = 586.67, so y = 586.
			// Accuracy above 8 makes the second term negative, moving the icon above the 3/9 line.
			yDistance=ss.getHeight()*3f/9f+(8-accuracy)/8*(ss.getHeight()*2f/8f);
		}else if(distanceLevel==2){
			yDistance=ss.getHeight()*3f/9f;
		}else if(distanceLevel==3){
			yDistance=ss.getHeight()*1f/9f;
		}
		
		int x = 0;
		int y = (int) yDistance;
		int partX = ss.getWidth()/5;
		// Five slots fan out from the centre: index 0 in the middle, 1/2 one fifth of the width
		// right/left, 3/4 two fifths right/left. Outer slots drop by 12 and 24 pixels. Example
		// width 720: partX = 144, index 1 → x = 360+144−55 = 449. Any other index keeps x at 0.
		switch(index){
			case 0:
				x = ss.getWidth()/2-55;
				break;
			case 1:
				x = ss.getWidth()/2+partX-55;
				y+=12;
				break;
			case 2:
				x = ss.getWidth()/2-partX-55;
				y+=12;
				break;
			case 3:
				x = ss.getWidth()/2+partX*2-55;
				y+=24;
				break;
			case 4:
				x = ss.getWidth()/2-partX*2-55;
				y+=24;
				break;
		}
		
		return new Point(x,y);
	}
	
	/**
	 * Matches each saved DevConfig to devices by name. A custom image path is preferred, cropped
	 * to a circle; otherwise a nonzero image resource is used. Child tags change their icon and
	 * label, while a master changes only the header image.
	 */
	private void updateDeviceImage(){
		List<DevConfig> devcs = gc.getDeviceConfig();
		for(int i=0;i<devcs.size();i++){
			for(int j=0;j<aideDevices.size();j++){
				if(aideDevices.get(j).mComm.name.equals(devcs.get(i).getDeviceName())){
					MoveImageView iv = aideDevices.get(j).mUI.imgView;
					DevConfig dconf = devcs.get(i);
					
					String headerName = dconf.getHeaderName();
					if(!aideDevices.get(j).mComm.isMaster){
						if(dconf.getHeaderCustomer()!=null && dconf.getHeaderCustomer().length()>0){
							GraphicsUtil graphicsUtil = new GraphicsUtil();
							Bitmap thePic= VPImageIO.readFromLocal(dconf.getHeaderCustomer());					
							iv.setImageBitMap(graphicsUtil.getCircleBitmap(thePic,16),
									R.drawable.slaverdevicebk);
						}else if(dconf.getHeaderImg()!=0){
							iv.setImageView(dconf.getHeaderImg(),R.drawable.slaverdevicebk);
						}
						if(dconf.getHeaderName()!=null){
							iv.setImageText(headerName);
						}				
					}else{
						if(dconf.getHeaderCustomer()!=null && dconf.getHeaderCustomer().length()>0){
							GraphicsUtil graphicsUtil = new GraphicsUtil();
							Bitmap thePic= VPImageIO.readFromLocal(dconf.getHeaderCustomer());					
							masterHeader.img.setImageBitmap(graphicsUtil.getCircleBitmap(thePic,16));
						}else if(dconf.getHeaderImg()!=0){
							masterHeader.setImageView(dconf.getHeaderImg());
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the drawn line, the saved config and DistancePolicy on the same level. al exists only
	 * after screenSizeLoadFinished has run.
	 */
	public void setAnnounceLinePosition(int position){
		al.setAnnounceLine(position);
		gc.setAnnounceLevel(position);
		DistancePolicy.setAnnounceLevel(position);
	}
	
	public void setTheme(String theme){
		setSkyBackground(theme);
	}
	
	/**
	 * Creates the announce line once the screen size is known and restores only levels 1 or 2. Any
	 * other saved value leaves the line at its default. Must run after onCreateView, because the
	 * line is added to v.
	 */
	public void screenSizeLoadFinished(ScreenSize s) {
		al = new AnnounceLine(getActivity(),s);
		al.setListener(this);
		if(gc.getAnnounceLevel()==1){
			al.setAnnounceLine(1);
			DistancePolicy.setAnnounceLevel(1);			
		}else if(gc.getAnnounceLevel()==2){
			al.setAnnounceLine(2);
			DistancePolicy.setAnnounceLevel(2);
		}
		v.addView(al);
	}
	
	/**
	 * deviceIndex is the value passed to CaptureActivity in createQRPwdDialog. The scanned text
	 * goes to the service's password check.
	 */
	public void notifyQRCodeResault(final int deviceIndex, final String resault){
		AideDevice targetDevice= aideDevices.get(deviceIndex);
		mService.deviceChkPwdMatch(targetDevice.mDevice, resault);
	}

	public void createQRPwdDialog(final ServiceDevice sDevice, final int index){
		new AlertDialog.Builder(getActivity())  
	    .setTitle(String.format("%s请求配对", sDevice.name))
	    .setPositiveButton("二维码扫描", new DialogInterface.OnClickListener() {
	        @Override  
	        public void onClick(DialogInterface dialog, int which) { 
	        	dialog.dismiss();
	        	Intent to = new Intent(getActivity(), CaptureActivity.class);
	        	
	            to.putExtra("deviceIndex", index); 
	            // Started through the activity, so the scan result is delivered to
	            // SlideMainActivity's onActivityResult rather than to this fragment.
	            getActivity().startActivityForResult(to, SlideMainActivity.REQUEST_START_QRSCAN);
	        }  
	    }) 
	    .setNeutralButton("手动输入",new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	        	dialog.dismiss();
	        	createManualPwdDialog(sDevice,index);
	        }  
	    })  
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	        }  
	    })  
	    .show();
	}
	
	/**
	 * Lets the user type the pairing password instead of scanning it.
	 */
	public void createManualPwdDialog(final ServiceDevice sDevice, final int index){
		final EditText dialogEdit = new EditText(getActivity());
		
		new AlertDialog.Builder(getActivity())  
	    .setTitle(String.format("%s请求配对", sDevice.name))
	    .setView(dialogEdit) 
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            // Concatenating with "" turns the Editable into a String before it is checked.
	            mService.deviceChkPwdMatch(sDevice, ""+dialogEdit.getText());  
	            dialog.dismiss();  
	        }  
	    })  
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	        }  
	    })  
	    .show();
	}
	
	/**
	 * Pairing is offered only when a BLE device object is known for the tag. Otherwise a BLE scan
	 * is started instead.
	 */
	public void deviceAuth(final AideDevice device,final int index){
		final ServiceDevice sDevice = device.mDevice;		
		if(sDevice.mBleDevice!=null ){
			this.createQRPwdDialog(sDevice,index);
		}else{
			mService.startbleScan();
		}
	}
	
	@Override
	public void didSetAnnounceLineLevel(int level) {
		gc.setAnnounceLevel(level);
		DistancePolicy.setAnnounceLevel(level);
		if(l!=null){
			l.announceLineSet(level);
		}
	}
	
	@Override
	public void didClickFlag() {
		SlideMainActivity a = (SlideMainActivity)this.getActivity();
		a.showMenu();
	}
	
	private void setSkyBackground(String sky){
		// A null or unrecognised theme leaves the current background and sky views as they are.
		if(sky!=null){
			// The other sky view is removed before adding this one, unless it is shown already; only
			// the day view is animated.
			if(sky.equals("day")){
				v.setBackgroundResource(R.drawable.daybk);
				v.removeView(nightImg);
				if(dayImg.getParent()==null)
					v.addView(dayImg);
				dayImg.startAnimation();
			}else if(sky.equals("night")){
				v.setBackgroundResource(R.drawable.lightbk);
				v.removeView(dayImg);
				if(nightImg.getParent()==null)
					v.addView(nightImg);
			}
		}
	}
	
	private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            final int what = msg.what;

            switch (what)
            {
                case 1:
                {

                }
            }
        }
    }
	
}
