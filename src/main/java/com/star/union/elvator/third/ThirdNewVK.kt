/*
 * Runs a VK authorization-code sign-in with PKCE, then passes the result to the SDK for bind,
 * unbind, login, verify or Play Games login. init stores the activity and registers
 * vkCallBackListener with ElvaTorSDK. login records a mode, and authVK opens the VK authorize
 * page with a fresh verifier, challenge and state. The redirect comes back through onCreate or
 * onNewIntent, which check the scheme, host and state before handing code and device id to that
 * callback. The callback builds a JSON payload and lets businessProcess choose the backend call
 * from the saved mode. All of this state lives in one singleton, so init must run before login and
 * before the redirect arrives.
 */
package com.star.union.elvator.third

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64

import com.star.union.network.Constants
import com.star.union.network.ElvaTorSDK
import com.star.union.network.entity.response.AccountInfo
import com.star.union.network.listener.VKCallBackListener
import com.star.union.network.plugin.interfaces.OnBindListener
import com.star.union.network.plugin.interfaces.OnLoginListener
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener
import com.star.union.network.utils.Logger
import com.star.union.network.utils.ElvaTorUtil

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom

import org.json.JSONException
import org.json.JSONObject

class ThirdNewVK private constructor() {

  /**
   * Set only by init; authVK, onCreate and onNewIntent return early while it is null.
   */
  private var activity: Activity? = null
  /**
   * Mode saved by login and read later by businessProcess when the asynchronous redirect arrives;
   * the initial 0 matches no branch.
   */
  private var type = 0


  fun init(activity: Activity) {
    this.activity = activity
    // Registering here is what lets the redirect handlers reach vkCallBackListener through
    // getVKListener, so call init before login.
    ElvaTorSDK.getInstance().setVKListener(vkCallBackListener)
  }

  fun login(type: Int) {
    this.type = type
    // Without the VK SDK class on the classpath login returns silently and no listener hears
    // anything.
    if (!ElvaTorUtil.isPresent("com.vk.api.sdk.VK")) {
      return
    }
    // 5: switch to the Play Games flow with the stored VK credentials
    if (this.type == ElvaTorSDK.ENTER_GAME) {
      if (!ElvaTorSDK.getInstance().isSupportPgs) {
        reLogin(newToken, enterUserId)
      } else {
        ThirdGPG.getInstance().setThirdParam(newToken, Constants.VK, "vk", payloadToken)
        ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH)
      }
    } else {
      // Any other mode starts a fresh browser authorization, and its outcome arrives later through
      // the redirect handlers.
      authVK()
    }
  }

  /**
   * Written by authVK and sent back in the token payload; state is also what the redirect handlers
   * compare against.
   */
  private var clientId: String? = null
  private var redirectUri: String? = null
  private var state: String? = null

  /**
   * Kept between authVK and the callback so that the payload carries the same verifier whose hash
   * went into the authorize URL.
   */
  private var codeVerifier: String? = null

  companion object {
    /**
     * The singleton holds an Activity, which is why the static-field-leak warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private var sInstance: ThirdNewVK? = null

    @JvmStatic
    @Synchronized
    fun getInstance(): ThirdNewVK {
      if (sInstance == null) {
        sInstance = ThirdNewVK()
      }
      return sInstance!!
    }

    /**
     * 根据 codeVerifier 生成 codeChallenge
     * 算法逻辑：codeChallenge = Base64UrlEncode(SHA-256(codeVerifier))
     *
     * @param codeVerifier 随机生成的验证串
     * @return 转换后的 codeChallenge 字符串
     */
    @JvmStatic
    fun generateCodeChallenge(codeVerifier: String): String {
      // Hashes the ASCII bytes with SHA-256 and Base64URL-encodes them without padding: a 32-byte
      // digest always becomes 43 characters.
      try {
        // 1. 将输入字符串转换为 ASCII 字节
        val bytes = codeVerifier.toByteArray(StandardCharsets.US_ASCII)

        // 2. 使用 SHA-256 算法生成摘要
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes)
        val digestBytes = messageDigest.digest()

        // 3. 将摘要进行 Base64URL 编码 (无填充)
        // NO_PADDING | NO_WRAP | URL_SAFE 为 PKCE 标准配置
        val flags = Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE

        return Base64.encodeToString(digestBytes, flags)

      } catch (e: Exception) {
        // Any failure, such as SHA-256 being unavailable, reaches authVK as an unchecked
        // exception.
        throw RuntimeException("PKCE generation failed", e)
      }
    }

    /**
     * 生成符合 PKCE 标准的 code_verifier
     * 逻辑：生成 32 字节的安全随机数并进行 Base64URL 编码
     */
    @JvmStatic
    fun generateCodeVerifier(): String {
      // 1. 初始化安全的随机数生成器
      val random = SecureRandom()

      // 2. 生成 32 字节 (256 bits) 的随机字节
      val bytes = ByteArray(32)
      random.nextBytes(bytes)

      // 3. 将其转换为 Base64URL 字符串
      // PKCE 要求使用 URL 安全编码，且不应有填充字符（=）
      val flags = Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE

      // 32 random bytes encode to 43 URL-safe characters without '=', which sits at the lower
      // bound of the PKCE verifier length of 43 to 128.
      return Base64.encodeToString(bytes, flags)
    }

    private fun generateState(): String {
      val bytes = ByteArray(16)
      // 16 random bytes give a 22-character state that ties the redirect to this authorization
      // attempt.
      SecureRandom().nextBytes(bytes)
      val flags = Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE
      return Base64.encodeToString(bytes, flags)
    }
  }

  private fun authVK() {
    val activity = this.activity ?: return
    // A new verifier on every call means a redirect from an older attempt cannot be redeemed with
    // the current payload.
    codeVerifier = generateCodeVerifier()
    Logger.d("调用授权时的Verifier：***")
    clientId = ElvaTorUtil.readMetaIntDataFromApplication(
      activity, "com.vk.sdk.client_id"
    ).toString()
    redirectUri = "vk${clientId}://vk.com/blank.html"
    state = generateState()
    // The challenge is computed from the verifier just stored, and S256 tells the server to hash
    // the verifier the same way when the code is exchanged.
    val url =
      "https://id.vk.com/authorize?state=$state&response_type=code&code_challenge=${generateCodeChallenge(codeVerifier!!)}&code_challenge_method=S256&client_id=${
        ElvaTorUtil.readMetaIntDataFromApplication(
          activity, "com.vk.sdk.client_id"
        )
      }&redirect_uri=${redirectUri}?oauth2_params=&lang_id=3&scheme=space_gray"
    // The URL is opened with ACTION_VIEW, so the browser or VK app handles it and control returns
    // only through the redirect.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    activity.startActivity(intent)
  }

  /**
   * Sent as the user id in every backend call; it is set after a successful verify and cleared to
   * an empty string after a successful login.
   */
  private var enterUserId: String? = null
  /**
   * Holds the raw authorization code, while payloadToken holds the JSON with everything needed to
   * exchange it.
   */
  private var newToken: String? = null
  private var payloadToken: String? = null


  /**
   * Builds the exchange payload from the returned code and device id plus the verifier, redirect,
   * client id and state saved by authVK. With org.json, putting a null value drops that key.
   */
  private val vkCallBackListener = VKCallBackListener { code, deviceId ->
    Logger.d("VK授权码：***")
    try {
      val json = JSONObject()
      json.put("device_id", deviceId)
      json.put("code", code)
      json.put("grant_type", "authorization_code")
      json.put("code_verifier", codeVerifier)
      json.put("redirect_uri", redirectUri)
      json.put("client_id", clientId)
      json.put("state", state)
      payloadToken = json.toString()
      newToken = code
      // Dispatch uses the stored enterUserId, not an id from the redirect.
      businessProcess(enterUserId)
    } catch (e: JSONException) {
      Logger.d("vkCallBack Exception:${e.message}")
    }
  }

  // 1: bind, 2: unbind, 3: login, 4: verify, 8: Play Games login
  private fun businessProcess(userId: String?) {
    // Modes: 1 bind, 2 unbind, 3 login, 4 verify, 8 Play Games login; other values do nothing.
    when (type) {
      ElvaTorSDK.BIND_ACCOUNT -> {
        // Binding needs a current account; with none, nothing is sent and no listener is notified.
        ElvaTorSDK.getInstance().getAccountInfo()?.let { accountInfo ->
          ElvaTorSDK.getInstance().bindThird(
            accountInfo.account_id,
            userId,
            "",
            "",
            "",
            Constants.VK,
            newToken,
            payloadToken,
            object : OnBindListener {
              override fun onBindFailed(code: Int, error: String) {
                // Each listener is notified while the list's lock is held, so other code that
                // synchronizes on the same list waits until the loop ends.
                ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
                  synchronized(listeners) {
                    val count = listeners.size
                    for (i in 0 until count) {
                      listeners[i].bindFailed(code, error)
                    }
                  }
                }
              }

              override fun onBindSuccess(info: AccountInfo) {
                ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
                  synchronized(listeners) {
                    val count = listeners.size
                    for (i in 0 until count) {
                      listeners[i].bindSuccess(info)
                    }
                  }
                }
              }
            })
        }
      }

      ElvaTorSDK.UNBIND_ACCOUNT -> {
        ElvaTorSDK.getInstance().getAccountInfo()?.let { accountInfo ->
          ElvaTorSDK.getInstance().unbindThird(
            accountInfo.account_id, userId, "", "", "", Constants.VK, newToken, payloadToken,
            object : OnBindListener {
              override fun onBindFailed(code: Int, error: String) {
                ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
                  synchronized(listeners) {
                    val count = listeners.size
                    for (i in 0 until count) {
                      listeners[i].unBindFailed(code, error)
                    }
                  }
                }
              }

              override fun onBindSuccess(info: AccountInfo) {
                // After a successful unbind, the stored preference keyed by the unbound user id is
                // removed before listeners hear of it.
                if (!info.unbind_userid.isNullOrEmpty()) {
                  ElvaTorUtil.removeToSharedPreferences(
                    activity,
                    info.unbind_userid
                  )
                }
                ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
                  synchronized(listeners) {
                    val count = listeners.size
                    for (i in 0 until count) {
                      listeners[i].unBindSuccess(info)
                    }
                  }
                }
              }
            })
        }
      }

      ElvaTorSDK.LOGIN -> {
        reLogin(newToken, userId)
      }

      ElvaTorSDK.VERIFY -> {
        reVerify(newToken, userId)
      }

      ElvaTorSDK.PGS_SWITCH -> {
        // Hands the code and JSON payload to ThirdGPG under channel 11, then starts its login in
        // mode 8.
        ThirdGPG.getInstance().setThirdParam(newToken, Constants.VK, "vk", payloadToken)
        ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH)
      }
    }
  }

  /**
   * Sends the code with channel 11 and "vk" to the account verification call; the payload comes
   * from the field, not from a parameter.
   */
  private fun reVerify(token: String?, userId: String?) {
    ElvaTorSDK.getInstance().verifyAccount(
      token,
      userId, "", "", "",
      Constants.VK, "vk", payloadToken,
      object : OnVerifyAccountListener {
        override fun onLoginFailed(thirdChannel: String, code: Int, err: String) {
          ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
            synchronized(listeners) {
              val count = listeners.size
              for (i in 0 until count) {
                listeners[i].verifyFailed(code, err)
              }
            }
          }
        }

        override fun onLoginSucceed(thirdChannel: String, thirdLoginResult: AccountInfo) {
          // Remembers the verified user id so that later bind, unbind or verify calls send it.
          enterUserId = userId
          ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
            synchronized(listeners) {
              val count = listeners.size
              for (i in 0 until count) {
                listeners[i].verifySuccess("vk", thirdLoginResult)
              }
            }
          }
        }

        // A cancel reaches no listener.
        override fun onLoginCancel(thirdChannel: String) {}
      })
  }

  /**
   * Logs in through the third-party endpoint with the code and the JSON payload under channel 11.
   */
  private fun reLogin(token: String?, userId: String?) {
    ElvaTorSDK.getInstance().loginByThird(
      token, userId,
      "", "",
      "", Constants.VK,
      "vk", payloadToken,
      object : OnLoginListener {
        override fun onLoginFailed(thirdChannel: String, code: Int, err: String) {
          ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
            synchronized(listeners) {
              val count = listeners.size
              for (i in 0 until count) {
                listeners[i].loginFailed(code, "vk", err)
              }
            }
          }
        }

        override fun onLoginSucceed(thirdChannel: String, thirdLoginResult: AccountInfo) {
          // A successful login clears the remembered user id, so later calls send an empty one.
          enterUserId = ""
          ElvaTorSDK.getInstance().getElvaTorListeners()!!.let { listeners ->
            synchronized(listeners) {
              val count = listeners.size
              for (i in 0 until count) {
                listeners[i].loginSuccess("vk", thirdLoginResult)
              }
            }
          }
        }

        override fun onLoginCancel(thirdChannel: String) {}
      })
  }

  /**
   * Handles a redirect delivered to an already running activity; only a URI with scheme vk plus
   * the client id (for example vk123) and host vk.com is processed.
   */
  fun onNewIntent(intent: Intent?) {
    if (intent?.data != null) {
      val uri: Uri? = intent.data
      val activity = this.activity ?: return
      val vkClientId = "vk${
        ElvaTorUtil.readMetaIntDataFromApplication(
          activity, "com.vk.sdk.client_id"
        )
      }"
      if (uri != null) {
        // A missing client id reads as 0.
        if (vkClientId == "vk0") {
          Logger.e("vk参数缺失，请在清单文件配置VK对应的参数！！")
          return
        }
        if (vkClientId == uri.scheme && "vk.com" == uri.host) {
          val expectedState = state
          // Rejects the redirect if no authorization was started in this process or the returned
          // state differs from the one authVK sent.
          if (expectedState == null || expectedState != uri.getQueryParameter("state")) {
            Logger.e("vk授权state不匹配")
            return
          }
          // 获取授权后返回的参数
          val code = uri.getQueryParameter("code")
          val deviceId = uri.getQueryParameter("device_id")
          Logger.d("授权code：***")
          Logger.d("授权device_id：$deviceId")
          // A missing code or device id is forwarded as an empty string to the callback that init
          // registered.
          ElvaTorSDK.getInstance().getVKListener()?.vkCallBack(code ?: "", deviceId ?: "")
        }
      }
    }
  }

  /**
   * Performs the same checks as onNewIntent on the intent that launched the activity, for
   * redirects that start it fresh.
   */
  fun onCreate(intent: Intent?) {
    if (intent?.data != null) {
      val uri: Uri? = intent.data
      val activity = this.activity ?: return
      val vkClientId = "vk${
        ElvaTorUtil.readMetaIntDataFromApplication(
          activity, "com.vk.sdk.client_id"
        )
      }"
      if (uri != null) {
        // A missing client id reads as 0.
        if (vkClientId == "vk0") {
          Logger.e("vk参数缺失，请在清单文件配置VK对应的参数！！")
          return
        }
        if (vkClientId == uri.scheme && "vk.com" == uri.host) {
          val expectedState = state
          if (expectedState == null || expectedState != uri.getQueryParameter("state")) {
            Logger.e("vk授权state不匹配")
            return
          }
          // 获取授权后返回的参数
          val code = uri.getQueryParameter("code")
          val deviceId = uri.getQueryParameter("device_id")
          Logger.d("授权code：***")
          Logger.d("授权device_id：$deviceId")
          ElvaTorSDK.getInstance().getVKListener()?.vkCallBack(code ?: "", deviceId ?: "")
        }
      }
    }
  }


}
