/*
 * Callback passed through CyveriaAPI.Redeem, reporting whether a redemption succeeded.
 */
package com.cyveria.android;

public interface RedeemListner {
	public void onRedeemResponse(boolean result);
}
