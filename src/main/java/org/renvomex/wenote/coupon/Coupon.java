/*
 * Holds one coupon record as public strings; callers parse couponnum as an integer count.
 */
package org.renvomex.wenote.coupon;

public class Coupon {
	public String couponnum;
	public String couponcount;
	public String coupondate;
	public String couponcondition;
	public String coupondays;
	public String coupontype;
	public String couponbak;
}
