/*
 * Stand-in for androidx.credentials' GetCredentialException and the two kinds the sign-in tells
 * apart: no credential available, and no provider configured.
 */
package androidx.credentials.exceptions

abstract class GetCredentialException(val type: String, val errorMessage: CharSequence?) : Exception(errorMessage?.toString())

class NoCredentialException(errorMessage: CharSequence? = "no credentials available") :
    GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage)

class GetCredentialProviderConfigurationException(errorMessage: CharSequence? = "no credential provider configured") :
    GetCredentialException("androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION", errorMessage)
