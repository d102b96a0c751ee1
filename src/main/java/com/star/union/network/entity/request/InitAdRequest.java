/*
 * Builds the request sent when an ad game is initialized. create records the given ad_game, the
 * Android id, device id, MAC, OS name, package name, fixed version "1.3.9", advertising id, time
 * in seconds, game id, model and manufacturer. It also computes seed through RSAUtil.randomSeed.
 * Values come from the ElvaTorSDK singleton and DeviceUtils, so the SDK must hold its
 * application and params before create is called.
 */
package com.star.union.network.entity.request;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.RSAUtil;
import com.star.union.network.utils.ElvaTorUtil;

public class InitAdRequest {
    /**
     * Supplied by the caller through create; private, with a getter and a setter.
     */
    private String ad_game;
    public String advertising_id;
    /**
     * Filled from DeviceUtils.getAndroidId, separately from device_id, which comes from
     * DeviceUtils.getDeviceId.
     */
    private String android_id;
    public String device_id;
    /**
     * device_model and manufacturer have setters but no getters, so they are read as fields.
     */
    public String device_model;
    public String device_os;
    public int game_id;
    public String ip;
    public String mac;
    public String manufacturer;
    public String packet_name;
    public int seed;
    public long ts;
    /**
     * Private, with a getter; create always sets it to the fixed "1.3.9".
     */
    private String version;


    /**
     * Each call reads every value afresh from the SDK and device helpers, and a null ad_game is
     * stored as null.
     */
    public static InitAdRequest create(String ad_game) {
        InitAdRequest data = new InitAdRequest();
        data.setAd_game(ad_game);
        data.setAndroid_id(DeviceUtils.getAndroidId(ElvaTorSDK.getInstance().getApplication()));
        data.setDevice_id(DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication()));
        data.setMac(ElvaTorUtil.getMac(ElvaTorSDK.getInstance().getApplication()));
        // The OS is the fixed text "ANDROID", stored in device_os because this class has no os
        // field.
        data.setDevice_os("ANDROID");
        // Receives the SDK package name.
        data.setPacket_name(ElvaTorSDK.getInstance().getSdkParams().getPackageName());
        data.setVersion("1.3.9");
        data.setAdvertising_id(ElvaTorSDK.getInstance().getSdkParams().getAdID());
        // Whole seconds, since integer division drops the rest: 5000 ms gives 5.
        data.setTs(System.currentTimeMillis() / 1000);
        data.setSeed(RSAUtil.randomSeed(data));
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        data.setDevice_model(DeviceUtils.getDeviceModel());
        data.setManufacturer(DeviceUtils.getDeviceManuf());
        return data;
    }

    public String getAd_game() {
        return ad_game;
    }

    public String getAdvertising_id() {
        return advertising_id;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_os() {
        return device_os;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getPacket_name() {
        return packet_name;
    }

    public int getSeed() {
        return seed;
    }

    public long getTs() {
        return ts;
    }

    public String getVersion() {
        return version;
    }

    public void setAd_game(String ad_game) {
        this.ad_game = ad_game;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_os(String device_os) {
        this.device_os = device_os;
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

    public void setPacket_name(String packet_name) {
        this.packet_name = packet_name;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
