/*
 * Shows the activity_user_diqu layout under a custom title bar. Both the back key and the bar's
 * left button only finish the activity and write nothing to the App object.
 */
package org.renvomex.wenote.meinfo;

import android.app.Activity;
import android.os.Bundle;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class user_diquActivity extends Activity {
	public App myApp;
	private CustomTitleBar titlebar;
	
	 @Override  
	 public void onBackPressed() {
		finish();
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_diqu);
			myApp = (App)getApplication();
			titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
			titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
				
				// The right button has no action on this screen.
				@Override
				public void onRightClickListener() { 
					 
				}
				
				@Override
				public void onLeftClickListener() { 
					finish();
				}
			});
	 }
}
