/*
 * Credential exception with a fixed unknown-type string that only this module can construct.
 */
package com.star.sdk.data

class ClearCredentialStateException internal constructor(
    message: CharSequence?,
) :
    CredentialException(
        "android.credentials.ClearCredentialStateException.TYPE_UNKNOWN",
        message
    ) {

    companion object
}
