/*
 * Signs JSON request bodies with SHA256withRSA and provides RSA encryption, decryption and
 * verification, plus MD5 hex digests. buildSign parses the body and adds ts and seed if they are
 * absent. It then key-sorts the fields through sortMap, which rewrites nested objects as
 * recursively sorted Gson JSON. From the sorted fields it builds a canonical string, and
 * executeSignature signs that string with whatever key RSA_KEY holds at call time. RSA_KEY is
 * process-wide mutable state, so setCARsaKey affects only signatures made after it runs. The seed
 * is an index that picks which sorted field moves to the end of the signed string.
 */
package com.star.union.network.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.RSAPrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Random
import java.util.TreeMap
import javax.crypto.Cipher
import org.json.JSONObject

object RSAUtil {
    // Test keys (PKCS#8, base64) that a game replaces with its own; the backend stand-in holds
    // their public halves. setCARsaKey switches every later signature to the second one.
    private var RSA_KEY: String = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDVV+g1NoU7fCT09OcQmKK/5jXYS1IYjedmbUkG6cSIo4rm1YAx/l+wHIHUCvtlfvdGNXjqq6lARKAZrMsZtPT95GRjip7FdySgwRaRdVTRN2VNEpWrysE2uK5/7mdiGgxLeS9/zWQfs8Yo0shmPaQHMfChou6w5XSZv73lW81dnyvc5ABH4FXbpk5kXiab68gddh5BowjTq9+bl2r0U7CZJPASnJl8rdfRktKArkSk+AeNbZfWcanMctqUuEti1RRiieFIWQeCb5lSj+lJSV6neaWZEzTONsb46l25q6K/roCBBME0hIlt2ORKBDHeJVxi5O+hS42CrKOHdcC3lhhZVmSIIXROyrKGH2VcldpEH+NqG7KxzJEuaPmDuJfLB5QsWJsuf+dek0hlio0kvgnAE4utx1bq+gDjn/D9GDWfrViZsDF2U79+2+z8VSLX07zp3iAPVj4lF7wh9LHaHGvReAZyog2BSlWGyLA9rdFmpJiPakEiyBkCpxFHfVuMjyTTvPUZ4gj4lXucbqsoXBs9aCOix57a8AyYN70ht0NvpWrki5BmfqywV4DFeM0vuWalldiPrPRQXHbc/Y4xvOrsQo2HVYtEsJZc4sNPMrJdhNU/m2bKvAcag41kfkWw0kPSc2zMY3c2FvlGao+/Xv0al1/PpBqUY7Y8HEZN0JIam2UoQAtBsDCW3LTOmXUp/jD/mx83Aj1viN9VK4kMp9Co7ZwQCWI020hL0FOo06eM1d8d88YeC2jmnX7vVoq5a/a3M2cHWaepG2j0Unw/lELMIzJZPBCi3RkiK2mrZ5hgYmGebykEBms0DKFPgIbTFlQLqYe8+if2Pxn3i5XeLHtJ4OUpKShM5AE8YfYFKGMIfRAjavWhvozb3CvL4FUL0gzk1r7KD7HarCMoMuGMHJ0Y4pJy0rHyEO0d0Bj6wT3YeM6cYTpjUxxmqgOwd/lc+8jrgofnka/M5u6Qbjks/HNM3QWUjLfKLxFK/or9CTBEhLaF68jb4a0Y29ZQyftUe4aO2m4nRmag+/Hi9Hupr/CaeOVSfY8ft+8jzeKQFPsymLojIBrg8ptZpxaWx6HH30CXuOtDVymcfZHhiIF89DNg+md14ODB1UcipqCYMxdv7Vg5PYy637VWb2sjVedzL9JRTsJAFa3XmnHQr7KigKdrdPiikU81sFueHOabEERy2mBBsxi0tkAG1kCQCbAGBgtgtQIxPgIYCAjsL7XccnGjRySejTb68dC4q6Z/ZpV4L3d9572J89clGcGdV2TZdX77CNm6SJ5BPU+glGLIitYqkswFiC0wfVhJoc5CPwy+BVjHa35p3Mn3dMXA1qmWNDf56TgS84btrc9etrq4c53XDrkvAVvExE1s1bZW49iWL2rJtcMBrMzShJVY9wnVVFkdLEfxbCjUt+AByfFgiHp9Srma1ZnzlG18fQs1bG5rUsSUMNwy6jFC6Jujne469bjPltniS2WmhKQxPoSbjgYcn0t1D0ND+QBl/oLzCaEnF0Ss+dYdgqgRs39OnBW1uNjpYb6oC2e0ZuXUCbpLr6fC93Pqu78HzB1Ugzx="
    private const val CA_RSA_KEY: String = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCr1jNaQbC0i32aRuNvzLayooZncIORg55PaziLJHAM8OuFIA12RfZsc+DvwBRBK7c4/atN4yxogrM3ubrH3zTiiF3bVp/Wga2wJrPtcGnjxd4X1Evsaftwn6Vtm+S5HHNVA4FZQEvj8kIcPRWXB1MzMClZt8Kz0etV91M4B64zfFcdKPnNX8I030YIMnFjqo6477iyynXuyE9gQfAythc+Uh7LCYq1Lq3JFudeeVflswteEYhmX5U1GTHQriBhFJgyHaIr+Y0KRtRrRvKeoDFIWctEWwp7jUnfElgoQZA1FdMLnzCv8f/ySvUFjhwv7DCVsMxoL49R4L6Xu53INUk7HcNAQAQMtnNQLdDINjtn5Ka6aUt7RKfM9UmjI9CcJJb6aDaOj9MJ+Wf7Q3we4QwzxDD+xSI06qvEI1pTj8kk3H4+lTWBqrqA3h4wAuukcttEIoaoVi+Pp2gBcEQeOm6yYD5JbOcqlx7/9hcdTs/ustzsoUaumEi4mFmppTaOjqpO/Cx2/arcgp41k/M/kwPrq07FK4+K14wEg1OWP1kWN8tOOtxu8uao7fnDf3jxiDYSZGwhyt8JQV1Y6w1BY0GYEBqvEEPtVtqzyCufise6hAwc3C1rMrGwIvYts2vnlxEUM81SLcuyJj6JtGBHqtihC7IAwwO3HnG9VfCS5IR3cGqV0skY8mevMMPVlWPbr3TN+VqL9/T+kZSIuJOs4CDBtShhGLFhHsZfeug2p5dtp28cO0JyV4TEn+UJ4pi1FOsK4/2MoV8OgeQgL7yWi7UK2hD1XiIH/Lp9YQsJvXnKdCnA9rM8GzYf4SscPpQPwsknkobLPXbwK0nJc9h9dEu+xTozcIhJCQSeUX5VeCVShGY9+jEidFGkAdw9Qic1b4+RTqJpb7fTt/+sr6K22cz30hE46PEZ0Oaczfg0yF5002MK1PtdBaGiZIwOig18B7uHHB/dJoHPa+pgVJEW43Twc/OD3IGXBSoWuCL26cqoySr0d7n2c4HlLcgwLJIg+DTe9kRBoihP1WGE+Lsa3jKcpoRQxLIhOhyI0sIuthiswNoEGCMHdMj5KrFzyO2WTU1lOR6U6cTtx6w4szN4eGnNq7f6gv6xM92C/DCVPnDIROUSUOxbF3oesh0LHbQwqy7qnC2iaLfXKCuojSBXoN1V1+uv7SeK5eADlpRF+Kla3MxWQoItSqYdHGwJ0b5Yp5NYlbDqLCJVdGCvvnjq5Wk3ETaJJDksL1L06jRx2EJ0LfGrNxK1vsTBoTPsxoAg1I7iBC4rIQwFnpnuVCTRi0mpXNaBm+ZgWTzRF+v84oelFGAhY9W+tlahXPQVi5WomiJc8mH+FX8xny4G/iq3/y+pn4P6qBxiNscwze4SnT2yzkKc85vio9XRGoQUICDpymsRI0uzlpkbZEzJUwiJmx3HB613OBrPqKCnUcYEVaddrxZKkZLLR0k8jRg3e6FZeWvWxroS/apJHLOSlv8Rn2kFR0u48z6ZItBWYWcAUfRQ0nuMvty+Z2NBeO1o5w2T0vIeUWwBz/sc43XxjWP2/J8q33xHetm8qwoHN16Z"

    /**
     * One Gson instance, created on first use and shared by the Gson-based randomSeed and by
     * sortJson.
     */
    private val _gson: Gson by lazy {
        Gson()
    }

    @JvmStatic
    fun buildSign(rqString: String?): String {
        // A null body gives the same empty string as a failure, so callers cannot tell the two
        // cases apart.
        if (rqString == null) return ""
        try {

            // Input that is not a JSON object throws here and ends in the catch, so the method
            // returns "".
            val rqJSON = JSONObject(rqString)
            //设置时间戳
            if (rqJSON.isNull("ts")) rqJSON.put("ts", System.currentTimeMillis() / 1000)
            //生成随机数
            if (rqJSON.isNull("seed")) rqJSON.put("seed", randomSeed(rqJSON))
            //排序的节点
            val seed = rqJSON.optInt("seed", 0)

            // JSONObject does not guarantee key order, which is why the copy is sorted afterwards.
            val keys = rqJSON.keys()
            val mapList = LinkedHashMap<String, Any>()
            while (keys.hasNext()) {
                val key = keys.next()
                mapList.put(key, rqJSON.get(key))
            }
            //参数排序
            val treeMap = sortMap(mapList)

            // Example: body {"a":1,"b":2}. After ts is added, randomSeed sees 3 fields and draws
            // 0..2. With seed 1 the sorted keys are a, b, seed, ts. Index 1 is b, so seedStr is
            // "b$2". The other fields give str "a$1&seed$1" and ts "ts$T", and the signed string
            // is "ts$T&a$1&seed$1&b$2".
            var seedStr = ""
            var str = ""
            var ts = ""
            for ((mapIndex, k) in treeMap.keys.withIndex()) {
                // If the seed index lands on ts, that field appears both first and last. A
                // supplied seed outside the field count picks nothing, which leaves seedStr empty
                // and the string ending in "&".
                if (seed == mapIndex) {
                    seedStr = k + "$" + treeMap.get(k)
                    if (k == "ts") ts = "ts$" + treeMap["ts"]
                    continue
                }
                if (k == "ts") {
                    ts = "ts$" + treeMap.get(k)
                    continue
                }
                if (TextUtils.isEmpty(str)) {
                    str = k + "$" + treeMap.get(k)
                } else {
                    str += "&$k$" + treeMap.get(k)
                }
            }
            // Both separators are always written, even when str or seedStr is empty.
            val sign = ts + "&" + str + "&" + seedStr
            // 签名字符串生成
            val data = executeSignature(sign)
            // Base64.DEFAULT wraps long output and adds a trailing newline, so the signature value
            // contains line breaks. If signing failed, data is null and encoding throws, so
            // buildSign returns "".
            val signature = String(android.util.Base64.encode(data, android.util.Base64.DEFAULT))
            // This is added after signing. A "signature" field already in the input would have
            // been signed like any other field, and it is then overwritten here.
            rqJSON.put("signature", signature)
            return rqJSON.toString()
        } catch (e: Throwable) {
        }
        return ""
    }

    /**
     * The key is parsed again on each call from the current RSA_KEY. Any failure, including an
     * unparsable key, is printed and turned into null.
     */
    private fun executeSignature(src: String): ByteArray? {
        try {
            //生成私钥
            val privateKey = getPrivateKey(RSA_KEY)
            //使用用私钥对信息生成数字签名
            var signature: ByteArray
            Signature.getInstance("SHA256WithRSA").apply {
                initSign(privateKey)
                // Kotlin's toByteArray encodes as UTF-8, so the backend must hash the same UTF-8
                // bytes.
                update(src.toByteArray())
                signature = sign()
            }
            return signature
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Expects Base64 of a PKCS#8 key and returns null when decoding or parsing fails.
     */
    private fun getPrivateKey(privateKey: String): PrivateKey? {
        try {
            //将Base64编码后的私钥转换成PrivateKy对象
            return KeyFactory.getInstance("RSA").generatePrivate(
                PKCS8EncodedKeySpec(Base64.decode(privateKey.toByteArray(), Base64.DEFAULT))
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A one-way switch: nothing shown here sets RSA_KEY back to its first value.
     */
    fun setCARsaKey() {
        RSA_KEY = CA_RSA_KEY
    }

    /**
     * The seed for a request bean: drawn as for a JSON body, over the bean's fields as Gson
     * writes them.
     */
    @JvmStatic
    fun randomSeed(data: Any): Int {
        // Gson leaves out null fields by default, so only non-null fields count toward the range.
        return randomSeed(JSONObject(_gson.toJson(data)))
    }

    private fun randomSeed(json: JSONObject): Int {
        try {

            val random = Random()
            // nextInt gives 0..length-1. For an empty object, nextInt(0) throws and the seed falls
            // back to 0.
            return random.nextInt(json.length())
        } catch (e: Exception) {
            e.toString()
        }
        return 0
    }

    /**
     * Json对象排序，递归排序。
     */
    internal fun sort(e: JsonElement) {
        // Primitives and JSON null have no order to fix.
        if (e.isJsonNull || e.isJsonPrimitive) return
        if (e.isJsonArray) {
            val it = e.asJsonArray.iterator()
            // Arrays are only walked on API 24 and above. On older devices, objects inside arrays
            // keep their original key order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                it.forEachRemaining { sort(it) }
            }
        } else if (e.isJsonObject) {
            // Removing and re-adding every key in ascending order makes the Gson object iterate in
            // sorted order. Each value is then sorted recursively in place.
            val map = TreeMap<String, JsonElement>(comparator)
            for ((key, value) in e.asJsonObject.entrySet()) {
                map[key] = value
            }
            for ((key, value) in map) {
                e.asJsonObject.remove(key)
                e.asJsonObject.add(key, value)
                sort(value)
            }
        }
    }

    /**
     * Natural String order compares UTF-16 code units, the same order keys.sort() uses in sortMap.
     */
    private val comparator: Comparator<String>
        get() = Comparator { a, b -> a.compareTo(b) }

    /**
     * The parsed tree shadows the input string. Gson's default HTML-safe escaping applies when
     * this is written back out.
     */
    private fun sortJson(json: String): String {
        val json = JsonParser().parse(json)
        sort(json)
        return _gson.toJson(json)
    }

    /**
     * Only JSONObject values are re-serialized sorted. JSONArray and other values stay as they are
     * and are stringified later by string concatenation in buildSign.
     */
    private fun sortMap(map: LinkedHashMap<String, *>): LinkedHashMap<String, Any?> {
        val keys = ArrayList(map.keys)
        keys.sort()
        val sortMap = LinkedHashMap<String, Any?>()
        val size = keys.size
        for (i in 0 until size) {
            if (map[keys[i]] != null) {
                if (map[keys[i]] is JSONObject) {
                    val mapJson = map[keys[i]] as JSONObject
                    val str = sortJson(mapJson.toString())
                        .replace("\\u003d", "=")
                        .replace("\\u0027", "'");
                    sortMap[keys[i]] = str
                } else {
                    sortMap[keys[i]] = map[keys[i]]
                }
            } else {
                sortMap[keys[i]] = map[keys[i]]
            }
        }
        return sortMap
    }

    // ts$1592540159&seed$0&trace_id$20092312123212332123123
    fun createSignStr(ts: Long, seed: Int, traceId: String): String {
        // Here "$$ts" is a literal $ followed by the template $ts, which gives "ts$1592540159".
        // The seed and trace id are not checked.
        val sign = "ts$$ts&seed$$seed&trace_id$$traceId"
        // Unlike buildSign there is no catch, so a null signature makes the encode call below
        // throw to the caller.
        val data = executeSignature(sign)
        return String(Base64.encode(data, Base64.DEFAULT))
    }

    @Throws(Exception::class)
    fun decrypt(str: String, privateKey: String?): String {
        //64位解码加密后的字符串
        val inputByte = Base64.decode(str.toByteArray(), Base64.DEFAULT)
        //base64编码的私钥
        val decoded = Base64.decode(privateKey, Base64.DEFAULT)
        // The key must be Base64 PKCS#8. A bad key, bad input or a padding mismatch throws to the
        // caller.
        val priKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(decoded)) as RSAPrivateKey
        //RSA解密
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, priKey)
        // The plaintext bytes are decoded as UTF-8.
        return String(cipher.doFinal(inputByte))
    }

    /**
     * 功能描述:加密数据
     */
    fun encrypt(str: String, publicKey: String?): String {
        // With PKCS#1 v1.5 the plaintext may be at most the key size in bytes minus 11. Longer
        // input makes doFinal throw, and the method returns "".
        try {
            val decoded = Base64.decode(publicKey, Base64.DEFAULT)
            val pubKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decoded))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, pubKey)
            val output = cipher.doFinal(str.toByteArray())
            // DEFAULT flags add line breaks to the Base64 output.
            return Base64.encodeToString(output, Base64.DEFAULT)
        } catch (e: Throwable) {
            e.printStackTrace()
            return ""
        }
    }

    /*
     * @param publicKey Base64公钥
     * @description 将Base64公钥转换成PublicKey
     */
    fun getPublicKey(publicKey: String): PublicKey? {
        // Expects Base64 of an X.509 SubjectPublicKeyInfo and returns null on any failure.
        try {
            return KeyFactory.getInstance("RSA").generatePublic(
                X509EncodedKeySpec(
                    Base64.decode(
                        publicKey.toByteArray(),
                        Base64.DEFAULT
                    )
                )
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * @description MD5 摘要的十六进制字符串
     */
    fun md5(pwd: String): String {
        // Empty input returns "" rather than the digest of an empty string.
        if (TextUtils.isEmpty(pwd)) return ""
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val bytes = md5.digest(pwd.toByteArray()) //摘要
            var sb: String = ""
            bytes.forEach {
                // Masking with 0xff stops negative bytes from sign-extending. Single digits are
                // padded, so byte 0x0a gives "0a".
                var temp = Integer.toHexString(it.toInt() and 0xff) //转换
                if (temp.length == 1) { //补0
                    temp = "0$temp"
                }
                sb += temp
            }
            return sb
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    // 32 位十六进制的 MD5 字符串
    fun stringToMD5(plainText: String): String {
        val secretBytes: ByteArray
        // 生成一个MD5加密计算摘要
        try {
            // Provider algorithm lookup ignores case, so "md5" finds MD5.
            secretBytes = MessageDigest.getInstance("md5").digest(
                plainText.toByteArray()
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("没有这个md5算法！")
        }
        // 为了要在32位中生成加密字符串，这里需要转换
        var md5code = BigInteger(1, secretBytes).toString(16)
        // 如果生成数字未满32位，需要前面补0
        for (i in 0 until 32 - md5code.length)
            // BigInteger drops leading zero digits; a digest starting 0x00 0x1f prints as "1f…"
            // and is padded back to 32 characters.
            md5code = "0$md5code"
        return md5code
    }

    @Throws(Exception::class)
    fun verify(srcData: String, publicKey: PublicKey, sign: String): Boolean {
        //解密公钥，拿到PublicKey对象
        val keyFactory = KeyFactory.getInstance("RSA")
        // The key is rebuilt from its X.509 encoding, so a non-RSA key or one with another
        // encoding throws here.
        val x509KeySpec = X509EncodedKeySpec(publicKey.encoded)
        val key = keyFactory.generatePublic(x509KeySpec)
        val signature = Signature.getInstance("SHA256WithRSA")
        signature.initVerify(key)
        signature.update(srcData.toByteArray())
        // Returns false when the signature does not match. A sign string that is not Base64, or
        // has the wrong length, can throw instead.
        return signature.verify((Base64.decode(sign.toByteArray(),Base64.DEFAULT)))
    }

}
