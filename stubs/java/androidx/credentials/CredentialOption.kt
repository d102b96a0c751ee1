/*
 * Stand-in for androidx.credentials' CredentialOption: one kind of credential a request asks for.
 */
package androidx.credentials

abstract class CredentialOption {
    /** The answer of the provider of this kind: its credential, or null when it holds none. */
    internal abstract fun provide(): Credential?
}
