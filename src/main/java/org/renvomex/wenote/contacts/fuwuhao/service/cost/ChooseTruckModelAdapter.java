/*
 * Draws one list row per LJTruckCell, with a check mark for the chosen row and, when a starting
 * price exists, three lines of pricing text. For each row it reads the current hour and takes
 * either the day fares (base plus _d parts) or the night fares (which add the _dt parts as well).
 * Every fare field is a String, parsed with Double.parseDouble. Each result is formatted to at
 * most one decimal and joined with localized unit strings.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.cost;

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

public class ChooseTruckModelAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, so flag changes made elsewhere show up after
     * notifyDataSetChanged, with no need to call setData.
     */
    private ArrayList<LJTruckCell> mData;
    private Context context;

    public ChooseTruckModelAdapter(Context context,ArrayList<LJTruckCell> data){
        this.context = context;
        mData=data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // Recycled rows are reused as they are, so every view below has its visibility and text
        // set on each call, or a row would keep the state of the cell it showed before.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fuwuhao_postscript_item_adapter, null);
        }
        TextView title= (TextView) convertView.findViewById(R.id.title);
        TextView addressName= (TextView) convertView.findViewById(R.id.addressName);
        ImageView check= (ImageView) convertView.findViewById(R.id.check);

        //每个adapter的对象数据就是每个item要显示的数据
        LJTruckCell addressInfo =mData.get(position);

        //只有被选中的item才显示勾
        if(addressInfo.isChoose){
            check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so titles stay lined up
            // whether or not a row is checked.
            check.setVisibility(View.INVISIBLE);
        }

        title.setVisibility(View.VISIBLE);
        addressName.setTextSize(13);
        addressName.setTextColor(Color.parseColor("#969696"));
        addressName.setMaxEms(20);

        //为控件赋值
        title.setText(addressInfo.title);
        addressName.setText(addressInfo.addressName);

        TextView truckqibuprice= (TextView) convertView.findViewById(R.id.truckqibuprice);
        TextView truckoverdistance= (TextView) convertView.findViewById(R.id.truckoverdistance);
        TextView wait_time=(TextView) convertView.findViewById(R.id.wait_time);

        //没有起步价数据时隐藏价格控件
        if(addressInfo.truckqibuprice==null){
            // All three price lines hide together on truckqibuprice alone; the other fare fields
            // are not read in this branch.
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

            //取当前小时，判断使用白天还是夜间价格
            int hour = get_current_hour();
            Log.w("now hour is: ",hour+"");
            double start_time,start_end;
            double dtruckqibuprice,dtruckqibudistance,dtruckoverdistance,dwait_time,dover_time_price;
            // Once truckqibuprice is set, every paired field used below must hold a number:
            // parseDouble throws on null or non-numeric text.
            start_time = Double.parseDouble(addressInfo.start_time);
            start_end = Double.parseDouble(addressInfo.start_end);
            // The hour must be strictly between the bounds to count as daytime. With start_time 6
            // and start_end 22, hours 7 to 21 use day fares, while 6, 22 and overnight use night
            // fares. Equal bounds make every hour daytime. The single & and | still give the usual
            // boolean result here.
            if( ((hour < start_end) & (hour > start_time) ) | start_time == start_end ){
                //设置白天车型显示
                dtruckqibuprice = Double.parseDouble(addressInfo.truckqibuprice) + Double.parseDouble(addressInfo.truckqibuprice_d);
                dtruckqibudistance = Double.parseDouble(addressInfo.truckqibudistance) + Double.parseDouble(addressInfo.truckqibudistance_d);
                dtruckoverdistance = Double.parseDouble(addressInfo.truckoverdistance) + Double.parseDouble(addressInfo.truckoverdistance_d);
                dwait_time = Double.parseDouble(addressInfo.wait_time) + Double.parseDouble(addressInfo.wait_time_d);
                dover_time_price = Double.parseDouble(addressInfo.over_time_price) + Double.parseDouble(addressInfo.over_time_price_d);
            } else {
                //设置夜晚车型显示
                dtruckqibuprice = Double.parseDouble(addressInfo.truckqibuprice) + Double.parseDouble(addressInfo.truckqibuprice_d) + Double.parseDouble(addressInfo.truckqibuprice_dt);
                dtruckqibudistance = Double.parseDouble(addressInfo.truckqibudistance) + Double.parseDouble(addressInfo.truckqibudistance_d) + Double.parseDouble(addressInfo.truckqibudistance_dt);
                dtruckoverdistance = Double.parseDouble(addressInfo.truckoverdistance) + Double.parseDouble(addressInfo.truckoverdistance_d) + Double.parseDouble(addressInfo.truckoverdistance_dt);
                dwait_time = Double.parseDouble(addressInfo.wait_time) + Double.parseDouble(addressInfo.wait_time_d) + Double.parseDouble(addressInfo.wait_time_dt);
                dover_time_price = Double.parseDouble(addressInfo.over_time_price) + Double.parseDouble(addressInfo.over_time_price_d) + Double.parseDouble(addressInfo.over_time_price_dt);
            }

            //将数据转成文字格式
            String truckqibupricetext= doubleToString(dtruckqibuprice) +context.getString(R.string.lahuo_car_yuan) + "/" + doubleToString(dtruckqibudistance)+ context.getString(R.string.lahuo_car_km);
            // The threshold shown here is the starting distance, so this line reads as "beyond N
            // km: X per km".
            String truckoverdistancetext= context.getString(R.string.lahuo_car_dayu) + doubleToString(dtruckqibudistance)+ context.getString(R.string.lahuo_car_km) + ": " + doubleToString(dtruckoverdistance) + context.getString(R.string.lahuo_car_yuan) + "/"+ context.getString(R.string.lahuo_car_km);
            String overptime=context.getString(R.string.lahuo_car_wait_time) + ": " +context.getString(R.string.lahuo_car_dayu) + doubleToString(dwait_time) + context.getString(R.string.lahuo_car_minute) + ": "+ doubleToString(dover_time_price)+ context.getString(R.string.lahuo_car_yuan) + "/"+context.getString(R.string.lahuo_car_minute);
            truckqibuprice.setText(truckqibupricetext);
            truckoverdistance.setText(truckoverdistancetext);
            wait_time.setText(overptime);        }

        return convertView;
    }

    /**
     * Replaces the list reference and redraws. Later changes to the old list no longer reach this
     * adapter.
     */
    public void setData(ArrayList<LJTruckCell> data){
        mData=data;
        notifyDataSetChanged();
    }

    /**
     * HOUR_OF_DAY gives 0 to 23 in the device's default time zone, so the day/night choice follows
     * the phone's clock.
     */
    public int get_current_hour(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour;
    }
    public String doubleToString(double num){
        //最多保留1位小数

        return new DecimalFormat("#.#").format(num);
    }
}
