/*
 * Edits a repeat cycle made of a year count, a month count and a day count on three wheels. The
 * cycle is kept in the App field chongfuzhouqidefault as one string of the form years-months-days,
 * for example "0-1-0". On open, get_years, get_months and get_days split that string to place each
 * wheel. When any wheel changes, its listener rebuilds the whole string from all three wheels'
 * selected items, so the other two parts carry over. setLablevalue then splits the string again,
 * and get_yymmdd turns the three counts into readable text, or into the cycle_never text when all
 * three are zero.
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

public class remindrepeatActivity extends Activity {

	public App myApp;
	private TextView lablevalue;
	private LoopView pyear;
	private LoopView pmonth;
	private LoopView pday;
	private CustomTitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindrepeat);

		myApp = (App)getApplication();

		lablevalue = (TextView) findViewById(R.id.lablevalue);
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

		// It runs before the wheels are looked up, because it reads only the App string. That
		// string must already contain two '-' separators.
		setLablevalue();

		pyear = (LoopView) findViewById(R.id.pyear);
		pmonth = (LoopView) findViewById(R.id.pmonth);
		pday = (LoopView) findViewById(R.id.pday);

		ArrayList<String> pyearlist = new ArrayList<>();
		// Entry i stands for i years, from 0 to 99. The month wheel below runs from 0 to 12 and
		// the day wheel from 0 to 31.
		for (int i = 0; i <= 99; i++) {
			if (i == 1) {
				pyearlist.add(i+" "+getString(R.string.cycle_year));
			} else {
				pyearlist.add(i+" "+getString(R.string.cycle_years));
			}
		}

        pyear.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);

				// The string is rebuilt from all three wheels, so each part keeps whatever is
				// selected on its own wheel. The setInitPosition calls read these parts back
				// through parseInt, so each part has to be a plain integer.
				myApp.chongfuzhouqidefault = pyear.getSelectedItem()+"-"+pmonth.getSelectedItem()+"-"+pday.getSelectedItem();
				setLablevalue();
            }
        });

        pyear.setItems(pyearlist);
        // A stored "2-0-0" opens this wheel on entry 2.
        pyear.setInitPosition(Integer.parseInt(get_years(myApp.chongfuzhouqidefault)));
        pyear.setTextSize(20);



		ArrayList<String> pmonthlist = new ArrayList<>();
		for (int i = 0; i <= 12; i++) {
			if (i == 1) {
				pmonthlist.add(i+" "+getString(R.string.cycle_month));
			} else {
				pmonthlist.add(i+" "+getString(R.string.cycle_months));
			}
		}

        pmonth.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);

				myApp.chongfuzhouqidefault = pyear.getSelectedItem()+"-"+pmonth.getSelectedItem()+"-"+pday.getSelectedItem();

				setLablevalue();
            }
        });

        pmonth.setItems(pmonthlist);
        // For "2-11-5", get_months gives "11", so this wheel opens on entry 11.
        pmonth.setInitPosition(Integer.parseInt(get_months(myApp.chongfuzhouqidefault)));
        pmonth.setTextSize(20);


		ArrayList<String> pdaylist = new ArrayList<>();
		for (int i = 0; i <= 31; i++) {
			if (i == 1) {
				pdaylist.add(i+" "+getString(R.string.cycle_day));
			} else {
				pdaylist.add(i+" "+getString(R.string.cycle_days));
			}
		}

        pday.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d("debug", "Item " + index);

				myApp.chongfuzhouqidefault = pyear.getSelectedItem()+"-"+pmonth.getSelectedItem()+"-"+pday.getSelectedItem();

				setLablevalue();
            }
        });

        pday.setItems(pdaylist);
        pday.setInitPosition(Integer.parseInt(get_days(myApp.chongfuzhouqidefault)));
        pday.setTextSize(20);
	}

	/**
	 * The label is derived only from the stored string, not from the wheels, and the string is
	 * split again on every call.
	 */
	public void setLablevalue(){
		String years = get_years(myApp.chongfuzhouqidefault);
		String months = get_months(myApp.chongfuzhouqidefault);
		String days = get_days(myApp.chongfuzhouqidefault);



		String text_str = get_yymmdd(years,months,days);
		lablevalue.setText(text_str);
	}

	public String get_yymmdd(String years,String months,String days){
		String _years = "";
		// A part equal to "0" adds nothing to the text. A years value of "1" shows only the
		// cycle_year word with no number, while months "1" and days "1" keep their number. For
		// example, "1-1-0" gives cycle_per, a space, cycle_year, then "1" plus cycle_month.
		if (!years.equals("0")){
			if (years.equals("1")){
				_years = getString(R.string.cycle_year);
			}else{
				// This branch is reached for any years value other than "0" and "1". Values above
				// 1 get the plural word after the number; the rest, such as "01", get the singular
				// word after the number.
				if (Integer.parseInt(years)>1){
					_years = years+getString(R.string.cycle_years);
				}else{
					_years = years+getString(R.string.cycle_year);
				}

			}
		}

		String _months = "";
		if (!months.equals("0")){
			if (Integer.parseInt(months)>1){
				_months = months+getString(R.string.cycle_months);
			}else{
				_months = months+getString(R.string.cycle_month);
			}

		}

		String _days = "";
		if (!days.equals("0")){
			if (Integer.parseInt(days)>1){
				_days = days+getString(R.string.cycle_days);
			}else{
				_days = days+getString(R.string.cycle_day);
			}

		}

		String str;
		// Only when all three parts are exactly "0" is the result cycle_never. For example,
		// "0-0-3" gives cycle_per, a space, and "3" plus cycle_days.
		if (years.equals("0") && months.equals("0") && days.equals("0")){
			str = getString(R.string.cycle_never);
		}else {
			str = getString(R.string.cycle_per) + " " + _years+_months+_days;
		}
		return str;
	}

	public String get_years(String str){
		// This returns the text before the first '-'. If the string has no '-', indexOf returns -1
		// and substring throws StringIndexOutOfBoundsException.
		int t=str.indexOf("-");
		String years=str.substring(0,t);
		return years;
	}

	public String get_months(String str){
		int t=str.indexOf("-");
		// This skips past the first '-' and returns the text up to the next '-', so "2-11-5" gives
		// "11". If the string has only one '-', t2 is -1 and substring throws.
		String months_days=str.substring(t+1);

		int t2=months_days.indexOf("-");
		String months=months_days.substring(0,t2);
		return months;
	}

	public String get_days(String str){
		int t=str.indexOf("-");
		String months_days=str.substring(t+1);

		int t2=months_days.indexOf("-");
		// This returns everything after the second '-', so "2-11-5" gives "5". If the string has
		// only one '-', t2 is -1 and the result is the whole text after the first '-'.
		String days=months_days.substring(t2+1);
		return days;
	}

}
