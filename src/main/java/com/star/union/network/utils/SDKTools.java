/*
 * Loads the SDK's JSON configuration files from the app's assets and turns them into parameter
 * objects with Gson. getAssetConfigs reads a whole asset into one string. The two public methods
 * each pass a fixed file name through it and parse the result.
 */
package com.star.union.network.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.star.union.network.PluginParams;
import com.star.union.network.SDKParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**********************************************************
 * @文件描述：SDK初始化工具类
 **********************************************************/
public class SDKTools {


    /**
     * Returns null instead of throwing when the asset is missing or cannot be read; the exception
     * is only printed.
     */
    private static String getAssetConfigs(Context context, String path) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(path) );

            br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while (null != (line = br.readLine())) {
                // readLine drops line breaks, so lines are joined with no separator: a two-line
                // file holding "{" and "}" becomes "{}".
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null){
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static PluginParams initPluginParams(Context context) {
        String config = getAssetConfigs(context, "plugin_config.json");
        // If reading failed, config is null and Gson returns null for it, so callers must handle a
        // null PluginParams.
        return new Gson().fromJson(config, PluginParams.class);
    }

    public static SDKParams initSDKParams(Context context) {
        String config = getAssetConfigs(context, "sdk_config.json");
        // The same null rule applies to the SDKParams returned here.
        return new Gson().fromJson(config, SDKParams.class);
    }
}
