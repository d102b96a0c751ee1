/*
 * Declares the Fh calls: logging a named event with params, and applying the standard ids.
 */
package com.star.union.elvator.event;

import android.content.Context;

import java.util.Map;

interface IFhEventProvider {
    void logFhEvent(Context context, String eventName, Map<String, Object> params);

    void applyStandardIds(Context context);
}
