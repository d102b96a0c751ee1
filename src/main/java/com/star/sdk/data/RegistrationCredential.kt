package com.star.sdk.data

import android.os.Bundle

public class RegistrationCredential private constructor(
    private val registrationResponseJson: String,
    data: Bundle,
) : PublicKeyCredentialBase("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", data) {

    init {
        // Rejects empty or malformed JSON with IllegalArgumentException; the public constructor
        // has already built the bundle by then.
        require(JsonValidator.isValid(
            registrationResponseJson
        )) { "registrationResponseJson must not " +
                "be empty, and must be a valid JSON" }
    }

    public constructor(
        registrationResponseJson: String,
    ) : this(registrationResponseJson, toBundle(registrationResponseJson))

    public companion object {
        private const val BUNDLE_KEY_REGISTRATION_RESPONSE_JSON: String =
            "androidx.credentials.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON"

        fun toBundle(
            registrationResponseJson: String,
        ): Bundle {
            val bundle = Bundle()
            // The same JSON is stored under this key so the bundle carries it too.
            bundle.putString(BUNDLE_KEY_REGISTRATION_RESPONSE_JSON, registrationResponseJson)
            return bundle
        }
    }
}
