/*
 * Wraps the picture-selection SDK so that avatar and image picking run only when that SDK class is
 * present. Each request gets the SDK object, stores the caller's listener in the singleton, and
 * invokes the SDK method by reflection with a dynamic proxy of PicOnSelectCallbackListener. The
 * proxy forwards onResult to whichever listener was stored last, so a newer request replaces the
 * listener of an earlier one that is still pending.
 */
package com.star.union.elvator.third;

import android.app.Activity;

import com.star.sdk.picselection.StarPictureSdk;
import com.star.sdk.picselection.listener.PicOnSelectCallbackListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

public class ThirdStarPicSelection {

    private static ThirdStarPicSelection instance;
    /**
     * Only one listener is kept. It is set only when the SDK is found and remains in place after a
     * result arrives.
     */
    private OnSelectImgCallbackListener listener;

    public static synchronized ThirdStarPicSelection getInstance() {
        if (instance == null) {
            instance = new ThirdStarPicSelection();
        }
        return instance;
    }

    /**
     * Returns null when the SDK class is absent or any reflective step fails, which makes both
     * select methods do nothing. Otherwise it creates a StarPictureSdk with its no-argument
     * constructor and returns what getSdk gives back for that instance.
     */
    private Object getSdkManage() {
        if (!ElvaTorUtil.isPresent("com.star.sdk.picselection.StarPictureSdk")) {
            return null;
        }
        Object sdk = null;
        try {
            sdk = StarPictureSdk.class.newInstance();
            sdk = StarPictureSdk.class.getMethod("getSdk").invoke(sdk);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException |
                 InstantiationException e) {
            Logger.e(e.getMessage());
            return null;
        }
        return sdk;
    }

    /**
     * Every call on the proxy returns null. Only onResult is forwarded, with its arguments cast to
     * code, message and path in that order. If creating the proxy fails, the method returns null,
     * and that null is then passed to the SDK as the listener.
     */
    private Object listenerWrapper(final Class<?> interfaceClass, final int callbackId) {
        try {
            return Proxy.newProxyInstance(
                    interfaceClass.getClassLoader(),
                    new Class<?>[]{interfaceClass},
                    (proxy, method, args) -> {
                        String methodName = method.getName();
                        Objects.toString(args[0]);

                        if (methodName.equals("onResult")){
                            int code = (int)args[0];
                            String result = (String)args[1];
                            String path = (String)args[2];
                            if (listener!=null){
                                listener.onResult(code, result, path);
                            }
                        }
                        return null;
                    }
            );
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    public void selectAvatarPic(Activity activity,int width,int height, int circleWidth, OnSelectImgCallbackListener listener) {
        try {
            Object sdk = getSdkManage();
            if (sdk != null) {
                this.listener = listener;
                // The method is looked up by exact parameter types, so the SDK must declare
                // selectAvatarPic with Activity, three ints and the listener interface.
                Method method = sdk.getClass().getMethod("selectAvatarPic", Activity.class, int.class,int.class,int.class,PicOnSelectCallbackListener.class);
                method.invoke(sdk, activity, width, height, circleWidth,listenerWrapper(PicOnSelectCallbackListener.class, 0));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public void selectImage(Activity activity,String content, int positionType, int roundnessDpi, OnSelectImgCallbackListener listener) {
        try {
            Object sdk = getSdkManage();
            if (sdk != null) {
                this.listener = listener;
                // Same exact-signature lookup as for the avatar request, here with Activity,
                // String, two ints and the listener interface.
                Method method = sdk.getClass().getMethod("selectImage", Activity.class, String.class,int.class,int.class,PicOnSelectCallbackListener.class);
                method.invoke(sdk, activity, content, positionType, roundnessDpi,listenerWrapper(PicOnSelectCallbackListener.class, 1));
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Callback given to the select methods; it receives the values the SDK passes to its own
     * onResult.
     */
    public interface OnSelectImgCallbackListener{

        /**
         * 执行结果
         * @param code 结果码
         * @param message 错误信息
         * @param path 图片路径
         */
        void onResult(int code,String message,String path);
    }
}
