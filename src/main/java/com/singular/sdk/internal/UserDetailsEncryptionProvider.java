/*
 * Encrypts a serialized string of user fields into a self-describing JSON envelope, and decrypts
 * such envelopes back, keeping all long-lived key material in the Android Keystore. The encrypt
 * method picks the scheme by API level. Version "1" uses one persistent Keystore AES-GCM key.
 * Version "2" encrypts with a fresh AES-CBC key and stores that key in the envelope, wrapped by a
 * persistent Keystore RSA key pair. The decrypt method reads the version field to reach the
 * matching routine, and both public methods log every failure and return null instead of throwing.
 */
package com.singular.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

final class UserDetailsEncryptionProvider {
    private static final SingularLog logger = SingularLog.getLogger(UserDetailsEncryptionProvider.class.getSimpleName());

    /**
     * Size of both the persistent Keystore AES key and the per-call key in the RSA path; 256 bits
     * is 32 bytes.
     */
    private static final int AES_KEY_BITS = 256;
    /**
     * Decryption states the tag length explicitly. With a 128-bit tag appended by GCM, a 10-byte
     * input becomes 26 bytes of ciphertext.
     */
    private static final int GCM_TAG_BITS = 128;
    /**
     * Validity span of the self-signed certificate that holds the RSA pair, counted from the
     * moment of generation.
     */
    private static final int RSA_CERT_VALIDITY_YEARS = 25;

    private static final String ALGORITHM_AES = "AES";
    private static final String ALGORITHM_RSA = "RSA";
    private static final String KEYSTORE = "AndroidKeyStore";
    /**
     * Keys persist in the Keystore under these aliases, so renaming one leaves envelopes already
     * written impossible to decrypt.
     */
    private static final String AES_ALIAS = "singular_user_details_aes";
    private static final String RSA_ALIAS = "singular_user_details_rsa";
    private static final String TRANSFORMATION_AES_GCM = "AES/GCM/NoPadding";
    private static final String TRANSFORMATION_AES_CBC = "AES/CBC/PKCS5Padding";
    private static final String TRANSFORMATION_RSA = "RSA/ECB/PKCS1Padding";
    /**
     * These field names and version tags are the stored envelope format; decrypt reads them back
     * verbatim.
     */
    private static final String FIELD_VERSION = "version";
    private static final String FIELD_INITIALIZATION_VECTOR = "initialization_vector";
    private static final String FIELD_CIPHERTEXT = "ciphertext";
    private static final String FIELD_WRAPPED_KEY = "wrapped_key";
    private static final String VERSION_GCM = "1";
    private static final String VERSION_RSA = "2";

    UserDetailsEncryptionProvider() {}

    String encrypt(Context context, String serializedFields) {
        // Empty or null input yields null, the same result as a failure, so callers can't tell the
        // two apart.
        if (Utils.isEmptyOrNull(serializedFields)) return null;
        try {
            // Keystore-backed AES keys need API 23; older devices wrap a fresh AES key with a Keystore RSA key
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return encryptGcm(serializedFields);
            } else {
                return encryptRsaWrapped(context, serializedFields);
            }
        } catch (IOException e) {
            logger.error("user details encryption failed: Keystore I/O error", e);
            return null;
        } catch (GeneralSecurityException e) {
            logger.error("user details encryption failed: crypto/Keystore error", e);
            return null;
        } catch (Throwable t) {
            logger.error("user details encryption failed: unexpected error", t);
            return null;
        }
    }

    String decrypt(String encryptedEnvelope) {
        if (Utils.isEmptyOrNull(encryptedEnvelope)) return null;
        try {
            // Text that isn't JSON, or an envelope missing a field, throws JSONException here or
            // in the helpers, ending in the null return below.
            JSONObject envelope = new JSONObject(encryptedEnvelope);
            String version = envelope.getString(FIELD_VERSION);
            // Routing follows the stored version, not the current API level, so each envelope is
            // opened by the scheme that wrote it.
            if (VERSION_GCM.equals(version)) {
                return decryptGcm(envelope);
            } else if (VERSION_RSA.equals(version)) {
                return decryptRsaWrapped(envelope);
            } else {
                logger.error("Unknown user details envelope version: " + version);
                return null;
            }
        } catch (JSONException e) {
            logger.error("user details decryption failed: malformed envelope", e);
            return null;
        } catch (IOException e) {
            logger.error("user details decryption failed: Keystore I/O error", e);
            return null;
        } catch (GeneralSecurityException e) {
            logger.error("user details decryption failed: crypto/Keystore error", e);
            return null;
        } catch (Throwable t) {
            logger.error("user details decryption failed: unexpected error", t);
            return null;
        }
    }

    /**
     * Encrypts with the persistent Keystore key. No IV is passed because the Keystore picks a
     * random one, which must be read back after init and stored beside the ciphertext. The result
     * looks like {"version":"1","initialization_vector":"...","ciphertext":"..."}.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private String encryptGcm(String serializedFields) throws Exception {
        SecretKey aesKey = getOrCreateAesKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_AES_GCM);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] iv = cipher.getIV();
        byte[] ciphertext = cipher.doFinal(serializedFields.getBytes(StandardCharsets.UTF_8));
        return new JSONObject()
                .put(FIELD_VERSION, VERSION_GCM)
                .put(FIELD_INITIALIZATION_VECTOR, base64Encode(iv))
                .put(FIELD_CIPHERTEXT, base64Encode(ciphertext))
                .toString();
    }

    /**
     * Generates a new AES key on every call and encrypts with CBC under a provider-chosen random
     * IV. It then wraps that AES key with the RSA public key, so only the Keystore private key can
     * recover it. CBC pads to whole 16-byte blocks: 10 input bytes give 16, and exactly 16 give
     * 32. The 16-byte IV encodes to 24 Base64 characters.
     */
    private String encryptRsaWrapped(Context context, String serializedFields) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM_AES);
        keyGen.init(AES_KEY_BITS);
        SecretKey aesKey = keyGen.generateKey();
        Cipher aesCipher = Cipher.getInstance(TRANSFORMATION_AES_CBC);
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] iv = aesCipher.getIV();
        byte[] ciphertext = aesCipher.doFinal(serializedFields.getBytes(StandardCharsets.UTF_8));
        Cipher rsaCipher = Cipher.getInstance(TRANSFORMATION_RSA);
        // Passing the context lets getRsaEntry create the key pair on first use.
        rsaCipher.init(Cipher.WRAP_MODE, getRsaEntry(context).getCertificate().getPublicKey());
        byte[] wrappedKey = rsaCipher.wrap(aesKey);
        return new JSONObject()
                .put(FIELD_VERSION, VERSION_RSA)
                .put(FIELD_WRAPPED_KEY, base64Encode(wrappedKey))
                .put(FIELD_INITIALIZATION_VECTOR, base64Encode(iv))
                .put(FIELD_CIPHERTEXT, base64Encode(ciphertext))
                .toString();
    }

    /**
     * Reverses encryptGcm using the stored IV. doFinal also checks the tag, so an altered IV or
     * ciphertext throws AEADBadTagException, which decrypt turns into null.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private String decryptGcm(JSONObject envelope) throws Exception {
        byte[] iv = base64Decode(envelope.getString(FIELD_INITIALIZATION_VECTOR));
        byte[] ciphertext = base64Decode(envelope.getString(FIELD_CIPHERTEXT));
        SecretKey aesKey = getOrCreateAesKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_AES_GCM);
        cipher.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(GCM_TAG_BITS, iv));
        byte[] plaintext = cipher.doFinal(ciphertext);
        return new String(plaintext, StandardCharsets.UTF_8);
    }

    private String decryptRsaWrapped(JSONObject envelope) throws Exception {
        byte[] wrappedKey = base64Decode(envelope.getString(FIELD_WRAPPED_KEY));
        byte[] iv = base64Decode(envelope.getString(FIELD_INITIALIZATION_VECTOR));
        byte[] ciphertext = base64Decode(envelope.getString(FIELD_CIPHERTEXT));
        Cipher rsaCipher = Cipher.getInstance(TRANSFORMATION_RSA);
        // A null context means no key pair is created here. If the alias is absent, getEntry
        // returns null and the dereference throws, which decrypt catches and turns into null.
        rsaCipher.init(Cipher.UNWRAP_MODE, getRsaEntry(null).getPrivateKey());
        // Unwrapping names AES so that the recovered bytes become a key the CBC cipher accepts.
        SecretKey aesKey = (SecretKey) rsaCipher.unwrap(wrappedKey, ALGORITHM_AES, Cipher.SECRET_KEY);
        Cipher aesCipher = Cipher.getInstance(TRANSFORMATION_AES_CBC);
        // CBC decryption needs the exact IV that encryption produced, taken from the envelope.
        aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
        byte[] plaintext = aesCipher.doFinal(ciphertext);
        return new String(plaintext, StandardCharsets.UTF_8);
    }

    /**
     * Returns the key stored under the AES alias, creating it on the first call. The key is
     * limited to GCM with no padding, so it only works with the GCM transformation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private SecretKey getOrCreateAesKey() throws Exception {
        KeyStore ks = KeyStore.getInstance(KEYSTORE);
        // AndroidKeyStore must be loaded, with null since it takes no stream or password, before
        // any lookup.
        ks.load(null);
        Key existing = ks.getKey(AES_ALIAS, null);
        // getKey returns null for an absent alias; null fails the instanceof test and falls
        // through to generation.
        if (existing instanceof SecretKey) return (SecretKey) existing;
        KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM_AES, KEYSTORE);
        keyGen.init(new KeyGenParameterSpec.Builder(
                AES_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(AES_KEY_BITS)
                .build());
        return keyGen.generateKey();
    }

    // Generates the RSA key pair only when a context is given; otherwise returns the stored entry, if any
    private KeyStore.PrivateKeyEntry getRsaEntry(Context context) throws Exception {
        KeyStore ks = KeyStore.getInstance(KEYSTORE);
        ks.load(null);
        // Generation happens once per device; later calls find the alias and reuse the stored
        // pair.
        if (!ks.containsAlias(RSA_ALIAS) && context != null) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, RSA_CERT_VALIDITY_YEARS);
            // Certificate fields for the pair: the subject is built from the alias, and the end
            // date lies 25 years after the start.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(RSA_ALIAS)
                    .setSubject(new X500Principal("CN=" + RSA_ALIAS))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator gen = KeyPairGenerator.getInstance(ALGORITHM_RSA, KEYSTORE);
            gen.initialize(spec);
            // The Keystore stores the generated pair under the alias, so the returned pair is
            // ignored and the entry is read back below.
            gen.generateKeyPair();
        }
        return (KeyStore.PrivateKeyEntry) ks.getEntry(RSA_ALIAS, null);
    }

    private static String base64Encode(byte[] data) {
        // NO_WRAP leaves out line breaks, so each encoded value stays a single-line JSON string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
