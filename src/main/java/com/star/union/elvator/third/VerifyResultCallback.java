/*
 * Finishes the verification begun by ProductDetailsVerifier, following the same steps as the
 * inline callbacks in ThirdGoogle. All state is read through the verifier: the ThirdGoogle
 * singleton, the purchase, the source tag and the consume flag. On success it notifies the game,
 * reports revenue for live purchases, records the order id and may consume. On failure it leaves
 * the consume decision to ThirdGoogle.onVerifyFailedConsumeDecision.
 */
package com.star.union.elvator.third;

import android.text.TextUtils;

import com.star.union.network.ElvaTorEvent;
import com.star.union.network.entity.response.VerifyResponse;
import com.star.union.network.plugin.interfaces.OnVerifyListener;
import com.star.union.network.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/** 通过 queryProductDetailsAsync 获取商品信息后 verify 订单的结果回调。 */
class VerifyResultCallback implements OnVerifyListener {
    final ProductDetailsVerifier verifier;

    VerifyResultCallback(ProductDetailsVerifier verifier) {
        this.verifier = verifier;
    }

    /**
     * Reports the failure under the loadRecommendSKU_queryProductDetails path. The consume
     * decision depends on the server code and on consumeOnVerified.
     */
    @Override
    public void failed(int code, String msg) {
        Map<String, Object> meta = new HashMap<>();
        meta.put("code", code);
        meta.put("message", msg);
        meta.put("path", "loadRecommendSKU_queryProductDetails");
        verifier.thirdGoogle.reportIapDiagnostic("sdk_iap_verify_failed", verifier.purchase, meta);
        verifier.thirdGoogle.onVerifyFailedConsumeDecision(code, verifier.purchase, verifier.source, verifier.consumeOnVerified);
    }

    @Override
    public void result(VerifyResponse verifyResponse, String retriveResult, String msg) {
        if (verifier.thirdGoogle.payListener != null) {
            if (!TextUtils.isEmpty(retriveResult)) {
                // Here the game receives retriveResult itself when it is non-empty.
                verifier.thirdGoogle.payListener.checkOrderResult(retriveResult);
            }
        }
        if (verifyResponse != null) {
            // An empty cp_order_id in the response falls back to the singleton's cpOrderId as it
            // stands when the result arrives. The flag 1 makes notifyPaySuccess call paySuccess.
            if (TextUtils.isEmpty(verifyResponse.getCp_order_id())) {
                verifier.thirdGoogle.notifyPaySuccess(verifier.purchase, verifier.thirdGoogle.cpOrderId, verifyResponse.getCp_product_id(), 1);
            } else {
                verifier.thirdGoogle.notifyPaySuccess(verifier.purchase, verifyResponse.getCp_order_id(), verifyResponse.getCp_product_id(), 1);
            }
            // Sandbox results skip revenue tracking. Live results report the server's usd_price as
            // USD, and a tracking error is reported as a diagnostic rather than thrown.
            if (!verifyResponse.isSand_box()) {
                try {
                    double transactionPrice = verifyResponse.getUsd_price();
                    ElvaTorEvent.getInstance().trackPay(verifier.thirdGoogle.mActivity, "" + transactionPrice, verifyResponse.getProduct_id(), verifyResponse.getProduct_id(), "", "USD", verifyResponse.getOrder_id(), verifier.purchase.getOrderId(), verifier.purchase.getPurchaseTime(), verifier.source, ThirdGoogle.isReceiptAcknowledged(verifier.purchase));
                    ThirdFB.getInstance().purchase("USD", verifyResponse.getProduct_id(), transactionPrice, "", verifyResponse.getTrans_date());
                } catch (Throwable e) {
                    Logger.e("ThirdGoogle error", e);
                    Map<String, Object> meta = new HashMap<>();
                    meta.put("path", "loadRecommendSKU_queryProductDetails");
                    meta.put("exception", e.getMessage());
                    verifier.thirdGoogle.reportIapDiagnostic("sdk_iap_revenue_report_failed", verifier.purchase, meta);
                }
            }
        } else {
            // A null response still counts as verified for the order record and the consume below;
            // only a diagnostic marks it.
            Map<String, Object> meta = new HashMap<>();
            meta.put("path", "loadRecommendSKU_queryProductDetails");
            verifier.thirdGoogle.reportIapDiagnostic("sdk_iap_verify_null_result", verifier.purchase, meta);
        }
        // Recorded before consuming, so that a later 90006 failure for this order can still allow
        // a consume.
        verifier.thirdGoogle.rememberVerifiedOrder(verifier.purchase.getOrderId());
        if (verifier.consumeOnVerified) {
            verifier.thirdGoogle.consumePurchase(verifier.purchase, verifier.source);
        }
    }
}
