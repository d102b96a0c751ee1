/*
 * Declares the calls each analytics provider answers: setup, purchase, login, register and generic
 * events; trackPay returns whether the purchase counts as reported.
 */
package com.star.union.elvator.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

interface IAnalyticsEventProvider {
    void init(Application application, Activity activity);

    boolean trackPay(Context context, String price, String productId, String skuId, String extraInfo,
                     String currency, String orderId, String transactionId, long purchaseTime,
                     String source, boolean acknowledged);

    void trackLogin(Context context);

    void trackRegister(Context context, String registerMethod);

    void trackEvent(Context context, String eventName, Map<String, Object> args);
}
