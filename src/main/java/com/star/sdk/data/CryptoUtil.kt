/*
 * Encrypts strings with AES in CFB mode and signs strings with HMAC-SHA256, returning Base64 text
 * without line breaks. Both keys come from StarConfig. The AES key is decoded from a hex string
 * once, on first use. The HMAC key is taken from the secret's bytes when the object initialises.
 */
package com.star.sdk.data

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtil {

    private val keyBytes: ByteArray by lazy { hexToBytes(StarConfig.aesSecret) }

    private val hmacKey = StarConfig.appSecret.toByteArray()

    private var iv: ByteArray=ByteArray(16)

    private val secureRandom = SecureRandom()

    private fun toBase64(bs: ByteArray): String {
        return Base64.encodeToString(bs, Base64.NO_WRAP)
    }

    private fun randomBytes(size: Int): ByteArray {
        val bytes = ByteArray(size)
        secureRandom.nextBytes(bytes)
        return bytes
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first. For example, "0a" gives
     * 0*16+10 = 10, and "ff" gives 255, which is stored as the byte -1. Null or odd-length input
     * throws.
     */
    private fun hexToBytes(hexString: String?): ByteArray {
        if (hexString == null || hexString.length % 2 != 0) {
            throw IllegalArgumentException("Invalid hex string")
        }
        val len = hexString.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            val high = hexString[i].digitToIntOrNull(16) ?: -1
            val low = hexString[i + 1].digitToIntOrNull(16) ?: -1
            data[i / 2] = ((high shl 4) + low).toByte()
            i += 2
        }
        return data
    }

    private val aesKey: SecretKeySpec by  lazy {  SecretKeySpec(keyBytes, "AES") }

    /**
     * Each call draws a fresh 16-byte IV and hands back both the ciphertext and the IV as Base64,
     * so the caller must keep the IV in order to decrypt. On any failure the callback receives two
     * nulls.
     */
    @Synchronized
    fun encryptAesCfb(data: String, callback: (String?, String?) -> Unit) {
        try {
            val cipher = Cipher.getInstance("AES/CFB/NoPadding")
            val ivBytes = randomBytes(16)
            val ivParameterSpec = IvParameterSpec(ivBytes)
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivParameterSpec)
            val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            val encryptedBase64 = toBase64(encryptedBytes)
            DeviceInfo.logInfo( "加密结果：${encryptedBase64}")
            callback(encryptedBase64, toBase64(ivBytes))
        } catch (e: Exception) {
            DeviceInfo.logError("AES-CFB数据加密异常：$e")
            callback(null, null)
        }
    }


    /**
     * HMAC-SHA256 签名
     * @param body 待签名的数据
     * @return 签名后的 Base64 字符串
     */
    fun hmacSha256(body: String): String {
        // Failures are caught and logged, so the caller gets an empty string instead of an
        // exception.
        return try {
            val secretKeySpec = SecretKeySpec(hmacKey, "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(secretKeySpec)
            val result = mac.doFinal(body.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(result, Base64.NO_WRAP)
        } catch (e: Exception) {
            DeviceInfo.logInfo("HMAC加密异常：$e")
            ""
        }
    }
}
