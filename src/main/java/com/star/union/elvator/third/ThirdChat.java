/*
 * Hands the Application to the optional chat module. The module is not part of this build: its
 * entry class com.elvator.chat.sdk.StarChatUtil is looked up by name, and its static
 * initApplication(Application) is called when the class is there; otherwise nothing happens.
 */
package com.star.union.elvator.third;

import android.app.Application;

import com.star.union.network.utils.Logger;

public class ThirdChat {

    private static final String CHAT_CLASS = "com.elvator.chat.sdk.StarChatUtil";

    private static ThirdChat instance;

    public static synchronized ThirdChat getInstance() {
        if (instance == null) {
            instance = new ThirdChat();
        }
        return instance;
    }

    public void initApplication(Application application) {
        try {
            Class.forName(CHAT_CLASS).getMethod("initApplication", Application.class).invoke(null, application);
        } catch (Exception e) {
            Logger.e("chat module not started: " + e);
        }
    }
}
