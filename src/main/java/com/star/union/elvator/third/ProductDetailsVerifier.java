/*
 * Starts a delayed order verification once Google has returned the details for a single in-app
 * product. It is registered with queryProductDetailsAsync by ThirdGoogle.loadRecommendSKU. It
 * carries the purchase, its source tag and the consume flag into the server verify call.
 * VerifyResultCallback then reads these same fields to finish the purchase.
 */
package com.star.union.elvator.third;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.star.union.network.ElvaTorSDK;

import java.util.List;

/** 当已缓存 IAP ProductDetails 不足以 verify 时使用的 queryProductDetailsAsync 回调。 */
class ProductDetailsVerifier implements ProductDetailsResponseListener {
    /**
     * The owning singleton; cpOrderId is read from it only when the response arrives, not when
     * this object is created, so a later tryPay can change the value that gets sent.
     */
    final ThirdGoogle thirdGoogle;
    final Purchase purchase;
    final String source;
    /**
     * Passed through unchanged to VerifyResultCallback, which consumes the purchase after
     * verification only when this is true.
     */
    final boolean consumeOnVerified;

    ProductDetailsVerifier(ThirdGoogle thirdGoogle, Purchase purchase, String source, boolean consumeOnVerified) {
        this.thirdGoogle = thirdGoogle;
        this.purchase = purchase;
        this.source = source;
        this.consumeOnVerified = consumeOnVerified;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
        // Verification goes ahead only for an OK result with at least one product; any other
        // response ends here silently, with no diagnostic, no listener call and no consume.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
            // The query asked for exactly one product id, so the first entry is taken as that
            // product.
            ProductDetails productDetail = productDetailsList.get(0);
            // The empty second argument is the platform order id, and the price fields come from
            // the one-time offer; a product without one-time offer data would throw here, inside
            // the billing callback.
            ElvaTorSDK.getInstance().orderVerify(thirdGoogle.cpOrderId, "", purchase.getProducts().get(0),
                    purchase.getPurchaseToken(), purchase.getOriginalJson(),
                    productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros(),
                    productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                    productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                    new VerifyResultCallback(this));
        }
    }
}
