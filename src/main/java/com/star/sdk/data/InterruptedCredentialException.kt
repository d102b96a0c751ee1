/*
 * A credential exception whose type is fixed to the interrupted constant, so only the message
 * varies.
 */
package com.star.sdk.data

class InterruptedCredentialException(message: CharSequence?) : CredentialException(TYPE_INTERRUPTED, message) {
    companion object{
        private const val TYPE_INTERRUPTED: String = "android.credentials.GetCredentialException.TYPE_INTERRUPTED"
    }
}
