/*
 * Edits a quiet-hours range with two hour wheels, start and end, that each offer 00:00 to 24:00.
 * The chosen positions are kept as decimal strings in the App fields dontdisturbstart and
 * dontdisturbend. Each wheel's listener updates only its own field and then rebuilds the summary
 * label from both fields, so the label always shows the latest pair. When start and end are equal,
 * the label shows the dontdisturbclose text instead of a range.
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

public class dontdisturbActivity extends Activity {
	public App myApp;
	private TextView dontdisturblable;
	private LoopView dontdisturstart;
	private LoopView dontdisturend;
	private CustomTitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dontdisturb);

		myApp = (App)getApplication();

		dontdisturblable = (TextView) findViewById(R.id.dontdisturblable);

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

		// It runs before the wheels are looked up, because it reads only the two App fields and
		// the label view.
		setLablevalue();

		dontdisturstart = (LoopView) findViewById(R.id.dontdisturstart);
		dontdisturend = (LoopView) findViewById(R.id.dontdisturend);

		// Positions 0 to 9 are zero-padded, so position 7 reads "07:00" and position 24 reads
		// "24:00". The list has 25 entries in all, and both wheels get this same list object.
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i <= 24; i++) {
			if (i <= 9){
				list.add("0"+i+":00");
			}else{
				list.add(i+":00");
			}
		}

        dontdisturstart.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);
				myApp.dontdisturbstart = ""+index;
				setLablevalue();
            }
        });
        dontdisturstart.setItems(list);
        // A stored "22" opens this wheel on "22:00". If the string is not a plain integer,
        // parseInt throws NumberFormatException.
        dontdisturstart.setInitPosition(Integer.parseInt(myApp.dontdisturbstart));
        dontdisturstart.setTextSize(28);

        dontdisturend.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);
				myApp.dontdisturbend = ""+index;
				setLablevalue();
            }
        });
        dontdisturend.setItems(list);
        // The end wheel is read and stored in the same way as the start wheel, so position and
        // stored number stay equal.
        dontdisturend.setInitPosition(Integer.parseInt(myApp.dontdisturbend));
        dontdisturend.setTextSize(28);
	}

	public void setLablevalue(){
		if (myApp.dontdisturbstart.equals(myApp.dontdisturbend)){
			dontdisturblable.setText(getString(R.string.dontdisturbclose));
		}else{
			// The label uses the raw stored numbers without padding, so start "5" and end "22"
			// show "5:00 ~ 22:00" while the wheel shows "05:00".
			dontdisturblable.setText(myApp.dontdisturbstart+":00 ~ "+myApp.dontdisturbend+":00");
		}
	}
}
