/*
 * Collects free-text feedback and, when the right navigation button is pressed, posts it on a
 * background thread with type feedback and an empty tel value. A progress dialog shows during the
 * request. A JSON reply counts as success only when its res field equals ok; any other reply or an
 * exception gives a failure alert, and a null reply gives the network message. showAlert,
 * showProcess and hideProcess move all UI work back to the main thread. A separate button opens a
 * research page in the browser.
 */
package com.bravirex.aideguard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.gui.CommonDialog;

import com.bravirex.aideguard.customview.NavigationBar;
import com.bravirex.aideguard.util.Comm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity
{
	private EditText content;
	private Button   researchbtn;
	private Dialog pd;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_suggestreply);
		
		super.initNavigationBar(this, null, R.drawable.backbtn, null, R.drawable.confirmbtn, getString(R.string.tittleText3), new NavigationBar.NavigationBarListener()
		{
			public void OnNavigationButtonClick(int which)
			{
				if(which==0)
					finish();
				else if(which==1)
				{
		            // The text is read on the main thread and captured as a final, so the worker
		            // thread never touches the EditText.
		            final String contentText = ""+content.getText();
		            
		            // Empty input stops here with an alert and sends nothing; whitespace-only text
		            // still passes this check.
		            if(contentText.length()==0)
		            {
		            	showAlert(getString(R.string.alertText19));
		            }
		            else
		            {           	
			            // Connectivity is checked before any thread starts, so an offline device
			            // gets the alert without a request being attempted.
			            if (Comm.isNetworkAvailable(FeedbackActivity.this)) 
			            {
							new Thread()
							{
								public void run() 
								{
									List<NameValuePair> params = new ArrayList<NameValuePair>();  									
							        try 
							        {
										params.add(new BasicNameValuePair("type", "feedback"));
										params.add(new BasicNameValuePair("text", contentText)); 
										params.add(new BasicNameValuePair("tel", ""));
		
										showProcess();
										String res = Comm.post("https://www.appserver.example/service/collection/", params, FeedbackActivity.this);
										// A null from Comm.post is treated as a connection
										// failure, separate from a reply the server rejected.
										if (res != null) 
										{
											JSONObject json = new JSONObject(res);
											if(json.has("res") && json.getString("res").equals("ok"))
											{
												showAlert(getString(R.string.alertText20));
											}
											else
											{
												showAlert(getString(R.string.alertText21));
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
							        	// JSON parse errors and network exceptions both end here.
							        	// hideProcess is called again because the normal-path call
							        	// was skipped.
							        	e.printStackTrace();
							        	showAlert(getString(R.string.alertText21));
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
			}
		});
		
		content = (EditText)findViewById(R.id.content);
		content.setHint("请填写反馈信息。");
		
		researchbtn = (Button)findViewById(R.id.researchbtn);
		researchbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String url = String.format("%sresearch.php?page=2&lang=%s","http://www.appserver.example/service/collection/","");
        		Comm.openUrl(url,FeedbackActivity.this);
			}
		});
		
		// pd is only read from click-triggered code, which runs after onCreate returns, so it is
		// set by then.
		pd = CommonDialog.ProgressDialog(this);
	}
	
	/**
	 * Posting through the content view's queue runs the dialog on the UI thread, so this may be
	 * called from the worker thread.
	 */
	private void showAlert(final String alertText)
	{
		content.post(new Runnable()
        {
        	public void run() 
        	{
        		Comm.showDialog("提示", alertText, FeedbackActivity.this);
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
				// The isShowing check makes a hide call harmless when the dialog is not visible.
				if(pd!=null && pd.isShowing())
				{	
					pd.dismiss();
				}
			}
		});
	}
	
	public void endActivity()
	{
		finish();
	}
}
