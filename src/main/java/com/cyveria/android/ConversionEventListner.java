/*
 * Callback that CyveriaAPI.InvokeSaveConversionEvent calls with a saved conversion's JSON result.
 */
package com.cyveria.android;

import org.json.JSONObject;

public interface ConversionEventListner {
	public void onConversionEventSuccess(JSONObject result);
}
