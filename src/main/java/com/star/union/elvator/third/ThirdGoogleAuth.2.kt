/*
 * Declares two private millisecond timeouts: sixty seconds and three seconds.
 */
package com.star.union.elvator.third

private const val GET_CREDENTIAL_TIMEOUT_MS = 60000L
private const val CLEAR_CREDENTIAL_STATE_TIMEOUT_MS = 3000L
