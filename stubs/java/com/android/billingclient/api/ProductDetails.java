/*
 * Stand-in for Play Billing's ProductDetails: a store product with its USD price, as a one-time
 * offer for an in-app item or as one offer of one pricing phase for a subscription.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final PricingPhase price;

    ProductDetails(String productId, String productType, String formattedPrice, long micros) {
        this.productId = productId;
        this.productType = productType;
        this.price = new PricingPhase(formattedPrice, micros);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    /** The one-time offer's price; null for a subscription. */
    public PricingPhase getOneTimePurchaseOfferDetails() {
        return productType.equals(BillingClient.ProductType.INAPP) ? price : null;
    }

    /** The subscription's offers; null for an in-app item. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return productType.equals(BillingClient.ProductType.SUBS) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class SubscriptionOfferDetails {
        public String getOfferToken() {
            return productId + ":base";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(price);
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;

        PricingPhase(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }
}
