/*
 * Stand-in for Facebook's app events logger, named analytics.PurchaseLogger by GameHelper (newLogger,
 * logPurchase) and p1.o_2 by ThirdFB (e, b). Keeps each logged event in memory (readable by tests,
 * printed by the console) and sends nothing.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public final class PurchaseLogger {
    /** Each event: its name and its params, with the value to sum under "_valueToSum". */
    public static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private PurchaseLogger() {
    }

    public static PurchaseLogger newLogger(Context context) {
        return new PurchaseLogger();
    }

    public static PurchaseLogger e(Context context) {
        return newLogger(context);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency.getCurrencyCode());
        b("fb_mobile_purchase", amount.doubleValue(), params);
    }

    public void b(String eventName, double valueToSum, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        copy.putDouble("_valueToSum", valueToSum);
        synchronized (events) {
            events.add(new AbstractMap.SimpleEntry<>(eventName, copy));
        }
    }
}
