/*
 * Data binding property ids; only `_all` exists, fixed at 0.
 */
package com.star.union.elvator;

public class BR {
  public static final int _all = 0;
}
