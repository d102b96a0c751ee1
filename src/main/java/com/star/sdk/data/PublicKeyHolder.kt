package com.star.sdk.data

import android.util.Base64
import com.star.union.network.utils.RSAUtil
import java.security.MessageDigest
import java.security.PublicKey
import javax.crypto.Cipher
import okhttp3.Headers

/**
 * The server's public key, set at init. A request's "Sign" is the SHA-256 of its headers (sorted
 * by name, "name=value" joined by "&") and "&" and its data, RSA-encrypted with that key: only the
 * server, holding the private half, can read and check it.
 */
object PublicKeyHolder {
    private var publicKey: PublicKey? = null

    fun setPublicKey(key: String) {
        publicKey = RSAUtil.getPublicKey(key)
    }

    /** Null when no key is set or it cannot be used. */
    fun encryptDataWithHeaders(data: String?, headers: Headers): String? {
        val key = publicKey ?: return null
        return try {
            val signed = headers.sortedBy { it.first.lowercase() }
                .joinToString("&") { "${it.first}=${it.second}" } + "&" + (data ?: "")
            val digest = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray())
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            Base64.encodeToString(cipher.doFinal(digest), Base64.NO_WRAP)
        } catch (e: Exception) {
            WebLogger.error("签名失败：$e", null, true)
            null
        }
    }
}
