/*
 * Empty interface that declares no methods for implementers.
 */
package com.star.sdk.data;

public interface Marker {
}
