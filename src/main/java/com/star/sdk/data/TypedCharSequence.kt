/*
 * Pairs a CharSequence with a type string and throws IllegalArgumentException when that type is
 * empty.
 */
package com.star.sdk.data

/**
 * 带类型的包装
 */
abstract class TypedCharSequence(
    /**
     * 类型
     *
     * 不能为空
     */
    override val type: String,
    values: CharSequence
) : TypedContent(type, values) {

    init {
        // 校验
        if (this.type.isEmpty()) throw IllegalArgumentException("type must not be empty")
    }

    companion object
}
