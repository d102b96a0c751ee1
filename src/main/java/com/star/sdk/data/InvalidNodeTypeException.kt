/*
 * A credential error that takes no arguments and always reports the invalid-node-type constant.
 */
package com.star.sdk.data

class InvalidNodeTypeException : CredentialBase(TYPE_INVALID_NODE_TYPE_ERROR) {

    companion object {
        private const val TYPE_INVALID_NODE_TYPE_ERROR = "androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR"
    }

}
