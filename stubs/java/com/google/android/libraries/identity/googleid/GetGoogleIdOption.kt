/*
 * Stand-in for the Google ID option of Credential Manager, with the Google provider behind it: it
 * offers the one local test user, whose id is the setting standin.user, with an ID token built from
 * that id. The setting standin.google.credential=false makes it a device whose provider holds no
 * Google credential (the legacy sign-in still works there).
 */
package com.google.android.libraries.identity.googleid

import androidx.credentials.Credential
import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor() : CredentialOption() {

    override fun provide(): Credential? {
        if (System.getProperty("standin.google.credential", "true") == "false") return null
        val id = System.getProperty("standin.user", "test-user")
        return GoogleIdTokenCredential(id, "google-id.$id")
    }

    /** The local test user is offered whatever the filters, so the builder keeps no settings. */
    class Builder {
        fun setFilterByAuthorizedAccounts(filterByAuthorizedAccounts: Boolean) = this

        fun setServerClientId(serverClientId: String) = this

        fun setAutoSelectEnabled(autoSelectEnabled: Boolean) = this

        fun build() = GetGoogleIdOption()
    }
}
