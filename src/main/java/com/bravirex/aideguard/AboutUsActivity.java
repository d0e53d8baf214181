/*
 * Shows the about screen. Back on the navigation bar closes it, and help opens the guide screen
 * and then closes this one. Tapping the url text view opens whatever text it currently shows
 * through Comm.openUrl.
 */
package com.bravirex.aideguard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravirex.aideguard.customview.NavigationBar;
import com.bravirex.aideguard.util.Comm;

public class AboutUsActivity extends BaseActivity
{
	private TextView url;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_aboutus);
		
		super.initNavigationBar(this, null, R.drawable.backbtn, null, R.drawable.helpbtn, getString(R.string.tittleText4), new NavigationBar.NavigationBarListener()
		{
			public void OnNavigationButtonClick(int which)
			{
				// Index 0 is handled as the left (back) button and 1 as the right (help) button,
				// matching the images passed just above.
				if(which==0)
					finish();
				else if(which==1)
				{
					Intent to = new Intent(AboutUsActivity.this,GuideActivity.class);
					startActivity(to);
					finish();
				}
			}
		});
		
        url = (TextView) findViewById(R.id.url);
        url.setClickable(true);
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Prefixing an empty string turns the displayed CharSequence into a String before
            	// it is handed to Comm.openUrl.
            	String urlText = ""+url.getText();
            	Comm.openUrl(urlText, AboutUsActivity.this);
            }
        });
	}
	
	public void endActivity()
	{
		finish();
	}
}
