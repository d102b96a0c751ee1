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
    private val RSA_KEY: String = "YOUR_RSA_PRIVATE_KEY"

    private val _gson: Gson by lazy {
        Gson()
    }

    @JvmStatic
    fun buildSign(rqString: String?): String {
        if (rqString == null) return ""
        try {

            val rqJSON = JSONObject(rqString)
            //设置时间戳
            if (rqJSON.isNull("ts")) rqJSON.put("ts", System.currentTimeMillis() / 1000)
            //生成随机数
            if (rqJSON.isNull("seed")) rqJSON.put("seed", randomSeed(rqJSON))
            //排序的节点
            val seed = rqJSON.optInt("seed", 0)

            val keys = rqJSON.keys()
            val mapList = LinkedHashMap<String, Any>()
            while (keys.hasNext()) {
                val key = keys.next()
                mapList.put(key, rqJSON.get(key))
            }
            //参数排序
            val treeMap = sortMap(mapList)

            var seedStr = ""
            var str = ""
            var ts = ""
            for ((mapIndex, k) in treeMap.keys.withIndex()) {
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
            val sign = ts + "&" + str + "&" + seedStr
            // 签名字符串生成
            val data = executeSignature(sign)
            val signature = String(android.util.Base64.encode(data, android.util.Base64.DEFAULT))
            rqJSON.put("signature", signature)
            return rqJSON.toString()
        } catch (e: Throwable) {
            e.message
        }
        return ""
    }

    private fun executeSignature(src: String): ByteArray? {
        try {
            //生成私钥
            val privateKey = getPrivateKey(RSA_KEY)
            //使用用私钥对信息生成数字签名
            var signature: ByteArray
            Signature.getInstance("SHA256WithRSA").apply {
                initSign(privateKey)
                update(src.toByteArray())
                signature = sign()
            }
            return signature
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun getPrivateKey(privateKey: String): PrivateKey? {
        try {
            //将Base64编码后的私钥转换成PrivateKy对象
            val privateK = KeyFactory.getInstance("RSA").generatePrivate(
                PKCS8EncodedKeySpec(Base64.decode(privateKey.toByteArray(), Base64.DEFAULT))
            )
            return privateK
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun randomSeed(json: JSONObject): Int {
        try {

            val random = Random()
            val seed = random.nextInt(json.length())

            val size = json.length()
            return seed
        } catch (e: Exception) {
            e.toString()
        }
        return 0
    }

    /**
     * Json对象排序，递归排序。
     */
    internal fun sort(e: JsonElement) {
        if (e.isJsonNull || e.isJsonPrimitive) return
        if (e.isJsonArray) {
            val it = e.asJsonArray.iterator()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                it.forEachRemaining { sort(it) }
            }
        } else if (e.isJsonObject) {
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

    private val comparator: Comparator<String>
        get() = Comparator { a, b -> a.compareTo(b) }

    private fun sortJson(json: String): String {
        val json = JsonParser().parse(json)
        sort(json)
        return _gson.toJson(json)
    }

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
        val sign = "ts$$ts&seed$$seed&trace_id$$traceId"
        val data = executeSignature(sign)
        val signature = String(Base64.encode(data, Base64.DEFAULT))
        return signature
    }

    @Throws(Exception::class)
    fun decrypt(str: String, privateKey: String?): String {
        //64位解码加密后的字符串
        val inputByte = Base64.decode(str.toByteArray(), Base64.DEFAULT)
        //base64编码的私钥
        val decoded = Base64.decode(privateKey, Base64.DEFAULT)
        val priKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(decoded)) as RSAPrivateKey
        //RSA解密
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, priKey)
        return String(cipher.doFinal(inputByte))
    }

    /**
     * 功能描述:加密数据
     */
    fun encrypt(str: String, publicKey: String?): String {
        try {
            val decoded = Base64.decode(publicKey, Base64.DEFAULT)
            val priKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(decoded)) as RSAPrivateKey
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, priKey)
            val output = cipher.doFinal(str.toByteArray())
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
        try {
            val publicK: PublicKey
            publicK = KeyFactory.getInstance("RSA").generatePublic(
                X509EncodedKeySpec(
                    Base64.decode(
                        publicKey.toByteArray(),
                        Base64.DEFAULT
                    )
                )
            )
            return publicK
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * @description MD5 摘要的十六进制字符串
     */
    fun md5(pwd: String): String {
        if (TextUtils.isEmpty(pwd)) return ""
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val bytes = md5.digest(pwd.toByteArray()) //摘要
            var sb: String = ""
            bytes.forEach {
                var temp = Integer.toHexString(it.toInt()) //转换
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
            md5code = "0$md5code"
        return md5code
    }

    @Throws(Exception::class)
    fun verify(srcData: String, publicKey: PublicKey, sign: String): Boolean {
        //解密公钥，拿到PublicKey对象
        val keyFactory = KeyFactory.getInstance("RSA")
        val x509KeySpec = X509EncodedKeySpec(publicKey.encoded)
        val key = keyFactory.generatePublic(x509KeySpec)
        val signature = Signature.getInstance("SHA256WithRSA")
        signature.initVerify(key)
        signature.update(srcData.toByteArray())
        return signature.verify((Base64.decode(sign.toByteArray(),Base64.DEFAULT)))
    }

}
