/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.star.union.network;

public abstract class NetworkBase {
}
