/*
 * Builds a password-recovery form of five entry rows, each a FrameLayout holding a background
 * image and an EditText. The master and slave name rows are pre-filled from comma-joined string
 * lists passed in the launching intent. On submit, master, slave and email are required, the email
 * is validated, and a phone number is validated if one is entered. All five fields are then posted
 * with type getpwd on a background thread while a progress dialog shows. A JSON reply whose res
 * equals ok reports that the password was sent to the given email. Any other reply or an exception
 * shows a failure alert, and a null reply shows the network message. A second button opens the
 * messaging app through the IWXAPI instance.
 */
package com.bravirex.aideguard;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.gui.CommonDialog;

import com.bravirex.aideguard.util.Comm;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetPwdActivity extends BaseActivity
{
	private RelativeLayout bkImg;
	private FrameLayout masterName,slaverName,email,telNumber,addr;
	private TextView notiText;
	private Button getPwdBtn,weixinGetPwdBtn;
	private Dialog pd;
	/**
	 * These empty lists are replaced in onCreate by the intent extras, which are null when an
	 * extra is absent, hence the null checks below.
	 */
	private ArrayList<String> masterList = new ArrayList<String>();
	private ArrayList<String> slaverList = new ArrayList<String>();
	private IWXAPI api;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_getpwd);
		
		masterList = getIntent().getStringArrayListExtra("masterList");
		slaverList = getIntent().getStringArrayListExtra("slaverList");
		
		// A null listener selects BaseActivity's default, where the back button finishes this
		// screen.
		super.initNavigationBar(this, null, R.drawable.backbtn, null, 0, getString(R.string.tittleText7), null);
		
		bkImg = (RelativeLayout)findViewById(R.id.bkImg);
		
		masterName = (FrameLayout)findViewById(R.id.masterName);
		slaverName = (FrameLayout)findViewById(R.id.slaverName);
		email = (FrameLayout)findViewById(R.id.email);
		telNumber = (FrameLayout)findViewById(R.id.telNumber);
		addr = (FrameLayout)findViewById(R.id.addr);
		
		notiText = (TextView)findViewById(R.id.notiText);
		getPwdBtn = (Button)findViewById(R.id.getPwdBtn);
		weixinGetPwdBtn = (Button)findViewById(R.id.weixinGetPwdBtn);
		pd = CommonDialog.ProgressDialog(this);
				
		setEditTextEntry(email,R.drawable.entry_email,"邮箱",null,InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		setEditTextEntry(telNumber,R.drawable.entry_tel,"电话",null,InputType.TYPE_CLASS_PHONE);	
		setEditTextEntry(addr,R.drawable.entry_addr,"地址",null,InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		
		// A missing or empty list leaves the field blank with only its hint, so the user types the
		// name by hand.
		if(masterList!=null && masterList.size()>0)
			setEditTextEntry(masterName,R.drawable.entry_mastername,"母带出厂名(如:Aide000S)",getDeviceListName(masterList),InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		else
			setEditTextEntry(masterName,R.drawable.entry_mastername,"母带出厂名(如:Aide000S)",null,InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
			
		if(slaverList!=null && slaverList.size()>0)
			setEditTextEntry(slaverName,R.drawable.entry_slavername,"子带出厂名(如:Aide000S)",getDeviceListName(slaverList),InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		else
			setEditTextEntry(slaverName,R.drawable.entry_slavername,"子带出厂名(如:Aide000S)",null,InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		
		getPwdBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// All fields are read on the UI thread and captured as finals before the worker
				// thread starts.
				final String masterText = getEditTextString(masterName);
				final String slaverText = getEditTextString(slaverName);
				final String emailText = getEditTextString(email);
				final String telNumberText = getEditTextString(telNumber);
				final String addrText = getEditTextString(addr);
				
				// Only master, slave and email are required; phone and address may be empty.
				if(masterText.length()==0 || slaverText.length()==0 || emailText.length() == 0)
				{
					showAlert(getString(R.string.alertText25));
				}				
				else if(!Comm.isValidateEmail(emailText))
				{
					showAlert(getString(R.string.alertText29));
				}
				else if(telNumberText.length()>0 && !Comm.isMobileNumber(telNumberText))
				{
					showAlert(getString(R.string.alertText30));
				}
				else
				{	
					if(Comm.isNetworkAvailable(GetPwdActivity.this))
					{
						new Thread()
			            {
				        	public void run() 
						    {	  
						       List<NameValuePair> params = new ArrayList<NameValuePair>();  
							        
						        try 
						        {
									params.add(new BasicNameValuePair("type", "getpwd"));
									params.add(new BasicNameValuePair("masterText", masterText)); 
									params.add(new BasicNameValuePair("slaverText", slaverText));
									params.add(new BasicNameValuePair("email", emailText));
									params.add(new BasicNameValuePair("tel", telNumberText));
									params.add(new BasicNameValuePair("addr", addrText));
		
									showProcess();
									// This call blocks the worker thread until Comm.post returns
									// its response string or null.
									String res = Comm.post("https://www.appserver.example/service/collection/", params, GetPwdActivity.this);
									if (res != null) 
									{
										Log.v("GetPwdActivity","Comm.post res:"+res);
										JSONObject json = new JSONObject(res);
										if(json.has("res") && json.getString("res").equals("ok"))
										{
											showAlert(String.format("%s%s","密码已发送到您的邮箱:",emailText));
										}
										else
										{
											showAlert(getString(R.string.alertText27));
										}
									} 
									else 
									{								        
								        showAlert("网络无法连接.");
									}
								    hideProcess();      
						        }
						        catch (Exception e)
						        {
						        	e.printStackTrace();
						        	showAlert(getString(R.string.alertText27));
						        	hideProcess();
						        }
						    }
			            }.start();
					}
					else
					{
			        	showAlert("网络无法连接.");
					}					
				}
			}
		});
		
		weixinGetPwdBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// api is assigned at the end of onCreate, and clicks only arrive after onCreate
				// returns, so it is set by then.
				api.openWXApp();
			}
		});
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	}
	
	/**
	 * Each entry row must contain views with the ids text_bk_img and text. Text is applied only
	 * when non-null, so null keeps the field empty with its hint showing.
	 */
	private void setEditTextEntry(FrameLayout frameLayout, int bkImgResID, String hintText, String text, int inputType)
	{
		ImageView iv = (ImageView)frameLayout.findViewById(R.id.text_bk_img);
		iv.setImageResource(bkImgResID);

		EditText et = (EditText)frameLayout.findViewById(R.id.text);
		et.setHint(hintText);
		if(text!=null)
			et.setText(text);
		et.setInputType(inputType);
	}
	
	private String getEditTextString(FrameLayout frameLayout)
	{
		EditText et = (EditText)frameLayout.findViewById(R.id.text);
		return et.getText().toString();
	}
	
	/**
	 * Joins names with commas: ["A1","B2","C3"] gives "A1,B2,C3". The empty check looks at the
	 * accumulated result, so leading empty names vanish (["","B"] gives "B") while later ones
	 * leave a gap (["A","","C"] gives "A,,C").
	 */
	private String getDeviceListName(List<String> deviceList)
	{
    	String nameList ="";
		for(int i=0; i<deviceList.size(); i++)
    	{  		
    		if(nameList.equals(""))
    		{
    			nameList = String.format("%s",deviceList.get(i));
    		}
    		else
    		{
    			nameList = String.format("%s,%s",nameList,deviceList.get(i));
    		}
    	}
    	return nameList;
	}
	
	/**
	 * The alert is queued through bkImg's handler so it runs on the UI thread when called from the
	 * worker.
	 */
	private void showAlert(final String alertText)
	{
		bkImg.post(new Runnable()
        {
        	public void run() 
        	{
        		Comm.showDialog("提示", alertText, GetPwdActivity.this);
        	}
        });
	}
	
	private void showProcess()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{	
				if(pd!=null)
					pd.show();
			}
		});
	}

	private void hideProcess()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Dismissing only while showing keeps repeated hide calls from both the success
				// and exception paths harmless.
				if(pd!=null && pd.isShowing())
				{	
					pd.dismiss();
				}
			}
		});
	}
	
	/**
	 * Implements BaseActivity's abstract hook by closing this screen.
	 */
	public void endActivity()
	{
		finish();
	}
}
