/*
 * Sealed base that carries an integer code; its private constructor confines subclasses to this
 * file.
 */
package com.star.sdk.data

sealed class ErrorCode2 private constructor(val code: Int)
