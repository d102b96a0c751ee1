/*
 * Stand-in for the Google ID token credential: the user's id and ID token, carried in the
 * credential's data.
 */
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CustomCredential

/**
 * This stub keeps only the id and ID token; the library's credential also carries names, photo and
 * phone number.
 */
class GoogleIdTokenCredential internal constructor(val id: String, val idToken: String) :
    CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle().apply {
        putString(KEY_ID, id)
        putString(KEY_ID_TOKEN, idToken)
    }) {

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val KEY_ID = "id"
        private const val KEY_ID_TOKEN = "id_token"

        @JvmStatic
        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            val id = data.getString(KEY_ID)
            val idToken = data.getString(KEY_ID_TOKEN)
            if (id == null || idToken == null) {
                throw GoogleIdTokenParsingException()
            }
            return GoogleIdTokenCredential(id, idToken)
        }
    }
}

class GoogleIdTokenParsingException : Exception("not a Google ID token credential")
