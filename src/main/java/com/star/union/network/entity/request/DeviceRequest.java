/*
 * Builds a device registration request. create reads SDK params, the application context and
 * device helpers into public and private fields, and derives a device fingerprint, elvator_id.
 * It copies the old account id when one exists, then sets seed last from the filled object. The
 * class has setters only, so values are read through the public fields or by whatever serializes
 * the object.
 */
package com.star.union.network.entity.request;

import android.util.Base64;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.utils.DeviceUtils;
import com.star.union.network.utils.NetUtils;
import com.star.union.network.utils.RSAUtil;
import com.star.union.network.utils.ElvaTorUtil;

public class DeviceRequest {
    public String advertising_id;
    public int channel;
    public String device;
    public String device_model;
    public int game_id;
    public String ip;
    public String mac;
    public String manufacturer;
    public String os;
    public String package_name;
    public int seed;
    /**
     * Private; set from DeviceUtils.isSimulator.
     */
    private boolean simulator;
    /**
     * Holds the ElvaTorUtil.md5 of the Base64 text built in create.
     */
    private String elvator_id;
    public long ts;
    /**
     * Stays 0 when no account info is present.
     */
    private long v1_account;
    public String version;

    public static DeviceRequest create() {
        DeviceRequest data = new DeviceRequest();
        data.setChannel(ElvaTorSDK.getInstance().getSdkParams().getChannel());
        data.setGame_id(ElvaTorSDK.getInstance().getSdkParams().getGameName());
        data.setIp(NetUtils.getLocalIpAddress(ElvaTorSDK.getInstance().getApplication()));
        data.setMac(ElvaTorUtil.getMac(ElvaTorSDK.getInstance().getApplication()));
        data.setDevice(DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication()));
        data.setOs("ANDROID");
        data.setPackage_name(ElvaTorSDK.getInstance().getSdkParams().getPackageName());
        data.setVersion("1.3.9");
        data.setAdvertising_id(ElvaTorSDK.getInstance().getSdkParams().getAdID());
        data.setTs(System.currentTimeMillis() / 1000);
        data.setDevice_model(DeviceUtils.getDeviceModel());
        data.setManufacturer(DeviceUtils.getDeviceManuf());
        // Joins the device id, advertising id, model and manufacturer with no separator, so a null
        // part appears as the text null. Base64.DEFAULT wraps long output and ends it with a
        // newline, and that newline is hashed too. Changing the parts, their order or the flag
        // changes elvator_id for the same device.
        String s_id = Base64.encodeToString((DeviceUtils.getDeviceId(ElvaTorSDK.getInstance().getApplication())
                + ElvaTorSDK.getInstance().getSdkParams().getAdID()
                + DeviceUtils.getDeviceModel()
                + DeviceUtils.getDeviceManuf()).getBytes(), Base64.DEFAULT);
        data.setSimulator(DeviceUtils.isSimulator(ElvaTorSDK.getInstance().getApplication()));
        // Account info is optional here; when it is null, v1_account keeps its default of 0.
        if (ElvaTorSDK.getInstance().getAccountInfo() != null)
            data.setV1_account(ElvaTorSDK.getInstance().getAccountInfo().getAccount_id());
        data.setElvator_id(ElvaTorUtil.md5(s_id));
        // Set last, after elvator_id and every other field.
        data.setSeed(RSAUtil.randomSeed(data));
        return data;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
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

    public void setOs(String os) {
        this.os = os;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setSimulator(boolean simulator) {
        this.simulator = simulator;
    }

    public void setElvator_id(String elvator_id) {
        this.elvator_id = elvator_id;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setV1_account(long v1_account) {
        this.v1_account = v1_account;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
