/*
 * Stand-in for androidx.credentials' GetCredentialException and the two kinds the sign-in tells
 * apart: no credential available, and no provider configured.
 */
package androidx.credentials.exceptions

abstract class GetCredentialException(val errorMessage: CharSequence?) : Exception(errorMessage?.toString())

class NoCredentialException : GetCredentialException("no credentials available")

class GetCredentialProviderConfigurationException(errorMessage: CharSequence?) : GetCredentialException(errorMessage)
