/*
 * Stand-in for the Facebook SDK's AppEventsLogger (newLogger, logPurchase, logEvent). Keeps each
 * logged event in memory (readable by tests, printed by the console) and sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public final class AppEventsLogger {
    /** Each event: its name and its params, with the value to sum under "_valueToSum". */
    public static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", amount.doubleValue(), params);
    }

    public void logEvent(String eventName, double valueToSum, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        copy.putDouble("_valueToSum", valueToSum);
        synchronized (events) {
            events.add(new AbstractMap.SimpleEntry<>(eventName, copy));
        }
    }
}
