/*
 * Lets the user pick a whole number from 0 to 120 on a wheel and keeps it as a decimal string in
 * the App field tixingjiangedefault. Each wheel change rewrites the field first and then rebuilds
 * the label from it, so the label always shows the stored value.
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

public class remindintervalActivity extends Activity {
	public App myApp;
	private TextView lablevalue;
	private LoopView pickervalue;
	private CustomTitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindinterval);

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

		// The list has 121 entries, and entry i holds the number i, so the wheel position and the
		// stored value are the same number. Only 1 takes the singular reminderdanwei3 word.
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i <= 120; i++) {
			if (i == 1) {
				list.add(i+" "+getString(R.string.reminderdanwei3));
			} else {
				list.add(i+" "+getString(R.string.reminderdanwei33));
			}
		}

        pickervalue.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);
				myApp.tixingjiangedefault = ""+index;
				setLablevalue();
            }
        });
		// It reads only the App field, so it can run before the wheel has items.
		setLablevalue();

        pickervalue.setItems(list);
        // A stored "15" opens the wheel on entry 15. If the string is not a plain integer,
        // parseInt throws NumberFormatException.
        pickervalue.setInitPosition(Integer.parseInt(myApp.tixingjiangedefault));
        pickervalue.setTextSize(28);

	}

	public void setLablevalue(){
		// "1" shows "1 " plus reminderdanwei3, and "0" or "30" use reminderdanwei33, which matches
		// the wheel entry text.
		if (myApp.tixingjiangedefault.equals("1")){
			lablevalue.setText(myApp.tixingjiangedefault+" "+getString(R.string.reminderdanwei3));
		}else{
			lablevalue.setText(myApp.tixingjiangedefault+" "+getString(R.string.reminderdanwei33));
		}
	}
}
