/*
 * What every plug-in loaded by class name (SuEvent, SuAccount) does first.
 */
package com.star.union.network.plugin.interfaces;

import android.app.Activity;
import android.app.Application;

public interface IElvaTorPlugin {
    void init(Application application, Activity activity);
}
