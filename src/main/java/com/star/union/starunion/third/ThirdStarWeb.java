/*
 * Forwards survey, debug, web-jump and device-level calls to the object returned by
 * StarSdkApi.getSdkApi, all by reflection, so it only acts when that class is on the classpath.
 * Each public method fetches that object again, looks up the target method by name and exact
 * parameter types, and invokes it. If the class is missing the call does nothing, and reflection
 * failures are printed rather than thrown. getDeviceLevel passes a dynamic proxy of
 * DeviceLevelListener whose deviceLevelCallback is re-broadcast to the IElvaTorListener list.
 */
package com.star.union.starunion.third;

import android.content.Context;

import com.star.sdk.data.DeviceLevelListener;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;
import com.elvator.sdk.web.StarSdkApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class ThirdStarWeb {
    private static ThirdStarWeb instance;

    public synchronized static ThirdStarWeb getInstance() {
        if (instance == null) {
            instance = new ThirdStarWeb();
        }
        return instance;
    }
    /**
     * Creates a new StarSdkApi through its no-argument constructor on each call and returns what
     * its getSdkApi gives back; null when the class is missing or reflection fails.
     */
    private Object getSdkApi(){
        if (!ElvaTorUtil.isPresent("com.elvator.sdk.web.StarSdkApi")){
            return null;
        }
        Object sdkApi=null;
        try {
            StarSdkApi starSdkApi = StarSdkApi.class.newInstance();
            Method getSdkApi = StarSdkApi.class.getMethod("getSdkApi");
            sdkApi = getSdkApi.invoke(starSdkApi);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | InstantiationException e) {
            e.printStackTrace();
        }
        return sdkApi;
    }

    @Deprecated
    public void init(String environment, int gameId, String language, String signKey, String publicKey) {
        try {
            // The sign key is masked in the log, while the other arguments are printed as given.
            Logger.d("初始化中台问卷\nenvironment:"+environment+"\ngameId:"+gameId+"\ndeviceLanguage:"+language+"\nsignKey:***"+"\npublicKey:"+publicKey);
            Object sdkApi = getSdkApi();
            if (sdkApi!=null){
                // Lookup uses Integer.class, so it finds only a method declared with a boxed
                // Integer; gameId is autoboxed when invoked.
                Method init = sdkApi.getClass().getMethod("init", String.class, Integer.class, String.class, String.class, String.class);
                init.invoke(sdkApi,environment,gameId,language,signKey,publicKey);
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

    }
    public void init(Context act, int gameId, String language) {
        try {
            Logger.d("初始化中台问卷\ngameId:"+gameId+"\ndeviceLanguage:"+language);
            Object sdkApi = getSdkApi();
            if (sdkApi!=null){
                // Same boxed Integer parameter rule as the deprecated init.
                Method init = sdkApi.getClass().getMethod("init", Context.class, Integer.class, String.class);
                init.invoke(sdkApi,act,gameId,language);
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    public void setDeBug(boolean isDebug) {
        try {
            Object sdkApi = getSdkApi();
            if (sdkApi!=null){
                // This lookup uses the primitive boolean.class, unlike the Integer parameters of
                // both init lookups.
                Method setDeBug = sdkApi.getClass().getMethod("setDeBug", boolean.class);
                setDeBug.invoke(sdkApi,isDebug);
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void jumpWeb(Context act, String jumpInfo) {
        try {
            Logger.d("跳转问卷SDK->jumpInfo:"+jumpInfo);
            Object sdkApi = getSdkApi();
            if (sdkApi!=null){
                Method jumpWeb = sdkApi.getClass().getMethod("jumpWeb", Context.class,String.class);
                jumpWeb.invoke(sdkApi,act,jumpInfo);
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void getDeviceLevel(Context act) {
        try {
            Logger.d("获取设备性能等级");
            Object sdkApi = getSdkApi();
            if (sdkApi!=null) {
                Method getDeviceLevel = sdkApi.getClass().getMethod("getDeviceLevel", Context.class, DeviceLevelListener.class);
                // The proxy stands in for a listener interface this code only references; it is
                // null if creating the proxy threw.
                Object listener = listenerWrapper(DeviceLevelListener.class);
                getDeviceLevel.invoke(sdkApi,act,listener);
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a proxy of the given interface that answers the Object methods itself and turns
     * deviceLevelCallback into a listener broadcast.
     */
    private Object listenerWrapper(Class<?> clz){
        Object proxyInstance = null;
        try {
            // Every method of the interface returns null, which only fits void methods. Object's
            // equals, hashCode and toString answer for the proxy itself.
            proxyInstance = Proxy.newProxyInstance(clz.getClassLoader(), new Class[]{clz}, (proxy, method, args) -> {
                final String methodName = method.getName();
                if (method.getDeclaringClass() == Object.class) {
                    if (methodName.equals("equals")) return proxy == args[0];
                    if (methodName.equals("hashCode")) return System.identityHashCode(proxy);
                    return clz.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
                Logger.d("methodName:"+methodName+">>>>args:"+args.length);
                // Expects an int, a String and a String in that order; other argument types would
                // make the casts throw inside the callback.
                if (methodName.equals("deviceLevelCallback")) {
                    int code = (int) args[0];
                    String message = (String) args[1];
                    String levelCode = (String) args[2];
                    Logger.d("deviceLevelCallback>>>>code:"+code+"\nmsg:"+message+"\nlevelCode:"+levelCode);
                    List<IElvaTorListener> allStarSdkListener = ElvaTorSDK.getInstance().getElvaTorListeners();
                    // Iterates the listener list without taking its lock, unlike the callbacks in
                    // ThirdLine.
                    for (int i = 0; i < allStarSdkListener.size(); i++) {
                        allStarSdkListener.get(i).deviceLevelCallback(code,message,levelCode);
                    }
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxyInstance;
    }
}
