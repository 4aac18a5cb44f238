/*
 * Plain holder of 32 public String fields, keyword and city among them, with no behaviour of its
 * own; every value starts null and numbers are kept as text, so callers must check for null and
 * parse before doing arithmetic.
 */
package org.renvomex.wenote.contacts.fuwuhao.servicetype;

public class GeneralPrice {
	public GeneralPrice() {
		
	}
	public String keyword;
	public String city;
	public String start_weight;
	public String start_distance;
	public String start_time;
	public String wait_time;
	public String over_weight_price;
	public String over_distance_price;
	public String over_time_price;
	public String start_weight_d;
	public String start_distance_d;
	public String wait_time_d;
	public String over_weight_price_d;
	public String over_distance_price_d;
	public String start_weight_dt;
	public String start_distance_dt;
	public String wait_time_dt;
	public String over_weight_price_dt;
	public String over_distance_price_dt;
	public String hour_worker_price;
	public String start_price;
	public String over_time_price_dt;
	public String start_price_dt;
	public String hour_worker_price_dt;
	public String over_time_price_d;
	public String start_price_d;
	public String hour_worker_price_d;
	public String start_end;
	public String nurse_price_dt;
	public String nurse_price_d;
	public String nurse_price;
	/**
	 * load_ok is a String like the others, not a boolean.
	 */
	public String load_ok;
}
