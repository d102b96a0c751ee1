/*
 * Runs an optional network diagnosis through reflection. networkDiagnosis first checks that the
 * trace task class is present, then constructs it with the context, the target ip and a dynamic
 * proxy of the diagnosis listener interface, and invokes doTask. The proxy appends each update to
 * networkCheckResult. When the diagnosis finishes, it passes the full text to every listener
 * registered with ElvaTorSDK. The singleton holds one shared text field, so overlapping diagnoses
 * write into the same result.
 */
package com.star.union.elvator.third;

import android.content.Context;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.utils.Logger;
import com.star.union.network.utils.ElvaTorUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class ThirdDiagnose {
    /**
     * Created lazily under the synchronized getInstance.
     */
    private static ThirdDiagnose instance = null;

    public static synchronized ThirdDiagnose getInstance() {
        if (instance == null) {
            instance = new ThirdDiagnose();
        }
        return instance;
    }

    /**
     * Reset to empty at the start of each diagnosis. Starting from "", updates "a" then "b" give
     * "\na\nb".
     */
    private String networkCheckResult;

    private Object listenerWrapper(final Class listenerClass) {
        try {
            // The handler acts only on the two diagnosis method names. Any other call does nothing
            // and returns null.
            return Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
                String methodName = method.getName();
                if (methodName.equals("OnNetDiagnoFinished")) {
                    Logger.d("网络诊断结果：" + networkCheckResult);
                    List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                    for (int i = 0; i < elvaTorListeners.size(); i++) {
                        elvaTorListeners.get(i).networkDiagnostics(networkCheckResult);
                    }
                } else if (methodName.equals("OnNetDiagnoUpdated")) {
                    networkCheckResult += "\n" + args[0];
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If proxy creation fails, null is passed to the task constructor as its listener.
        return null;
    }

    public void networkDiagnosis(Context context, String ip) {
        try {
            String className = "com.star.networkdiagnosis.Task.TraceTask";
            // When the class is absent, the call is a silent no-op.
            if (!ElvaTorUtil.isPresent(className)) {
                return;
            }
            Logger.d("开始网络诊断！");
            networkCheckResult = "";
            Class<?> taskClass = Class.forName(className);
            Class<?> listenerClass = Class.forName("com.star.networkdiagnosis.LDNetDiagnoService.LDNetDiagnoListener");
            // Needs a constructor with exactly (Context, String, listener interface) parameters.
            Constructor<?> constructor = taskClass.getDeclaredConstructor(Context.class, String.class, listenerClass);
            Object task = constructor.newInstance(context, ip, listenerWrapper(listenerClass));
            Method method = taskClass.getMethod("doTask");
            method.invoke(task);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            // Reflection failures are rethrown unchecked. Exceptions thrown inside doTask arrive
            // wrapped in InvocationTargetException.
            throw new RuntimeException(e);
        }
    }


}
