/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.star.union.network.utils;

public abstract class UtilityBaseB {
}
