/*
 * Wraps the DotDataManagement data collector behind a lazily created singleton, so the rest of the
 * SDK can report game, binding, device and other details, events, touches and lifecycle to it.
 * Almost every method first asks ElvaTorUtil.isPresent about the DotDataManagement class name
 * and does nothing when that check fails. Otherwise it forwards its arguments unchanged to
 * DotDataManagement.Companion.getInstance with the given Activity. Upload results from the
 * collector are passed on to the listeners registered on ElvaTorSDK.
 */
package com.star.union.elvator.third;

import android.app.Activity;
import android.view.MotionEvent;

import com.star.dot.listener.UploadLogFileListener;
import com.star.dot.management.DotDataManagement;
import com.star.union.network.ElvaTorSDK;
import com.star.union.network.listener.IElvaTorListener;
import com.star.union.network.utils.ElvaTorUtil;

import java.util.List;

public class ThirdDot {

    /**
     * Created on the first getInstance call and kept from then on. The class still has the
     * implicit public constructor, so new ThirdDot() can also make separate instances.
     */
    private static ThirdDot instance;

    /**
     * The method is synchronized so that two threads calling it at once cannot each create an
     * instance.
     */
    public static synchronized ThirdDot getInstance() {
        if (instance == null) {
            instance = new ThirdDot();
        }
        return instance;
    }

    /**
     * 初始化Dot数据管理类
     * @param activity 上下文
     * @param businessID 业务ID
     * @param businessSecret 接入密钥
     * @param platforms 平台参数
     */
    public void init(Activity activity, int businessID, String businessSecret, String platforms) {
        // When the check fails, the call is dropped with no error or return value, so callers
        // cannot tell whether the base info was stored.
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).setBaseInfo(businessID,businessSecret,platforms);
        }
    }

    /**
     * 收集游戏信息
     * @param activity 上下文
     * @param gameId 游戏Id
     * @param gameVersion 游戏版本
     * @param gameMoudle 游戏模块
     */
    public void setGameInfo(Activity activity, String gameId, String gameVersion, String gameMoudle) {
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).setGameInfo(gameId, gameVersion, gameMoudle);
        }
    }

    /**
     * 收集绑定信息
     * @param activity 上下文
     * @param channel 渠道
     * @param userId 用户ID
     * @param userOpenId 第三方账号唯一标识
     */
    public void setBindInfo(Activity activity, String channel, String userId, String userOpenId) {
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).setBindInfo(channel,userId,userOpenId);
        }
    }

    /**
     * 收集其他信息
     * @param activity 上下文
     * @param appid appid
     * @param itemName 服务名
     * @param vid 唯一标识
     * @param cpid 运营商id
     * @param downlinkGear 下行速度
     * @param protocolStack 协议栈
     */
    public void setOtherInfo(Activity activity, String appid, String itemName, String vid, String cpid, String downlinkGear, String protocolStack) {
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).setOtherInfo(appid,itemName,vid,cpid,downlinkGear,protocolStack);
        }
    }

    /**
     * 收集设备ID
     * @param activity 上下文
     * @param deviceId 设备ID
     */
    public void setDeviceId(Activity activity, String deviceId) {
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).setDeviceId(deviceId);
        }
    }

    /**
     * 向SDK中添加日志
     * @param tag 日志类型
     * @param message 内容
     */
    public  void  collectLog(String tag, String message){
        // Takes no Activity, so it passes null to getInstance; the presence check is the one the
        // other methods use.
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(null).collectLog(tag,message);
        }
    }

    /**
     * 向SDK中添加事件
     * @param activity 上下文
     * @param thing 事件
     * @param data1 内容1
     * @param data2 内容2
     */
    public void addTrackEvent(Activity activity, String thing, String data1, String data2) {
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).addDotData(thing,data1,data2);
        }
    }

    /**
     * 托管触摸事件。
     * @param activity 上下文
     * @param ev 事件
     */
    public  void  dispatchTouchEvent(Activity activity, MotionEvent ev){
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).dispatchTouchEvent(ev);
        }
    }

    /**
     * 托管生命周期
     */
    public  void onDestroy(Activity activity){
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            DotDataManagement.Companion.getInstance(activity).onDestroy();
        }
    }

    /**
     *  手动调用上传，结果回调给所有已注册的监听器。
     */
    public  void  updateFile(Activity activity){
        if (ElvaTorUtil.isPresent("com.star.dot.management.DotDataManagement")) {
            // A new listener is created for each call, and the result code and message it receives
            // are passed on as they are.
            DotDataManagement.Companion.getInstance(activity).uploadLogFile(new UploadLogFileListener() {
                @Override
                public void uploadResultBack(int i, String s) {
                    // The list is fetched when the result arrives, not when the upload starts, so
                    // listeners added in between are also told. An empty list means nobody is
                    // notified.
                    List<IElvaTorListener> elvaTorListeners = ElvaTorSDK.getInstance().getElvaTorListeners();
                        for (int j = 0; j < elvaTorListeners.size(); j++) {
                            // Listeners are called one by one in list order.
                            elvaTorListeners.get(j).uploadFileResult(i, s);
                        }
                    }
                }
            );
        }
    }
}
