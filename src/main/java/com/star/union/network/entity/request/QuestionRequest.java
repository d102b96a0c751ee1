/*
 * Builds a request that carries a caller-given uuid together with device and app details. These
 * are the game id, local IP, MAC, device id, os "ANDROID", package name, fixed version "1.3.9",
 * time in seconds, model and manufacturer. seed is computed last, and only uuid has a getter.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.NetUtils;
import com.star.union.network.utils.RSAUtil;
import com.star.union.network.utils.ElvaTorUtil;

public class QuestionRequest {
    public String device;
    public String device_model;
    public String os;
    public int game_id;
    public String ip;
    public String mac;
    public String manufacturer;
    public String package_name;
    public int seed;
    public long ts;
    /**
     * The only private field, and the only one with a getter.
     */
    private String uuid;
    public String version;

    /**
     * A null uuid is stored as null.
     */
    public static QuestionRequest create(String uuid) {
        QuestionRequest data = new QuestionRequest();
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        data.setIp(NetUtils.getLocalIpAddress(ElvaTorSDK.getInstance().getApplication()));
        data.setMac(ElvaTorUtil.getMac(ElvaTorSDK.getInstance().getApplication()));
        // The device field takes DeviceUtils.getDeviceId; this request sends no advertising id.
        data.setDevice(DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication()));
        data.setDevice_os("ANDROID");
        data.setPackage_name(ElvaTorSDK.getInstance().getSdkParams().getPackageName());
        data.setVersion("1.3.9");
        // Integer division keeps whole seconds: 61500 ms becomes 61.
        data.setTs(System.currentTimeMillis() / 1000);
        data.setUuid(uuid);
        data.setDevice_model(DeviceUtils.getDeviceModel());
        data.setManufacturer(DeviceUtils.getDeviceManuf());
        // Called after uuid and all the device fields are set, so randomSeed receives the full
        // request.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    /**
     * Despite its name, this setter writes the os field; there is no separate device_os field.
     */
    public void setDevice_os(String device_os) {
        this.os = device_os;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
