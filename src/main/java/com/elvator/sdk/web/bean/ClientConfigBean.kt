/*
 * Holds configuration values such as the stage, keys, URIs and gateway lists. init normalizes the
 * object in place and returns the same instance, so it can be chained after construction. It adds
 * a trailing slash to open_gateway entries and strips PEM marker lines from sign_pub_key.
 * getEnvironmentType maps stage to a number and treats null or unknown stages as 2. hashCode
 * hashes the array fields by their contents.
 */
package com.elvator.sdk.web.bean

/**
 * description 服务器返回的网络配置
 */
public data class ClientConfigBean(
    val stage: String? = null,
    val project_key: String? = null,
    val project_name: String? = null,
    val type: String? = null,
    val agent_uri: String? = null,
    val sign_uri: String? = null,
    val sign_key: String? = null,
    var sign_pub_key: String? = null,
    val aes_id: String? = null,
    val aes_key: String? = null,
    val aes_secret: String? = null,
    var open_gateway: Array<String>? = null,
    var im_gateway: Array<String>? = null,
    var socket_urls: Array<String>? = null,
) {
    //修复没有的url
    fun init(): ClientConfigBean {
        // Any exception is printed and swallowed, and the instance is still returned, possibly
        // only partly normalized.
        try {
            var openGateway = this.open_gateway
            // The array is changed in place, so every holder of this array sees the added slashes,
            // while im_gateway and socket_urls are left untouched.
            if (openGateway != null) {
                var index = 0
                for (item in openGateway) {
                    // For example, entries "a" and "b/" become "a/" and "b/".
                    if (!item.endsWith("/")) {
                        openGateway[index] = "$item/"
                    }
                    // index follows the loop position, so each corrected value is written back to
                    // the slot it came from.
                    index++
                }
            }
            // Only the exact marker texts are removed, so line breaks around the key body stay,
            // and a null key stays null.
            this.sign_pub_key = this.sign_pub_key?.replace("-----BEGIN PUBLIC KEY-----", "")
                ?.replace("-----END PUBLIC KEY-----", "")

        }catch (e:Exception){
            e.printStackTrace()
        }
        return this
    }

    // 0 开发, 1 release, 2 正式, 3 预发布
    fun getEnvironmentType() = when (this.stage) {
        "develop", "dev" -> 0
        "Release", "release" -> 1
        "production", "formal" -> 2
        "pre_production" -> 3
        else -> 2
    }


    /**
     * Each field is folded in with a multiplier of 31, and null fields add 0, so an instance with
     * every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = stage?.hashCode() ?: 0
        result = 31 * result + (project_key?.hashCode() ?: 0)
        result = 31 * result + (project_name?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (agent_uri?.hashCode() ?: 0)
        result = 31 * result + (sign_uri?.hashCode() ?: 0)
        result = 31 * result + (sign_key?.hashCode() ?: 0)
        result = 31 * result + (sign_pub_key?.hashCode() ?: 0)
        result = 31 * result + (aes_id?.hashCode() ?: 0)
        result = 31 * result + (aes_key?.hashCode() ?: 0)
        result = 31 * result + (aes_secret?.hashCode() ?: 0)
        // contentHashCode makes arrays with equal elements hash alike, even when they are
        // different array objects.
        result = 31 * result + (open_gateway?.contentHashCode() ?: 0)
        result = 31 * result + (im_gateway?.contentHashCode() ?: 0)
        result = 31 * result + (socket_urls?.contentHashCode() ?: 0)
        return result
    }
}
