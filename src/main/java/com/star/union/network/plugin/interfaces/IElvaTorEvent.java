/*
 * Defines the analytics plugin contract. It offers a general trackEvent plus routes that send only
 * to Firebase or only to Singular. It also has login and register events, three trackPay overloads
 * for purchase reports, a Firebase purchase event, consent flags, and Firebase events taking one
 * or two string values. Every method except purchase, setProtocolState and the fireBaseEvent pair
 * takes a Context first. Event properties travel as a map from names to arbitrary Object values.
 * The ten-argument trackPay is deprecated; the eleven-argument form adds the is_sub flag.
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
    void trackEvent(Context args, String eventName, Map<String, Object> properties);


    /**
     * 单独上报给firebase
     * @param eventName  事件名
     * @param properties 上报的数据
     */
    void trackEventFirebase(Context args, String eventName, Map<String, Object> properties);

    /**
     * 单独上报给singular
     * @param eventName  事件名
     * @param properties 上报的数据
     */
    void trackEventSingular(Context args, String eventName, Map<String, Object> properties);

    /**
     * 获取appsflyerId
     */
    String getAppsFlyerId(Context args);
    /**
     * 上报登录事件
     */
    void trackLogin(Context args);

    /**
     * 上报注册事件
     *
     * @param channel 登录渠道
     */
    void trackRegister(Context args, String channel);

    /**
     * @param args        上下文
     * @param orderId     订单id
     * @param skuId       商品id
     * @param skuName     商品名称
     * @param skuPrice    商品价格
     * @param skuCurrency 商品货币类型
     * @param channel     渠道
     * @param json        String
     */
    void trackPay(Context args, String orderId, String skuId, String skuName, String skuPrice, String skuCurrency, String channel, String json);

    /**
     * 上报内购事件
     *
     * @param args         上下文
     * @param orderId      订单id
     * @param skuId        商品id
     * @param skuName      商品名称
     * @param skuPrice     商品价格
     * @param skuCurrency  商品货币类型
     * @param channel      渠道
     * @param json         String
     * @param purchaseTime 购买时间
     * @param purchaseType 购买方式
     */
    @Deprecated
    void trackPay(Context args, String orderId, String skuId, String skuName, String skuPrice, String skuCurrency, String channel, String json, long purchaseTime, String purchaseType);

    /**
     * 上报内购事件
     *
     * @param args         上下文
     * @param orderId      订单id
     * @param skuId        商品id
     * @param skuName      商品名称
     * @param skuPrice     商品价格
     * @param skuCurrency  商品货币类型
     * @param channel      渠道
     * @param json         String
     * @param purchaseTime 购买时间
     * @param purchaseType 购买方式
     */
    void trackPay(Context args, String orderId, String skuId, String skuName, String skuPrice, String skuCurrency, String channel, String json, long purchaseTime, String purchaseType, boolean is_sub);

    /**
     * 上报firbase内购事件
     *
     * @param orderId     订单id
     * @param skuId       商品id
     * @param skuPrice    商品价格
     * @param skuCurrency 商品货币类型
     * @param channel     渠道
     */
    void purchase(String orderId, String skuId, double skuPrice, String skuCurrency, String channel);


    /**
     * 同意/重置 协议 firebase事件上报
     */
    void setProtocolState(boolean privacy_policy, boolean user_agreement, boolean analytics, boolean ads);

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
