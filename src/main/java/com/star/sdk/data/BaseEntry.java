/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.star.sdk.data;

public abstract class BaseEntry {
}
