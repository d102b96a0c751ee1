package com.star.sdk.data

import java.io.InputStream

/**
 * Preferences proto parser
 * Preferences proto 解析器
 */
abstract class PreferencesProtoParser {
    companion object {
        /**
         * Parses an InputStream for the PreferencesProto.
         * 解析InputStream获取PreferencesProto
         *
         * @throws DataIOException If the Preferences data could not be read from the stream.
         * 如果无法从流中读取首选项数据
         */
        @kotlin.jvm.Throws(DataIOException::class)
        fun parsePreferences(input: InputStream): PreferencesProto {
            try {
                // Any ProtoParseException is rethrown as DataIOException with the original as its
                // cause, so callers handle the one exception type that @Throws declares.
                return PreferencesProto.parseFrom(input)
            } catch (exception: ProtoParseException) {
                throw DataIOException("Unable to parse preferences proto.", exception)
            }
        }
    }
}
