/*
 * Empty abstract base class; it adds no state or behavior.
 */
package com.star.sdk.data;

public abstract class BaseNode {
}
