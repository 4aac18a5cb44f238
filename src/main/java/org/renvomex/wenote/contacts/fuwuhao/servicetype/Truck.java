/*
 * Plain holder for a truck's id, type and parameter strings and a selected flag that starts false.
 * It also holds the 18 price and time string fields LJTruckCell carries, under the same names,
 * each null until assigned.
 */
package org.renvomex.wenote.contacts.fuwuhao.servicetype;

public class Truck {
	public Truck() {
		
	}
	public boolean selected;
	public String truckid;
	public String truckparameter;
	public String trucktype;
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
}
