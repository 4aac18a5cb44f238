/*
 * Shows a list of LJTruckCell entries, each with a title, an address line, a check mark for the
 * chosen entry and, when fare data is present, three lines of truck fares. getView picks the fares
 * by the current hour. Inside the cell's start_time to start_end window it sums the base and _d
 * values, and outside it also adds the _dt values. It then formats each total with doubleToString.
 * setData swaps the whole list and redraws it.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.LJTruckCell;

public class fuwuhao_postscripAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held as given; it must be non-null, since getCount calls size on it and neither the
	 * constructor nor setData replaces a null.
	 */
	private ArrayList<LJTruckCell> mData;
	
	public fuwuhao_postscripAdapter(Context context, ArrayList<LJTruckCell> arrayList) {
		this.context = context;
		this.mData = arrayList;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item, and getItemId returns 0; getView reads mData directly instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// A new view is inflated only when none is recycled. The children are looked up again and
	// every attribute is reset below, so a reused row keeps nothing from its last use.
	if(convertView == null){
		convertView = View.inflate(context, R.layout.fuwuhao_postscript_item_adapter, null);
	}
	TextView tv_title = (TextView) convertView.findViewById(R.id.title);
	TextView tv_address = (TextView) convertView.findViewById(R.id.addressName);
	ImageView check = (ImageView) convertView.findViewById(R.id.check);
	
	LJTruckCell addressInfo = mData.get(position);
	tv_title.setVisibility(View.VISIBLE);
	tv_address.setTextSize(13);
	tv_address.setTextColor(Color.parseColor("#969696"));
	tv_address.setMaxEms(20);

	// INVISIBLE rather than GONE keeps the space of the check mark, so rows are laid out the same
	// whether or not they are chosen.
	if (addressInfo.isChoose) {
		check.setVisibility(View.VISIBLE);
	} else {
		check.setVisibility(View.INVISIBLE);
	}
		
	tv_title.setText(addressInfo.title);
	tv_address.setText(addressInfo.addressName);

	TextView truckqibuprice = (TextView) convertView.findViewById(R.id.truckqibuprice);
	TextView truckoverdistance = (TextView) convertView.findViewById(R.id.truckoverdistance);
	TextView wait_time = (TextView) convertView.findViewById(R.id.wait_time);
		
	// A null truckqibuprice hides all three fare lines. Otherwise every fare field, plus
	// start_time and start_end, must be a numeric string, or parseDouble throws.
	if (addressInfo.truckqibuprice == null) {
		truckqibuprice.setVisibility(View.GONE);
		truckoverdistance.setVisibility(View.GONE);
		wait_time.setVisibility(View.GONE);
	} else {
		truckqibuprice.setVisibility(View.VISIBLE);
		truckoverdistance.setVisibility(View.VISIBLE);
		wait_time.setVisibility(View.VISIBLE);
		truckqibuprice.setText("");
		truckoverdistance.setText("");
		wait_time.setText("");

		int hour = get_current_hour();
		Log.w("now hour is: ", hour+"");
		double start_time = Double.parseDouble(addressInfo.start_time);
		double start_end = Double.parseDouble(addressInfo.start_end);
		double dtruckqibuprice;
		double dtruckqibudistance;
		double dtruckoverdistance;
		double dwait_time;
		double dover_time_price;
		// Because & binds tighter than |, this reads as (hour before start_end and after
		// start_time) or (start_time equal to start_end). With start_time 8 and start_end 20, hour
		// 10 takes the first branch, while hour 8 or hour 22 falls to the second and adds the _dt
		// values. Equal bounds always take the first branch.
		if ((hour<start_end)&(hour>start_time)|(start_time==start_end)) {
			dtruckqibuprice = Double.parseDouble(addressInfo.truckqibuprice) + Double.parseDouble(addressInfo.truckqibuprice_d);
			dtruckqibudistance = Double.parseDouble(addressInfo.truckqibudistance) + Double.parseDouble(addressInfo.truckqibudistance_d);
			dtruckoverdistance = Double.parseDouble(addressInfo.truckoverdistance) + Double.parseDouble(addressInfo.truckoverdistance_d);
			dwait_time = Double.parseDouble(addressInfo.wait_time) + Double.parseDouble(addressInfo.wait_time_d);
			dover_time_price = Double.parseDouble(addressInfo.over_time_price) + Double.parseDouble(addressInfo.over_time_price_d);
		} else {
			dtruckqibuprice = Double.parseDouble(addressInfo.truckqibuprice) + Double.parseDouble(addressInfo.truckqibuprice_d)  + Double.parseDouble(addressInfo.truckqibuprice_dt);
			dtruckqibudistance = Double.parseDouble(addressInfo.truckqibudistance) + Double.parseDouble(addressInfo.truckqibudistance_d) + Double.parseDouble(addressInfo.truckqibudistance_dt);
			dtruckoverdistance = Double.parseDouble(addressInfo.truckoverdistance) + Double.parseDouble(addressInfo.truckoverdistance_d) + Double.parseDouble(addressInfo.truckoverdistance_dt);
			dwait_time = Double.parseDouble(addressInfo.wait_time) + Double.parseDouble(addressInfo.wait_time_d) + Double.parseDouble(addressInfo.wait_time_dt);
			dover_time_price = Double.parseDouble(addressInfo.over_time_price) + Double.parseDouble(addressInfo.over_time_price_d) + Double.parseDouble(addressInfo.over_time_price_dt);
		}

		// Built from resource strings: with totals 10 and 3, the first line is "10",
		// lahuo_car_yuan, "/", "3", lahuo_car_km. The over-distance line uses the starting
		// distance as its threshold.
		String truckqibupricetext = doubleToString(dtruckqibuprice) + context.getString(R.string.lahuo_car_yuan) + "/" + doubleToString(dtruckqibudistance) + context.getString(R.string.lahuo_car_km);
		String truckoverdistancetext = context.getString(R.string.lahuo_car_dayu) + doubleToString(dtruckqibudistance) + context.getString(R.string.lahuo_car_km) + ": " + doubleToString(dtruckoverdistance) + context.getString(R.string.lahuo_car_yuan) + "/" + context.getString(R.string.lahuo_car_km);
		String overptime = context.getString(R.string.lahuo_car_wait_time) + ": " + context.getString(R.string.lahuo_car_dayu) + doubleToString(dwait_time) + context.getString(R.string.lahuo_car_minute) + ": " + doubleToString(dover_time_price) + context.getString(R.string.lahuo_car_yuan) + "/" + context.getString(R.string.lahuo_car_minute);
	
		truckqibuprice.setText(truckqibupricetext);
		truckoverdistance.setText(truckoverdistancetext);
		wait_time.setText(overptime);
	}
	return convertView;
	}

	public void setData(ArrayList<LJTruckCell> cells) {
		mData = cells;
		notifyDataSetChanged();
	}
	
	/**
	 * Local hour of day, 0 to 23, from the default Calendar; getView compares it with the cell's
	 * time window.
	 */
	public int get_current_hour() {
		Calendar mCal = Calendar.getInstance();
		return mCal.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * At most one decimal, and a trailing zero is dropped: 12.0 gives "12" and 3.46 gives "3.5".
	 */
	public String doubleToString(double num){
		return new DecimalFormat("#.#").format(num);
	}
}
