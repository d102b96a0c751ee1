/*
 * Stand-in for androidx.credentials' GetCredentialRequest, its response and ClearCredentialStateRequest.
 */
package androidx.credentials

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = mutableListOf<CredentialOption>()

        fun addCredentialOption(credentialOption: CredentialOption): Builder {
            options.add(credentialOption)
            return this
        }

        /**
         * An empty option list builds here, whereas androidx's GetCredentialRequest rejects a
         * request with no credential options by throwing IllegalArgumentException.
         */
        fun build() = GetCredentialRequest(options.toList())
    }
}

class GetCredentialResponse(val credential: Credential)

class ClearCredentialStateRequest
