/*
 * Full-screen Unity activity that reads a referrer query parameter from VIEW deep links, both at
 * launch and when a new intent reaches the running activity, and hands it to ElvaTorSDK.
 */
package com.star.union.elvator.unity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.Logger;

public class MainActivity extends StarUnityActivity {

    private void readReferrer(Intent intent) {
        if (intent != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // A link without the parameter passes null to setReferrer; a non-VIEW intent
                    // leaves the referrer untouched.
                    String referrer = uri.getQueryParameter("referrer");
                    ElvaTorSDK.getInstance().setReferrer(referrer);
                }
            }
        } else {
            Logger.d("Attribution data not received");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        readReferrer(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readReferrer(intent);
    }

}
