/*
 * A credential whose type is fixed to an invalid-modification error string.
 */
package com.star.sdk.data

class CredentialError : CredentialBase {

    internal constructor() : super(
        type = "androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR",
    )

    internal companion object
}
