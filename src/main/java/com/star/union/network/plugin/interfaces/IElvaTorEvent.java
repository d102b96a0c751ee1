/*
 * Defines the analytics plugin contract. It offers a general trackEvent plus routes that send only
 * to Firebase or only to Singular. It also has login and register events, three trackPay overloads
 * for purchase reports, a Facebook purchase event, consent flags, and Firebase events taking one
 * or two string values. Every method except purchase, setProtocolState and the fireBaseEvent pair
 * takes a Context first. Event properties travel as a map from names to arbitrary Object values.
 * The ten-argument trackPay is deprecated; the eleven-argument form adds the acknowledged flag.
 */
package com.star.union.network.plugin.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * Extending IElvaTorPlugin means an implementation must also supply that interface's members.
 * Prices arrive in trackPay as strings but in purchase as a double, so code feeding both into one
 * report has to convert between them.
 */
public interface IElvaTorEvent extends IElvaTorPlugin {

    /**
     * 通用事件上报
     *
     * @param eventName  事件名
     * @param properties 上报的数据
     */
    void trackEvent(Context context, String eventName, Map<String, Object> properties);


    /**
     * 单独上报给firebase
     * @param eventName  事件名
     * @param properties 上报的数据
     */
    void trackEventFirebase(Context context, String eventName, Map<String, Object> properties);

    /**
     * 单独上报给singular
     * @param eventName  事件名
     * @param properties 上报的数据
     */
    void trackEventSingular(Context context, String eventName, Map<String, Object> properties);

    /**
     * 获取appsflyerId
     */
    String getAppsFlyerId(Context context);
    /**
     * 上报登录事件
     */
    void trackLogin(Context context);

    /**
     * 上报注册事件
     *
     * @param channel 登录渠道
     */
    void trackRegister(Context context, String channel);

    /**
     * @param context            上下文
     * @param price              商品价格
     * @param productId          商品id
     * @param productName        商品名称
     * @param extraInfo          附加信息
     * @param currency           商品货币类型
     * @param orderId            订单id
     * @param storeTransactionId 商店交易id
     */
    void trackPay(Context context, String price, String productId, String productName, String extraInfo, String currency, String orderId, String storeTransactionId);

    /**
     * 上报内购事件
     *
     * @param context            上下文
     * @param price              商品价格
     * @param productId          商品id
     * @param productName        商品名称
     * @param extraInfo          附加信息
     * @param currency           商品货币类型
     * @param orderId            订单id
     * @param storeTransactionId 商店交易id
     * @param purchaseTime       购买时间
     * @param source             上报来源
     */
    @Deprecated
    void trackPay(Context context, String price, String productId, String productName, String extraInfo, String currency, String orderId, String storeTransactionId, long purchaseTime, String source);

    /**
     * 上报内购事件
     *
     * @param context            上下文
     * @param price              商品价格
     * @param productId          商品id
     * @param productName        商品名称
     * @param extraInfo          附加信息
     * @param currency           商品货币类型
     * @param orderId            订单id
     * @param storeTransactionId 商店交易id
     * @param purchaseTime       购买时间
     * @param source             上报来源
     * @param acknowledged       商店是否已确认
     */
    void trackPay(Context context, String price, String productId, String productName, String extraInfo, String currency, String orderId, String storeTransactionId, long purchaseTime, String source, boolean acknowledged);

    /**
     * 上报facebook内购事件
     *
     * @param currency        商品货币类型
     * @param productId       商品id
     * @param price           商品价格
     * @param productName     商品名称
     * @param transactionDate 交易时间
     */
    void purchase(String currency, String productId, double price, String productName, String transactionDate);


    /**
     * 同意/重置 协议 firebase事件上报
     */
    void setProtocolState(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization);

    /**
     * 设置事件上报 单个
     *
     * @param eventName  事件名
     * @param properties 上报的数据
     */
    void fireBaseEvent(String eventName, String properties);

    /**
     * 设置事件上报 双个
     *
     * @param eventName  事件名
     * @param properties 上报的数据
     */
    void fireBaseEvent(String eventName, String params, String properties);
}
