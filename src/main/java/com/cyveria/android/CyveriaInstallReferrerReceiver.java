/*
 * Broadcast receiver that takes the "referrer" extra of an incoming intent, trims it and stores it
 * through UserDetailsStore.setStatsId. A missing or empty extra stores nothing.
 */
package com.cyveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Receives the install referrer and stores it
 */
public class CyveriaInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, a null intent included, is swallowed so the broadcast is not failed.
        try {
            if (!TextUtils.isEmpty(intent.getStringExtra("referrer"))) {
                UserDetailsStore uds = new UserDetailsStore(context);
                String referrer = intent.getStringExtra("referrer").trim();
                uds.setStatsId(referrer);
            }
        } catch (Exception e) {
        }
    }

}
