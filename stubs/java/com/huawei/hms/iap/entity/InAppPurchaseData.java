/*
 * Stand-in for HMS IAP's purchase data, read from its JSON.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject data;

    public InAppPurchaseData(String json) throws JSONException {
        data = new JSONObject(json);
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }
}
