/*
 * Runs a one-step payment through a process-wide singleton. startOneStepPayment stores the order
 * id and listener, asks ElvaTorSDK to build an order, and opens the returned payment URL with an
 * ACTION_VIEW intent for a result. That intent is pinned to the wallet package when the package is
 * installed. The host activity must forward its results to onActivityResult, which reports
 * payComplete and then, for a one-step result carrying a transaction hash, asks the SDK for the
 * payment status. If a matching item is COMPLETED, it reports paySuccess with the stored order id.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.OrderInfo;
import com.star.union.network.plugin.interfaces.Callback;
import com.star.union.network.plugin.interfaces.OnBuildOrderListener;
import com.star.union.network.plugin.interfaces.OnPayListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdCoins {
    /**
     * Created lazily in getInstance, which is synchronized so concurrent first calls share one
     * object.
     */
    private static ThirdCoins instance = null;

    public static synchronized ThirdCoins getInstance() {
        if (instance == null) {
            instance = new ThirdCoins();
        }
        return instance;
    }

    /**
     * Set by startOneStepPayment and read when the result comes back, so only the payment started
     * last is reported.
     */
    private OnPayListener onPayListener;

    private String cp_order_id;

    //一步支付
    private static int RC_ONE_STEP = 10003;

    //is AppCoins wallet installed
    private static boolean isWalletInstalled(Activity activity) {
        final PackageManager pm = activity.getApplicationContext().getPackageManager();
        final Intent testWebPurchaseIntent = new Intent(Intent.ACTION_VIEW);
        // Returns true only when some activity resolves a bare ACTION_VIEW intent and the wallet
        // package lookup succeeds. A NameNotFoundException means the package is absent, giving
        // false.
        if (testWebPurchaseIntent.resolveActivity(pm) != null) {
            try {
                pm.getPackageInfo("com.appcoins.wallet", PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ex) {
                return false;
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent dataResponse) {
        try {
            if (onPayListener != null) {
                // Fires on every result before the request code is checked, so it also fires for
                // results of unrelated requests.
                onPayListener.payComplete("");
            }
            // Only one-step results with extras are verified. A missing or empty hash ends here
            // with no success or failure call.
            if (requestCode == RC_ONE_STEP && dataResponse != null && dataResponse.getExtras() != null) {
                String transactionHash = dataResponse.getStringExtra("transaction_hash");
                if (TextUtils.isEmpty(transactionHash)) {
                    return;
                }
                // Parses the reply as an object with an "items" array. The first item whose hash
                // equals the transaction hash and whose status is "COMPLETED" triggers paySuccess
                // and stops the loop. If no item matches, nothing more is reported.
                ElvaTorSDK.getInstance().checkIptCoinsPayStatus(transactionHash, new Callback() {
                    @Override
                    public void onback(Object tag, String result) {
                        try {
                            JSONArray jsonArrayItem = new JSONObject(result).optJSONArray("items");
                            if (jsonArrayItem != null) {
                                for (int i = 0; i < jsonArrayItem.length(); i++) {
                                    JSONObject jsonItem = (JSONObject) jsonArrayItem.get(i);

                                    if (jsonItem != null) {
                                        String hash = jsonItem.optString("hash", "");
                                        String status = jsonItem.optString("status", "");
                                        if (transactionHash.equals(hash) && "COMPLETED".equals(status)) {
                                            JSONObject jsonObject = new JSONObject();
                                            // For order id "A1", the listener receives
                                            // {"code":20000,"cp_order_id":"A1"}.
                                            jsonObject.put("code", 20000);
                                            jsonObject.put("cp_order_id", cp_order_id);
                                            if (onPayListener != null) {
                                                onPayListener.paySuccess(jsonObject.toString());
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // An unparseable status reply reports payComplete a second time.
                            e.printStackTrace();
                            if (onPayListener != null) {
                                onPayListener.payComplete("");
                            }
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Any throwable in the synchronous part is reported as payComplete rather than
            // propagated.
            e.printStackTrace();
            if (onPayListener != null) {
                onPayListener.payComplete("");
            }
        }
    }


    /**
     * 一步支付
     *
     * @param cp_order_id
     * @param product_name
     * @param product_desc
     * @param pay_currency
     * @param amount
     * @param country      国家代码
     * @param notify_url
     * @param timestamp
     * @param sign
     * @param onPayListener
     */
    public void startOneStepPayment(Activity activity, String cp_order_id, String product_name, String product_desc, String pay_currency, int amount, String country, String notify_url, long timestamp, String sign, OnPayListener onPayListener) {
        // Stored before the asynchronous order request so the later result handling can find them.
        this.cp_order_id = cp_order_id;
        this.onPayListener = onPayListener;
        ElvaTorSDK.getInstance().iptCoinsOrder(cp_order_id, product_name, product_desc, pay_currency, amount, country, notify_url, timestamp, sign, new OnBuildOrderListener() {
            @Override
            public void success(OrderInfo orderInfo) {
                // A null order ends the flow silently, with no listener call.
                if (orderInfo == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(orderInfo.getPayment_url()));
                // Without the wallet, the intent stays unpinned, so any app that handles the URL
                // can open it.
                if (isWalletInstalled(activity)) {
                    intent.setPackage("com.appcoins.wallet");
                }
                // The result arrives in the activity's own onActivityResult, which has to pass it
                // on to this class.
                activity.startActivityForResult(intent, RC_ONE_STEP);
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                if (onPayListener != null) {
                    // Order-building errors are forwarded with the SDK's code and message
                    // unchanged.
                    onPayListener.payFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Opens an already-known URL the same way but builds no order and stores no id or listener.
     * Its result is therefore checked against whatever values the last startOneStepPayment left.
     */
    public void startPayment(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (isWalletInstalled(activity)) {
            intent.setPackage("com.appcoins.wallet");
        }
        activity.startActivityForResult(intent, RC_ONE_STEP);
    }


}
