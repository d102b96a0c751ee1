/*
 * Forwards analytics and purchase-tracking calls to an IElvaTorEvent implementation that init
 * loads by class name. Until init succeeds, every forwarding method does nothing and
 * getAppsFlyerId returns an empty string. The trackPay overloads chain down to the eleven-argument
 * form, filling in defaults on the way.
 */
package com.star.union.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.star.union.network.plugin.ElvaTorBase;
import com.star.union.network.plugin.interfaces.IElvaTorEvent;

import java.util.Map;

public class ElvaTorEvent extends ElvaTorBase {
    /**
     * Created eagerly; getInstance always returns this one object, so the loaded implementation is
     * shared by every caller.
     */
    private static final ElvaTorEvent instance = new ElvaTorEvent();

    /**
     * Null until init succeeds. Every forwarding method checks it, so calls made before then are
     * dropped silently, and a later successful init replaces it.
     */
    private IElvaTorEvent event;


    public static ElvaTorEvent getInstance() {
        return instance;
    }

    /**
     * className must name a class with an accessible no-argument constructor that implements
     * IElvaTorEvent. Any failure, including the cast, is printed and reported as false, and
     * event keeps its previous value.
     */
    @Override
    public boolean init(String className, Application application, Activity activity) {
        try {
            Class<?> cls = Class.forName(className);
            event = (IElvaTorEvent) cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // This call sits outside the try, so an exception from it reaches the caller even though
        // event is already assigned; later forwarding calls will still use that implementation.
        event.init(application, activity);
        return true;
    }

    public void firebaseEvent(String eventName, String eventAttr) {
        if (event != null) {
            event.fireBaseEvent(eventName, eventAttr);
        }
    }

    public void firebaseEvent(String eventName, String paramName, String paramValue) {
        if (event != null) {
            event.fireBaseEvent(eventName, paramName, paramValue);
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (event != null) {
            event.trackEvent(context, eventName, eventValues);
        }
    }

    public void trackRegister(Context context, String registerWay) {
        if (event != null) {
            event.trackRegister(context, registerWay);
        }
    }

    public void trackLogin(Context context) {
        if (event != null) {
            event.trackLogin(context);
        }
    }

    /**
     * Passes purchaseTime 0 and source "legacy", and the next overload then adds acknowledged false.
     */
    public void trackPay(Context context, String price, String productId, String productName, String extraInfo, String currency, String orderId, String storeTransactionId) {
        trackPay(context, price, productId, productName, extraInfo, currency, orderId, storeTransactionId, 0L, "legacy");
    }

    /**
     * Defaults acknowledged to false before forwarding.
     */
    public void trackPay(Context context, String price, String productId, String productName, String extraInfo, String currency, String orderId, String storeTransactionId, long purchaseTime, String source) {
        trackPay(context, price, productId, productName, extraInfo, currency, orderId, storeTransactionId, purchaseTime, source, false);
    }

    public void trackPay(Context context, String price, String productId, String productName, String extraInfo, String currency, String orderId, String storeTransactionId, long purchaseTime, String source, boolean acknowledged) {
        if (event != null) {
            event.trackPay(context, price, productId, productName, extraInfo, currency, orderId, storeTransactionId, purchaseTime, source, acknowledged);
        }
    }

    public void trackEventSingular(Context context, String eventName, Map<String, Object> eventValues) {
        if (event != null) {
            event.trackEventSingular(context, eventName, eventValues);
        }
    }

    public void trackEventFirebase(Context context, String eventName, Map<String, Object> eventValues) {
        if (event != null) {
            event.trackEventFirebase(context, eventName, eventValues);
        }
    }

    /**
     * Before init this returns an empty string rather than null.
     */
    public String getAppsFlyerId(Context context) {
        return event != null ? event.getAppsFlyerId(context) : "";
    }

    public void purchase(String currency, String productId, double price, String productName, String transactionDate) {
        if (event != null) {
            event.purchase(currency, productId, price, productName, transactionDate);
        }
    }

    /**
     * The four flags pass through unchanged; their effect is decided entirely by the loaded
     * implementation.
     */
    public void setProtocolState(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization) {
        if (event != null) {
            event.setProtocolState(analyticsStorage, adStorage, adUserData, adPersonalization);
        }
    }

}
