/*
 * Serves as the shared base for the app's screens. Subclasses must supply endActivity and can call
 * initNavigationBar after setContentView to set up the common bar. Every onStop saves the
 * GlobalConfig singleton with the stopping activity as its context. exitApp sends the user to the
 * home screen and then ends the whole process.
 */
package com.bravirex.aideguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravirex.aideguard.customview.NavigationBar;
import com.bravirex.aideguard.model.GlobalConfig;

public abstract class BaseActivity extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public abstract void endActivity();
	
	public void exitApp()
	{		
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(home);
	    
	    // Home is started first; killProcess and System.exit then end this process, so no code
	    // after them runs.
	    int pid = android.os.Process.myPid();
	    android.os.Process.killProcess(pid);
	    System.exit(0);		
	}
	
	/**
	 * Must be called after a layout containing R.id.nav_bar is set, since the bar is looked up by
	 * that id. With a null listener, a default one finishes the given activity on button 0 and
	 * ignores any other button.
	 */
	public void initNavigationBar(final Activity activity, String leftBtnText, int leftBtnImg, String rightBtnText, int rightBtnImg, String title, NavigationBar.NavigationBarListener listener)
	{
		final NavigationBar nb = (NavigationBar) activity.findViewById(R.id.nav_bar);
		nb.setLeftBarButton(leftBtnText, leftBtnImg);
		nb.setRightBarButton(rightBtnText, rightBtnImg);
		nb.setBarTitle(title);
		
		if(listener != null)
			nb.setNavigationBarListener(listener);
		else
			nb.setNavigationBarListener(new NavigationBar.NavigationBarListener()
			{
				public void OnNavigationButtonClick(int which)
				{
					if(which==0)
						activity.finish();
				}
			});
	}
	
	protected void onStop()
	{
		super.onStop();
		// The context is reset to the stopping activity before each save, because the singleton is
		// shared by all screens.
		GlobalConfig config = GlobalConfig.getInstance();
		config.setContext(this);
		config.save();
	}
	
}
