/*
 * Defines the account plugin that StarAccount creates by class name. It covers channel login,
 * where the int type selects the flow, and bind status looked up by numeric channel id. It also
 * covers product and subscription queries, purchases with a result listener, a login dialog and
 * activity hooks. An implementation needs an accessible no-argument constructor, because
 * StarAccount instantiates it reflectively.
 */
package com.star.union.network.plugin.interfaces;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface IElvaTorAccount extends IElvaTorPlugin {

    /**
     * 渠道登录
     */
    void login(String channel, int type);

    /**
     * 登录
     */
    void verifyAccount(String channel, int type);


    /**
     * 判断渠道是否已绑定
     */
    boolean isBindChannel(int channel);

    /**
     * 拉取商品列表
     */
    void loadAllSku(List<String> skuList, String subType);

    /**
     * 精确拉取商品列表
     */
    void loadAllSku(List<String> skuList);

    /**
     * 精确拉取订阅列表
     */
    void loadSubsDetail(List<String> skuList);

    /**
     * 内购
     *
     * @param skuId     商品id
     * @param skuType   商品类型
     * @param oldSkuId  旧的商品id
     * @param queryId   本地生成的单号
     * @param payload   透传参数
     * @param listener 内购回调
     */
    void pay(String skuId, String skuType, String oldSkuId, String queryId, String payload, OnPayListener listener);

    /**
     * @desc  显示登录弹框
     */
    void showLoginDialog(Activity activity);
    /**
     * @desc  重新登录
     */
    void loginNewAccount();

    /**
     * 生命周期 对应外部轮回调用生命周期
     */
    void onResume();
    /**
     * StarAccount forwards its own onActivityResult arguments here unchanged once a plugin is
     * loaded.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
