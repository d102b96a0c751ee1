/*
 * Logs each broadcast it receives and passes the intent's "referrer" string extra to ElvaTorSDK.
 * setReferrer is never called with a null or empty value.
 */
package com.star.union.elvator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.Logger;

public class StarTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("Received notification from Google Play");
        String referrer = intent.getStringExtra("referrer");
        if(!TextUtils.isEmpty(referrer)){
            ElvaTorSDK.getInstance().setReferrer(referrer);
        }

    }
}
