/*
 * Lets the user choose one of six reminder modes on a wheel and stores the choice in the App field
 * tixingfangshidefault as a one-based code from "1" to "6". The wheel works with zero-based
 * positions, so the listener adds one when storing and the initial position subtracts one when
 * loading. After each change the label is rebuilt from the stored code, not from the wheel. The
 * label and the wheel therefore agree only while the code stays between 1 and 6.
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

public class remindermodeActivity extends Activity {
	public App myApp;
	private TextView lablevalue;
	private LoopView pickervalue;
	private CustomTitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindermode);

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

		// The switch adds a string for i = 0, 1, 3, 4, 5 and 6. The list therefore holds
		// remindermode1 to remindermode6 in order, and position p stands for code p+1.
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i <= 6; i++) {
			switch (i){
				case 0:
					list.add(getString(R.string.remindermode1));
					break;
				case 1:
					list.add(getString(R.string.remindermode2));
					break;
				case 3:
					list.add(getString(R.string.remindermode3));
					break;
				case 4:
					list.add(getString(R.string.remindermode4));
					break;
				case 5:
					list.add(getString(R.string.remindermode5));
					break;
				case 6:
					list.add(getString(R.string.remindermode6));
					break;
				default:
					break;
			}
		}

        pickervalue.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);
				// Position 0 is stored as "1" and position 5 as "6".
				myApp.tixingfangshidefault = ""+(index+1);
				setLablevalue();
            }
        });

		// It reads only the App field, so it can run before the wheel has items.
		setLablevalue();

        pickervalue.setItems(list);
        // A stored code of "3" opens the wheel on position 2, which is the remindermode3 entry. If
        // the string is not a plain integer, parseInt throws NumberFormatException.
        pickervalue.setInitPosition(Integer.parseInt(myApp.tixingfangshidefault)-1);
        pickervalue.setTextSize(28);
	}

	public void setLablevalue(){
		// Any code other than "1" to "6" leaves the label as this single space. The checks are
		// separate ifs, and at most one can match because the codes differ.
		String remindermode = " ";
		if (myApp.tixingfangshidefault.equals("1")){
			remindermode = getString(R.string.remindermode1);
		}
		if (myApp.tixingfangshidefault.equals("2")){
			remindermode = getString(R.string.remindermode2);
		}
		if (myApp.tixingfangshidefault.equals("3")){
			remindermode = getString(R.string.remindermode3);
		}
		if (myApp.tixingfangshidefault.equals("4")){
			remindermode = getString(R.string.remindermode4);
		}
		if (myApp.tixingfangshidefault.equals("5")){
			remindermode = getString(R.string.remindermode5);
		}
		if (myApp.tixingfangshidefault.equals("6")){
			remindermode = getString(R.string.remindermode6);
		}
		lablevalue.setText(remindermode);
	}

}
