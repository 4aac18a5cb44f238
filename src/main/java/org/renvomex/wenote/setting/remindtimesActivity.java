/*
 * Lets the user pick a count from 0 to 24 on a wheel and keeps it as a decimal string in the App
 * field tixingcishudefault. The listener writes the chosen position into the field and then
 * rebuilds the label from the field, so the label follows the stored value.
 */
package org.renvomex.wenote.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.setting.pickerview.LoopView;
import org.renvomex.wenote.setting.pickerview.OnItemSelectedListener;

public class remindtimesActivity extends Activity {
	public App myApp;
	private TextView lablevalue;
	private LoopView pickervalue;
	private CustomTitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindtimes);

		myApp = (App)getApplication();

		lablevalue = (TextView) findViewById(R.id.lablevalue);
		pickervalue = (LoopView) findViewById(R.id.pickervalue);

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});

		// The list has 25 entries, and entry i holds the number i. Only 1 uses the singular
		// reminderdanwei2 word; every other count uses reminderdanwei22.
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i <= 24; i++) {
			if (i == 1) {
				list.add(i+" "+getString(R.string.reminderdanwei2));
			} else {
				list.add(i+" "+getString(R.string.reminderdanwei22));
			}
		}

        pickervalue.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);
				myApp.tixingcishudefault = ""+index;
				setLablevalue();
            }
        });
		// It reads only the App field, so it can run before the wheel gets its items.
		setLablevalue();

        pickervalue.setItems(list);
        // A stored "4" opens the wheel on entry 4. If the string is not a plain integer, parseInt
        // throws NumberFormatException.
        pickervalue.setInitPosition(Integer.parseInt(myApp.tixingcishudefault));
        pickervalue.setTextSize(28);
	}

	public void setLablevalue(){
		// "1" shows "1 " plus reminderdanwei2, and "0" or "12" use reminderdanwei22, which matches
		// the wheel entry text.
		if (myApp.tixingcishudefault.equals("1")){
			lablevalue.setText(myApp.tixingcishudefault+" "+getString(R.string.reminderdanwei2));
		}else{
			lablevalue.setText(myApp.tixingcishudefault+" "+getString(R.string.reminderdanwei22));
		}
	}

}
