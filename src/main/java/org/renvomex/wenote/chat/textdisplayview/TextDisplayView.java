/*
 * Full-screen activity that shows the text of myApp.userchatmsg, formatted by
 * mainActivity.toMessageString, and closes when the layout or the text is tapped; both app fields
 * must be set before it starts.
 */
package org.renvomex.wenote.chat.textdisplayview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.renvomex.utils.DisplayUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class TextDisplayView extends Activity {

	public LinearLayout text_display_view;
	public ScrollView text_display_scroll_view;
	public App myApp;
	public TextView msgtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_text_display_view);

		myApp = (App) getApplication();

		text_display_view = (LinearLayout) this
				.findViewById(R.id.text_display_view);

		text_display_scroll_view = (ScrollView) this
				.findViewById(R.id.text_display_scroll_view);

		msgtext = (TextView) findViewById(R.id.msgtext);

		msgtext.setText(myApp.mainActivity.toMessageString(
				myApp.userchatmsg.msgtext, DisplayUtils.dip2px(this, 35.0F)));

		text_display_view.setOnClickListener(new View.OnClickListener() {
			// Both the container and the text close the screen, because a tap on the TextView does
			// not reach the parent's listener.
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		msgtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


}
