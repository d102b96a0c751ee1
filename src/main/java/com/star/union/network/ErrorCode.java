/*
 * Groups error codes into two enums, Sdk and Server, where each constant pairs a numeric code with
 * a message stored in public fields.
 */
package com.star.union.network;

public class ErrorCode {

    public enum Sdk{
        INIT_UNKNOWN_SDK_PARAMS(1000,"init error"),
        INIT_UNKNOWN_PLUGIN(1001,"init error");

        public int code;
        public String msg;

        Sdk(int code, String message) {
            this.code = code;
            this.msg = message;
        }

    }

    public enum Server {

        /**
         * Server codes share no single range: SUCCESS is 20000, while the failure entries run from
         * 3 up to 30001. A caller must therefore compare against the specific constant rather than
         * a numeric range.
         */
        SUCCESS(20000,"Success"),
        NETWORK_ERROR(30001,"Network error"),
        GOOGLE_SERVICE_IS_NOT_Available(102,"Google services unavailable"),
        GOOGLE_TOKEN_INVALID(103,"Google account/token invalid"),
        BUILD_ORDER_FAILED(20024,"Order creation failed"),
        VERIFY_RESULT_INVALID(20025,"Order verify returned success without a readable result"),
        PAY_EXCEPTION(203,"Payment exception"),
        ENCRYPT_ERROR(3,"Encryption/decryption failed");

        public int code;
        public String msg;

        Server(int code, String message) {
            this.code = code;
            this.msg = message;
        }

    }

}
