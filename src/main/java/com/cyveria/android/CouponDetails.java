/*
 * Plain holder for one coupon, delivered in lists to UserCouponsListener.
 */
package com.cyveria.android;

public class CouponDetails {
	public String couponCode, campaignID, campaignName, couponValue, couponUnit, couponExpiry;
}
