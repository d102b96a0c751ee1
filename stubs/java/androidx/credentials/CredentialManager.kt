/*
 * Stand-in for androidx.credentials' CredentialManager. Each option of a request is answered by
 * the provider that stands behind it (CredentialOption.provide); the first credential found is
 * the one the user picks, and none at all is NoCredentialException. Providers keep no signed-in
 * state here, so clearing it has nothing to clear.
 */
package androidx.credentials

import android.content.Context
import androidx.credentials.exceptions.NoCredentialException

interface CredentialManager {
    suspend fun clearCredentialState(request: ClearCredentialStateRequest)

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    companion object {
        @JvmStatic
        fun create(context: Context): CredentialManager = object : CredentialManager {
            override suspend fun clearCredentialState(request: ClearCredentialStateRequest) {}

            override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
                for (option in request.credentialOptions) {
                    option.provide()?.let { return GetCredentialResponse(it) }
                }
                throw NoCredentialException()
            }
        }
    }
}
