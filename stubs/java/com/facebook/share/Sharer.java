/*
 * Stand-in for the Facebook SDK's Sharer, for its Result.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
