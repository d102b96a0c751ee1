/*
 * Fills in the defaults of the older trackPay form: a purchase reported through it counts as not
 * verified by the server, as ElvaTorEvent's own ten-argument trackPay does.
 */
package defaults;

import android.content.Context;

import com.star.union.network.plugin.interfaces.IElvaTorEvent;

public class PayDefaults {
    public static void trackPay(IElvaTorEvent self, Context context, String moneyType, String moneyName, String moneyAmount,
                                String sku, String purchaseToken, String money, String orderId, long priceMicros, String priceCurrency) {
        self.trackPay(context, moneyType, moneyName, moneyAmount, sku, purchaseToken, money, orderId, priceMicros, priceCurrency, false);
    }
}
