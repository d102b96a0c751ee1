/*
 * A tagged result handed back as text.
 */
package com.star.union.network.plugin.interfaces;

public interface Callback {
    void onback(Object tag, String result);
}
