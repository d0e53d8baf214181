/*
 * Shows and edits per-device settings for the device passed in the launching intent as a
 * serialized CommInfo: header image, editable name, theme-dependent rocket imagery and a
 * battery-level image. onCreate looks up a DevConfig with the same device name in the GlobalConfig
 * singleton's list, or keeps a fresh one. Tapping the header opens a HeaderDialog whose callbacks
 * either pick a built-in image or start a camera or album request. Camera and album results are
 * chained into a system crop request, and the cropped bitmap is written locally and recorded as
 * the custom header. onStop copies the edited name into the DevConfig and adds it to the global
 * list when no entry with that device name is already there.
 */
package com.bravirex.aideguard;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravirex.aideguard.customview.HeaderDialog;
import com.bravirex.aideguard.model.CommInfo;
import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.util.GraphicsUtil;
import com.bravirex.aideguard.util.VPImageIO;

import java.util.List;

public class SlaverDeviceActivity extends BaseActivity implements HeaderDialog.dialogListener {
    /**
     * Device description from the "info" extra; its name is the key used both to find an existing
     * DevConfig and to tag a new one.
     */
    private CommInfo info;
    private ImageView header;
    private ImageView headerBk;

    private ImageView rocket;
    private ImageView rocketLight;
    private ImageView powerValue;

    private RelativeLayout viewBk;

    private EditText subDeviceName;
    /**
     * Built-in header drawables; headerClick accepts indexes 0 to 5, so this array's six entries
     * and that bound must change together.
     */
    final int headerList[] = {R.drawable.slaverdevice1,R.drawable.slaverdevice2,
            R.drawable.slaverdevice3,R.drawable.slaverdevice4,
            R.drawable.slaverdevice5,R.drawable.slaverdevice6};
    /**
     * Created lazily on the first header tap and then reused; the camera and album callbacks
     * dismiss it through this field.
     */
    private HeaderDialog hdialog;
    /**
     * Kept in a field because the capture result arrives in a later onActivityResult call, which
     * needs this URI to start the crop.
     */
    private Uri cameraUri;

    private GlobalConfig config;
    /**
     * Starts as an empty DevConfig; when onCreate finds a stored entry it replaces this reference,
     * so later edits change the object already held in the global list.
     */
    DevConfig devConfig = new DevConfig();

    /**
     * Request codes that onActivityResult uses to tell apart the camera, crop and album results.
     */
    final int CAMERA_CAPTURE = 0x01;
    final int PIC_CROP = 0x02;
    final int ALBUM = 0x03;

    private static final String HEADER_CUSTOM_IMG_PREFIX = null;
    private final String LOG_TAG = "SlaverDeviceActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slaver);

        try {

            // Extras may be absent; info then stays null and the title falls back to a fixed
            // string below.
            Bundle b = getIntent().getExtras();
            if(b != null) {
                info = (CommInfo) b.getSerializable("info");
            }

            config = GlobalConfig.getInstance();

            if(info!=null){
                super.initNavigationBar(SlaverDeviceActivity.this,null,R.drawable.backbtn,null,0,
                        info.name, null);
            }
            else{
                super.initNavigationBar(SlaverDeviceActivity.this,null,R.drawable.backbtn,null,0,
                        getString(R.string.tittleText2), null);
            }
            rocket = (ImageView)findViewById(R.id.rocket);
            rocketLight = (ImageView)findViewById(R.id.rocketLight);
            viewBk = (RelativeLayout)findViewById(R.id.viewBk);
            header = (ImageView)findViewById(R.id.header);
            headerBk = (ImageView)findViewById(R.id.headerbk);
            powerValue = (ImageView)findViewById(R.id.powerValue);
            subDeviceName = (EditText)findViewById(R.id.subDeviceName);

            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(hdialog == null){
                        hdialog = new HeaderDialog(SlaverDeviceActivity.this,R.style.Dialog);
                        hdialog.setHeaderImgList(headerList);
                        hdialog.setListener(SlaverDeviceActivity.this);
                    }
                    if(!hdialog.isShowing()){
                        hdialog.show();
                    }
                }
            });

            //查找已存在的DevConfig信息
            List<DevConfig> dc = config.getDeviceConfig();
            // Linear search by device name; the first match wins, and with no match the fresh
            // DevConfig from the field initializer is kept.
            for(int i=0;i<dc.size();i++){
                DevConfig c = dc.get(i);
                if(c.getDeviceName()!=null && c.getDeviceName().equals(info.name)){
                    devConfig = c;
                    break;
                }
            }

            Log.v(LOG_TAG," load dev config:" + devConfig.toString() + "  and global config:" +
                    config.toString()+"  and info name:" + info.toString());

            //根据config信息显示
            if(devConfig.getHeaderCustomer()!=null && devConfig.getHeaderCustomer().length() > 0){
                GraphicsUtil graphicsUtil = new GraphicsUtil();
                Bitmap thePic = VPImageIO.readFromLocal(devConfig.getHeaderCustomer());
                header.setImageBitmap(graphicsUtil.getCircleBitmap(thePic, 16));
            }
            else if(devConfig.getHeaderImg()!=0){
                header.setImageResource(devConfig.getHeaderImg());
            }

            // A null header name means this config never stored one, so it is seeded from the
            // device name and shown in the edit box.
            if(devConfig.getHeaderName()!=null){
                subDeviceName.setText(devConfig.getHeaderName());
            }
            else{
                //如果为初始化创建
                if(info.name!=null && info.name.length() > 0){
                    devConfig.setHeaderName(info.name);
                    subDeviceName.setText(info.name);
                }
            }

            //如果有已保存的主题，设置该主题
            if(config.getTheme()!=null && config.getTheme().length() > 0){
                setSkyBackground(config.getTheme());
            }

            // Maps battery percent to one of four images, e.g. 80 gives spower100, 60 gives
            // spower75, 30 gives spower50 and 10 gives spower25; a value above 100 matches no
            // branch and leaves the image unchanged.
            if(info.powerValue > 75 && info.powerValue <= 100)
                powerValue.setImageResource(R.drawable.spower100);
            else if(info.powerValue > 50 && info.powerValue <=75)
                powerValue.setImageResource(R.drawable.spower75);
            else if(info.powerValue > 25 && info.powerValue <= 50)
                powerValue.setImageResource(R.drawable.spower50);
            else if(info.powerValue <= 25){
                powerValue.setImageResource(R.drawable.spower25);
            }

        }catch (Exception e){
            // Any exception during setup is printed and the remaining steps are skipped, leaving
            // those views as the layout defines them.
            e.printStackTrace();
        }
    }

    /**
     * Only "day" and "night" change the rocket, its light and the background; any other theme
     * string leaves them as they are.
     */
    private void setSkyBackground(String sky){
        if(sky.equals("day")){
            //设置成白天
            rocket.setImageResource(R.drawable.rocketday);
            rocketLight.setImageResource(R.drawable.rocketflashday);
            viewBk.setBackgroundResource(R.drawable.slaverdaybk);
        }
        else if(sky.equals("night")){
            rocket.setImageResource(R.drawable.rocketnight);
            rocketLight.setImageResource(R.drawable.rocketflashnight);
            viewBk.setBackgroundResource(R.drawable.slaverlightbk);
        }
    }

    @Override
    public void endActivity() {

        finish();
    }

    @Override
    public void headerClick(HeaderDialog dialog, int index) {
        // Choosing a built-in image clears the custom file name, so onCreate's precedence check
        // shows the built-in next time.
        if(index >= 0 && index<=5){
            int headerImgId = headerList[index];
            devConfig.setHeaderImg(headerImgId);
            devConfig.setHeaderCustomer(null);
            header.setImageResource(devConfig.getHeaderImg());
        }

        // The dialog closes whether or not the index was in range.
        dialog.dismiss();

    }

    @Override
    public void cameraBtnClick(HeaderDialog dialog) {
        // The camera writes the photo to cameraUri, which onActivityResult passes to performCrop;
        // without that target it returns only a thumbnail and no data URI.
        Intent captureIntent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Inserting empty ContentValues creates a new image entry in shared storage and returns
        // its URI for the camera to write into.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(captureIntent,CAMERA_CAPTURE);
        hdialog.dismiss();
    }

    @Override
    public void albumBtnClick(HeaderDialog dialog) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,ALBUM);
        hdialog.dismiss();
    }

    @Override
    public void dialogWillDimiss(HeaderDialog dialog) {

    }

    /**
     * Camera and album results both lead to performCrop, whose PIC_CROP result is stored; results
     * other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == CAMERA_CAPTURE) {
                performCrop(cameraUri);
            }
            else if(requestCode == ALBUM){
                //相册的类型
                Uri picUri = data.getData();
                performCrop(picUri);
            }
            //如果是剪裁的返回
            else if (requestCode == PIC_CROP) {
                try {
                    Bundle extras = data.getExtras();
                    // The bitmap is in the "data" extra because performCrop asked for return-data.
                    Bitmap thePic = extras.getParcelable("data");
                    GraphicsUtil graphicsUtil = new GraphicsUtil();
                    header.setImageBitmap(graphicsUtil.getCircleBitmap(thePic, 16));

                    //保存
                    String rangName = String.format("%s_%d.bmp","custom",(int)(System.currentTimeMillis()/1000));
                    Log.v(LOG_TAG," write file name: " + rangName);
                    VPImageIO.writeToLocal(rangName,thePic);

                    //设置本次的应用
                    devConfig.setHeaderCustomer(rangName);
                    // Resetting the built-in id to 0 keeps onCreate from falling back to an older
                    // built-in choice.
                    devConfig.setHeaderImg(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests a square 1:1 crop scaled to 256 by 256 pixels, with the result returned as a bitmap
     * and handled in the PIC_CROP branch of onActivityResult.
     */
    private void performCrop(Uri picUri) {
        try {
            //call the standard crop action intent
            //(the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            // Reached when no installed activity handles the crop intent; the header stays
            // unchanged.
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onStop() {
        try{
            // Appending "" turns the EditText's contents into a String before storing the edited
            // name.
            devConfig.setHeaderName(subDeviceName.getText() + "");
            devConfig.setDeviceName(info.name);
            // An entry found in onCreate is already in the list and is updated in place; only a
            // new config with a device name is appended, so no second entry is added for that
            // name.
            if(devConfig.getDeviceName()!=null && !isDevConfigExist(info.name)){
                config.getDeviceConfig().add(devConfig);
            }
            Log.v(LOG_TAG," on stop ready to save:" + devConfig.toString() +
                    "  and global config:" + config);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs after the save attempt even if it threw, since the catch above swallows the
        // exception.
        super.onStop();
    }

    /**
     * The loop leaves i at the list size only when no entry matched, so any index below the size
     * means a config with this device name exists.
     */
    private boolean isDevConfigExist(String devName){
        int i=0;
        for(i=0;i<config.getDeviceConfig().size();i++){
            DevConfig dc = config.getDeviceConfig().get(i);
           if(dc.getDeviceName()!=null && dc.getDeviceName().equals(devName)){
               break;
           }
        }
        if(i!=config.getDeviceConfig().size()){
            return true;
        }
        else return false;
    }
}
