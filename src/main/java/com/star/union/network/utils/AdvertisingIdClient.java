/*
 * Reads the Google advertising ID by binding to Google Play services' identifier service and
 * asking it over the binder, as the data collector's GoogleAdIdFetcher does, but blocking, so it
 * runs off the main thread; throws where Play services are missing or the service cannot be bound.
 */
package com.star.union.network.utils;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.star.sdk.data.GoogleAdIdFetcher;

public class AdvertisingIdClient {
    public static String getGoogleAdId(Context context) throws Exception {
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        GoogleAdIdFetcher.AdIdServiceConnection connection = new GoogleAdIdFetcher.AdIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not bound");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            connection.awaitBinder().transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}
