/*
 * Carries one address entry (title, address name, chosen flag and LatLonPoint) plus 18 string
 * price and time fields. Parcelable lets Android write the entry to a Parcel and rebuild it from
 * one. The public constructor fills only the four address fields, so the other 18 stay null until
 * assigned directly. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and CREATOR is what the platform calls to run that constructor.
 */
package org.renvomex.wenote.contacts.fuwuhao.servicetype;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class LJTruckCell implements Parcelable {
    public LJTruckCell(String title,String addressName,boolean isChoose, LatLonPoint latLonPoint) {

        this.addressName = addressName;
        this.latLonPoint=latLonPoint;
        this.isChoose = isChoose;
        this.title=title;
    }
    public String title;
    public boolean isChoose ;
    public String addressName;
    public LatLonPoint latLonPoint;
    public String truckqibuprice;//起步价
    public String truckqibudistance;//起步公里
    public String truckoverdistance;//超公里价
    public String wait_time;
    public String over_time_price;//超时价
    public String city;
    public String truckqibuprice_d;
    public String truckqibudistance_d;//起步公里
    public String truckoverdistance_d;//超公里价
    public String wait_time_d;
    public String over_time_price_d;//超时价
    public String start_time;
    public String start_end;
    public String truckqibuprice_dt;
    public String truckqibudistance_dt;//起步公里
    public String truckoverdistance_dt;//超公里价
    public String wait_time_dt;
    public String over_time_price_dt;//超时价
    /**
     * Reads in exactly the order writeToParcel writes: addressName, latLonPoint, the chosen byte,
     * title, then the 18 strings. Adding or moving a field on only one side shifts every later
     * read onto the wrong value.
     */
    protected LJTruckCell(Parcel in) {
        addressName = in.readString();
        // LatLonPoint's class loader is passed so the nested Parcelable can be recreated.
        latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isChoose = in.readByte() != 0;
        title = in.readString();
        truckqibuprice= in.readString();//起步价
        truckqibudistance= in.readString();//起步公里
        truckoverdistance= in.readString();//超公里价
        wait_time= in.readString();
        over_time_price= in.readString();//超时价
        city= in.readString();
        truckqibuprice_d= in.readString();//起步价
        truckqibudistance_d= in.readString();//起步公里
        truckoverdistance_d= in.readString();//超公里价
        wait_time_d= in.readString();
        over_time_price_d= in.readString();//超时价
        start_time= in.readString();
        start_end= in.readString();
        truckqibuprice_dt= in.readString();//起步价
        truckqibudistance_dt= in.readString();//起步公里
        truckoverdistance_dt= in.readString();//超公里价
        wait_time_dt= in.readString();
        over_time_price_dt= in.readString();//超时价

    }

    /**
     * Android looks up this static CREATOR to unparcel the class; newArray supplies typed arrays
     * of the requested size.
     */
    public static final Creator<LJTruckCell> CREATOR = new Creator<LJTruckCell>() {
        @Override
        public LJTruckCell createFromParcel(Parcel in) {
            return new LJTruckCell(in);
        }

        @Override
        public LJTruckCell[] newArray(int size) {
            return new LJTruckCell[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressName);
        // The flags are handed on to the point's own writeToParcel.
        dest.writeParcelable(latLonPoint, flags);
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeString(title);
        dest.writeString(truckqibuprice);//起步价
        dest.writeString(truckqibudistance);//起步公里
        dest.writeString(truckoverdistance);//超公里价
        dest.writeString(wait_time);
        dest.writeString(over_time_price);//超时价
        dest.writeString(city);
        dest.writeString(truckqibuprice_d);//起步价
        dest.writeString(truckqibudistance_d);//起步公里
        dest.writeString(truckoverdistance_d);//超公里价
        dest.writeString(wait_time_d);
        dest.writeString(over_time_price_d);//超时价
        dest.writeString(start_time);
        dest.writeString(start_end);
        dest.writeString(truckqibuprice_dt);//起步价
        dest.writeString(truckqibudistance_dt);//起步公里
        dest.writeString(truckoverdistance_dt);//超公里价
        dest.writeString(wait_time_dt);
        dest.writeString(over_time_price_dt);//超时价

    }
}
