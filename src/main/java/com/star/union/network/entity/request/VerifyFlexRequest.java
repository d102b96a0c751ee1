/*
 * Assembles the parameters for checking a purchase made through the flexion channel. create copies
 * the store receipt data and the game's order, role, server, product and currency details from the
 * caller. It adds the logged-in account id when one exists, along with fixed channel, type and
 * version values. It also adds the advertising id and game id from the SDK parameters and a
 * timestamp in seconds. Finally it sets the seed from the finished request.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.RSAUtil;

public class VerifyFlexRequest {

    public String advertising_id;
    private long account_id;
    private String cp_order_id;
    private String cp_product_id;
    private String currency;
    private String Store;
    private String TransactionId;
    private String flow_id;
    private String pay_channel;
    public String version;
    private String Payload;
    private String pay_type;
    private String role_id;
    private String price;
    private String server_id;
    private int game_id;
    public long ts;
    public int seed;

    /**
     * Every String argument is stored exactly as given, with no null or format checks.
     */
    public static VerifyFlexRequest create(
            String store,
            String transactionId,
            String payload,
            String role_id,
            String server_id,
            String cp_order_id,
            String currency,
            double price,
            String cp_product_id) {
        VerifyFlexRequest request = new VerifyFlexRequest();
        // With no account info, account_id keeps its default of 0 instead of failing.
        if (ElvaTorSDK.getInstance().getAccountInfo() != null) {
            request.setAccount_id(ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
        }
        request.setCp_order_id(cp_order_id);
        request.setCurrency(currency);
        request.setTransactionId(transactionId);
        // The store transaction id is sent twice, as TransactionId and as flow_id, so the two
        // values always match.
        request.setFlow_id(transactionId);
        // Channel and pay type are both the constant "flexion", whatever store is passed in.
        request.setPay_channel("flexion");
        request.setPayload(payload);
        request.setPay_type("flexion");
        request.setRole_id(role_id);
        // Concatenation uses Double.toString: 4.99 gives "4.99", 5 gives "5.0", and 10000000 gives
        // "1.0E7" in scientific form.
        request.setPrice(price + "");
        request.setServer_id(server_id);
        request.setStore(store);
        request.setCp_product_id(cp_product_id);
        request.setVersion("1.3.9");
        request.setAdvertising_id(ElvaTorSDK.getInstance().getSdkParams().getAdID());
        request.setTs(System.currentTimeMillis() / 1000);
        request.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        // Called after every setter, including ts and game_id, so randomSeed sees the complete
        // request.
        request.setSeed(RSAUtil.randomSeed(request));
        return request;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setCp_product_id(String cp_product_id) {
        this.cp_product_id = cp_product_id;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setPayload(String payload) {
        Payload = payload;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setStore(String store) {
        Store = store;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
