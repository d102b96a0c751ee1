/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.star.sdk.picselection.tools;

public abstract class SelectionToolHelper {
}
