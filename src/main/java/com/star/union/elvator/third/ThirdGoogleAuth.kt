/*
 * Runs Google sign-in through the Android Credential Manager for bind, unbind, login, verify and
 * Play Games switch requests, then passes the resulting ID token to the ElvaTor SDK and reports
 * each outcome to every registered SDK listener. A caller runs init first to store the activity
 * and build the Google ID option, then calls login with a type code. login saves that code in
 * shared state, checks Play Services and starts auth, which clears cached credential state and
 * then requests a credential in a main-thread coroutine. handleSignInResult takes the token out of
 * the credential and, using the stored type, sends it to bind, unbind, reLogin, reVerify or the
 * Play Games path. Each stage emits a diagnostic event.
 */
package com.star.union.elvator.third

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.star.union.network.ErrorCode
import com.star.union.network.ElvaTorEvent
import com.star.union.network.Constants
import com.star.union.network.ElvaTorSDK
import com.star.union.network.entity.response.AccountInfo
import com.star.union.network.plugin.interfaces.OnBindListener
import com.star.union.network.plugin.interfaces.OnLoginListener
import com.star.union.network.plugin.interfaces.OnVerifyAccountListener
import com.star.union.network.utils.Logger
import com.star.union.network.utils.ElvaTorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
 * Declares two private millisecond timeouts: sixty seconds and three seconds.
 */
private const val GET_CREDENTIAL_TIMEOUT_MS = 60000L
private const val CLEAR_CREDENTIAL_STATE_TIMEOUT_MS = 3000L

/**
 * Used as one shared instance, so every field keeps its value between calls. type is set by the
 * latest login call and read later by the coroutine, the result handler and the error paths, so an
 * earlier request is reported under the newest type.
 */
class ThirdGoogleAuth {

    /**
     * Built once, lazily, by ensureGoogleIdOption and reused by every auth run. It stays null
     * while the app id meta-data is missing.
     */
    private var googleIdOption: GetGoogleIdOption? = null
    /**
     * Assigned only in init. It is the fallback activity when login gets null, the context for the
     * Play Services check in login, and the context for SharedPreferences writes in success
     * callbacks.
     */
    private var mActivity: Activity? = null

    /**
     * Request code, labelled by typeLabel: 1 bind, 2 unbind, 3 login, 4 verify, 5 enter game, 8
     * Play Games switch. Any other value only yields a "type_N" label and triggers no listener
     * callback.
     */
    private var type: Int = 0

    /**
     * Latest Google ID token, set either by handleSignInResult or by setAuthToken. The type-5 path
     * reads it, and the login and verify success callbacks save it.
     */
    private var newToken: String? = null

    /**
     * User id passed to reLogin on the type-5 path. A reLogin success resets it to an empty
     * string, and a reVerify success sets it to the verified user id.
     */
    private var enterUserId: String? = null
    /**
     * Recreated from the current activity at the start of every auth coroutine, so it always
     * belongs to the latest attempt.
     */
    var credentialManager: CredentialManager? = null
    /**
     * Handle to the running auth coroutine, kept so that the next auth call can cancel it.
     */
    private var authJob: Job? = null
    /**
     * Google account id from the last parsed credential, held only in memory. It is used to label
     * account_transition in diagnostics.
     */
    private var lastGoogleAccountId: String? = null

    /**
     * Builds the option if needed, cancels any earlier attempt, then launches a coroutine that
     * clears credential state and requests a credential. If the option cannot be built, listeners
     * get the service-unavailable error for the stored type and no coroutine starts.
     */
    private fun auth(context: Activity) {
        if (!ensureGoogleIdOption(context)) {
            notifyGoogleServiceUnavailable(type)
            return
        }
        // Read before cancel() runs, because a cancelled job reports isActive false afterwards.
        // The diagnostic can then show whether a running attempt was replaced.
        val isAuthInProgress = authJob?.isActive == true
        authJob?.cancel()
        trackLoginDiagnostic(
            context = context,
            stage = "auth_invoked",
            reason = typeLabel(type),
            extra = mapOf(
                "cancelled_previous_attempt" to isAuthInProgress,
                "activity_is_finishing" to context.isFinishing,
                "activity_is_destroyed" to context.isDestroyed
            )
        )
        // The request is built outside the coroutine, so the launched block captures one fixed
        // option.
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption!!)
            .build()
        // Each call uses a new scope that is not tied to the activity lifecycle, so only the
        // authJob handle can stop it. The Main dispatcher is used because getCredential shows UI
        // using the activity.
        authJob = CoroutineScope(Dispatchers.Main).launch {
            trackLoginDiagnostic(context, "coroutine_dispatched", typeLabel(type))
            try {
                credentialManager = CredentialManager.create(context)
                trackLoginDiagnostic(context, "credential_manager_created", typeLabel(type))
                // Clear any cached credential state before asking for a new one.
                Logger.d("Google auth: clearing credential state before requesting a fresh credential (type=${typeLabel(type)})")
                trackLoginDiagnostic(context, "clear_credential_state_invoked", typeLabel(type))
                // This inner try lets a clear failure or timeout be recorded without ending the
                // attempt. getCredential runs whether or not clearing succeeded.
                try {
                    // Bounded to 3s; withTimeoutOrNull returns null when the time runs out.
                    val cleared = kotlinx.coroutines.withTimeoutOrNull(3_000L) {
                        credentialManager?.clearCredentialState(
                            ClearCredentialStateRequest()
                        )
                        true
                    }
                    if (cleared == null) {
                        trackLoginDiagnostic(
                            context,
                            "clear_credential_state_timeout",
                            "no_response_within_3000ms"
                        )
                    } else {
                        trackLoginDiagnostic(context, "clear_credential_state_done", typeLabel(type))
                    }
                } catch (e: Exception) {
                    trackLoginDiagnostic(context, "clear_credential_state_failed", e.javaClass.simpleName)
                }
                // Start time is taken just before getCredential. elapsed_ms in credential_result
                // or empty_result is measured from it.
                val requestStartMs = System.currentTimeMillis()
                trackLoginDiagnostic(
                    context = context,
                    stage = "get_credential_invoked",
                    reason = typeLabel(type),
                    extra = mapOf(
                        "activity_is_finishing" to context.isFinishing,
                        "activity_is_destroyed" to context.isDestroyed
                    )
                )
                // Limits the picker to 60 seconds. If the user leaves it open for 61 seconds,
                // result is null, elapsed_ms is about 60000, a diagnostic is recorded and each
                // listener gets the cancel callback for the stored type.
                val result = kotlinx.coroutines.withTimeoutOrNull(60_000L) {
                    credentialManager?.getCredential(context, request)
                }
                if (result != null) {
                    handleSignInResult(context, result, requestStartMs)
                } else {
                    val elapsedMs = System.currentTimeMillis() - requestStartMs
                    Logger.d("Result is empty")
                    trackLoginDiagnostic(
                        context = context,
                        stage = "empty_result",
                        reason = "credential_manager_returned_null",
                        extra = mapOf("elapsed_ms" to elapsedMs)
                    )
                    val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                    synchronized(networkListeners) {
                        for (i in 0 until networkListeners.size) {
                            when (type) {
                                ElvaTorSDK.BIND_ACCOUNT -> networkListeners[i].cancelBind()
                                ElvaTorSDK.LOGIN -> networkListeners[i].cancelLogin()
                                ElvaTorSDK.UNBIND_ACCOUNT -> networkListeners[i].cancelUnBind()
                                ElvaTorSDK.PGS_SWITCH -> networkListeners[i].cancelLogin()
                                ElvaTorSDK.VERIFY -> networkListeners[i].verifyCancel()
                            }
                        }
                    }
                }
            } catch (e: GetCredentialException) {
                e.printStackTrace()
                val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                Logger.w("GetCredentialException: ${e.errorMessage}")
                // GetCredentialProviderConfigurationException maps to 919009 and every other
                // credential exception maps to 12501. These codes go to the failure callbacks
                // below.
                val errorCode = if (e is GetCredentialProviderConfigurationException) {
                    919009
                } else {
                    12501
                }
                trackLoginDiagnostic(
                    context = context,
                    stage = "credential_exception",
                    reason = e.javaClass.simpleName
                )
                // No credential available: fall back to the legacy Google sign-in flow.
                if (e is NoCredentialException) {
                    // ThirdGoogleOld is initialised with the same activity and logged in with the
                    // stored type. return@launch skips the failure callbacks below, so this
                    // request's result comes from that other path.
                    ThirdGoogleOld.getInstance().init(context)
                    ThirdGoogleOld.getInstance().login(type)
                    return@launch
                }
                Logger.exception("GetCredentialException: ${e.errorMessage}", e)
                // Each listener receives the failure callback that matches the stored type, with
                // types 3 and 8 both reported as loginFailed. Type 5 and unknown types get no
                // callback.
                for (i in 0 until networkListeners.size) {
                    when (type) {
                        ElvaTorSDK.BIND_ACCOUNT -> {
                            networkListeners[i].bindFailed(errorCode, e.message)
                        }

                        ElvaTorSDK.UNBIND_ACCOUNT -> {
                            networkListeners[i].unBindFailed(errorCode, e.message)
                        }

                        ElvaTorSDK.LOGIN -> {
                            networkListeners[i].loginFailed(errorCode, "google", e.message)
                        }

                        ElvaTorSDK.VERIFY -> {
                            networkListeners[i].verifyFailed(errorCode, e.message)
                        }

                        ElvaTorSDK.PGS_SWITCH -> {
                            networkListeners[i].loginFailed(errorCode, "google", e.message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true at once when the option already exists. Otherwise it reads the app id from
     * manifest meta-data and builds the option. auth treats a false return as service unavailable,
     * while init ignores the result.
     */
    private fun ensureGoogleIdOption(activity: Activity): Boolean {
        if (googleIdOption != null) return true
        val appId = ElvaTorUtil.readMetaDataFromApplication(activity, "com.elvator.sdk.google_APP_ID")
        if (TextUtils.isEmpty(appId)) {
            Logger.d("Please configure com.elvator.sdk.google_APP_ID in AndroidManifest.xml")
            trackLoginDiagnostic(
                context = activity,
                stage = "ensure_credential_option",
                reason = "missing_google_app_id_meta"
            )
            return false
        }
        // 使用授权过的账号过滤：开启后，Android 会展示最近被选中过的帐户
        googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)//true 】 只显示之前已授权的帐户
            .setServerClientId(appId!!)
            .setAutoSelectEnabled(false)// 如果仅有一个 Google 账号关联到设备。用户已成功登录Google帐户后，即获得其帐户凭据，无需进行额外操作。如果用户未登录，或能够使用多个Google 帐户登录，则系统会显示选择器 UI，让用户继续。
            .build()
        return true
    }

    /**
     * Acts only on a CustomCredential whose type is the Google ID token type. Any other credential
     * falls through to the empty else branch, and no listener hears about it.
     */
    private fun handleSignInResult(
        context: Activity,
        result: GetCredentialResponse,
        requestStartMs: Long
    ) {
        when (val credential = result.credential) {
            is CustomCredential -> {
                if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL == credential.type) {
                    try {
                        // createFrom can throw GoogleIdTokenParsingException. The catch below
                        // turns that into the GOOGLE_TOKEN_INVALID error for the stored type.
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        newToken = googleIdTokenCredential.idToken
                        val previousAccountId = lastGoogleAccountId
                        // For example, if the previous id was "a" and the new one is "a", the
                        // label is "unchanged". A null previous id gives "first_seen", and a
                        // different id gives "changed".
                        val accountTransition = when {
                            previousAccountId == null -> "first_seen"
                            previousAccountId == googleIdTokenCredential.id -> "unchanged"
                            else -> "changed"
                        }
                        trackLoginDiagnostic(
                            context = context,
                            stage = "credential_result",
                            reason = typeLabel(type),
                            extra = mapOf(
                                "elapsed_ms" to (System.currentTimeMillis() - requestStartMs),
                                "account_transition" to accountTransition
                            )
                        )
                        // Updated only after the diagnostic is sent, so the comparison above still
                        // sees the earlier account.
                        lastGoogleAccountId = googleIdTokenCredential.id
                        // Sends the token on according to the stored type. Bind and unbind need a
                        // current SDK accountInfo; when it is null, those branches do nothing and
                        // no callback fires.
                        if (this.type == ElvaTorSDK.BIND_ACCOUNT) {
                            val accountInfo = ElvaTorSDK.getInstance().accountInfo
                            if (null != accountInfo) {
                                // Passes the same positional value 2 that the other SDK calls in
                                // this file pass next to the Google token. Bind results are passed
                                // on to every listener while holding the listener list's lock.
                                ElvaTorSDK.getInstance().bindThird(accountInfo.account_id, "", "", "", "", Constants.GOOGLE, googleIdTokenCredential.idToken, "", object : OnBindListener {
                                    override fun onBindFailed(code: Int, error: String) {
                                        val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                                        synchronized(networkListeners) {
                                            for (i in 0 until networkListeners.size) {
                                                networkListeners[i].bindFailed(code, error)
                                            }
                                        }
                                    }

                                    override fun onBindSuccess(info: AccountInfo) {
                                        val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                                        synchronized(networkListeners) {
                                            for (i in 0 until networkListeners.size) {
                                                networkListeners[i].bindSuccess(info)
                                            }
                                        }
                                    }
                                })
                            }
                        } else if (this.type == ElvaTorSDK.LOGIN) {
                            // newToken was assigned from this credential a few lines above. The
                            // user id is empty, so a success here resets enterUserId to an empty
                            // string.
                            reLogin(newToken!!, "")
                        } else if (this.type == ElvaTorSDK.PGS_SWITCH) {
                            // Type 8 gives the token to ThirdGPG with channel "google" and starts
                            // its login with code 8. The result is reported from there, not from
                            // here.
                            ThirdGPG.getInstance().setThirdParam(newToken, Constants.GOOGLE, "google")
                            ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH)
                        } else if (this.type == ElvaTorSDK.VERIFY) {
                            reVerify(newToken!!, "")
                        } else if (this.type == ElvaTorSDK.UNBIND_ACCOUNT) {
                            val accountInfo = ElvaTorSDK.getInstance().accountInfo
                            if (null != accountInfo) {
                                // Unbind sends newToken with the current account id. The failure
                                // and success callbacks are passed on as unBindFailed and
                                // unBindSuccess.
                                ElvaTorSDK.getInstance().unbindThird(accountInfo.account_id, "", "", "", "", Constants.GOOGLE, newToken, "", object : OnBindListener {
                                    override fun onBindFailed(code: Int, error: String) {
                                        val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                                        synchronized(networkListeners) {
                                            for (i in 0 until networkListeners.size) {
                                                networkListeners[i].unBindFailed(code, error)
                                            }
                                        }
                                    }

                                    override fun onBindSuccess(info: AccountInfo) {
                                        // When the server returns a non-empty unbind_userid, that
                                        // entry is removed from SharedPreferences using the stored
                                        // init activity, before listeners are told.
                                        if (!TextUtils.isEmpty(info.unbind_userid)) {
                                            ElvaTorUtil.removeToSharedPreferences(mActivity,info.unbind_userid)
                                        }
                                        val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                                        synchronized(networkListeners) {
                                            for (i in 0 until networkListeners.size) {
                                                networkListeners[i].unBindSuccess(info)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    } catch (e: ApiException) {
                        // A SIGN_IN_CANCELLED status maps to the cancel callback for each type.
                        // Any other status is logged and passed on as a failure carrying the raw
                        // status code and message.
                        val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                        val statusCode = e.statusCode
                        val statusMessage = e.message
                        synchronized(networkListeners) {
                            if(GoogleSignInStatusCodes.SIGN_IN_CANCELLED == statusCode) {
                                for (i in 0 until networkListeners.size) {
                                    when (type) {
                                        ElvaTorSDK.BIND_ACCOUNT -> networkListeners[i].cancelBind()
                                        ElvaTorSDK.LOGIN -> networkListeners[i].cancelLogin()
                                        ElvaTorSDK.UNBIND_ACCOUNT -> networkListeners[i].cancelUnBind()
                                        ElvaTorSDK.PGS_SWITCH -> networkListeners[i].cancelLogin()
                                        ElvaTorSDK.VERIFY -> networkListeners[i].verifyCancel()
                                    }
                                }
                            }else{
                                Logger.exception("Google auth ApiException: $statusCode $statusMessage", e)
                                for (i in 0 until networkListeners.size) {
                                    when (type) {
                                        ElvaTorSDK.BIND_ACCOUNT -> networkListeners[i].bindFailed(statusCode, statusMessage)
                                        ElvaTorSDK.LOGIN -> networkListeners[i].loginFailed(statusCode, "google", statusMessage)
                                        ElvaTorSDK.UNBIND_ACCOUNT -> networkListeners[i].unBindFailed(statusCode, e.message)
                                        ElvaTorSDK.PGS_SWITCH -> networkListeners[i].loginFailed(statusCode, "google", statusMessage)
                                        ElvaTorSDK.VERIFY -> networkListeners[i].verifyFailed(statusCode, statusMessage)
                                    }
                                }
                            }
                        }
                    } catch (e: GoogleIdTokenParsingException) {
                        Logger.exception("GoogleIdTokenParsingException: ${e.message}", e)
                        trackLoginDiagnostic(
                            context = context,
                            stage = "token_parsing",
                            reason = GoogleIdTokenParsingException::class.java.simpleName
                        )
                        val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                        synchronized(networkListeners) {
                            for (i in 0 until networkListeners.size) {
                                // Every listener receives the same fixed GOOGLE_TOKEN_INVALID code
                                // and message, whatever the reason the parse failed.
                                val error = ErrorCode.Server.GOOGLE_TOKEN_INVALID
                                when (type) {
                                    ElvaTorSDK.BIND_ACCOUNT -> networkListeners[i].bindFailed(error.code, error.msg)
                                    ElvaTorSDK.LOGIN -> networkListeners[i].loginFailed(error.code, "google", error.msg)
                                    ElvaTorSDK.UNBIND_ACCOUNT -> networkListeners[i].unBindFailed(error.code, error.msg)
                                    ElvaTorSDK.PGS_SWITCH -> networkListeners[i].loginFailed(error.code, "google", error.msg)
                                    ElvaTorSDK.VERIFY -> networkListeners[i].verifyFailed(error.code, error.msg)
                                }
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * The activity is stored before the Play Services check, so login has a fallback activity even
     * when services are unavailable. The option is built here ahead of time, and auth builds it
     * later if this step was skipped.
     */
    fun init(activity: Activity) {
        this.mActivity = activity
        if (!isGooglePlayServicesAvailable(activity)) {
            Logger.d("google service is not available")
            trackLoginDiagnostic(activity, "init", "gms_unavailable")
            return
        }
        ensureGoogleIdOption(activity)
    }

    /**
     * Uses the activity stored by init, so init must run first.
     */
    fun login(type: Int) {
        login(mActivity, type)
    }

    /**
     * Lets a caller supply a token for the type-5 path without running the Credential Manager.
     */
    fun setAuthToken(token: String?) {
        newToken = token
    }

    /**
     * Stores the type first, so the unavailable notice and every later callback read the new
     * value. A null activity is replaced by mActivity only for diagnostics; auth runs only with
     * the activity argument.
     */
    fun login(activity: Activity?, type: Int) {
        this.type = type
        var currentActivity = activity
        if (currentActivity==null){
            currentActivity = mActivity
        }
        // The check uses the activity stored by init, not the one passed in. That stored activity
        // must be set before any login call.
        if (!isGooglePlayServicesAvailable(this.mActivity!!)){
            trackLoginDiagnostic(currentActivity, "login_gms_check", "gms_unavailable")
            notifyGoogleServiceUnavailable(type)
            return
        }
        // Type 5 never opens the credential picker. Without Play Games support it logs in again
        // with the cached token and enterUserId, and does nothing when no token is cached. With
        // support it sends the token through ThirdGPG with code 8.
        if (this.type == ElvaTorSDK.ENTER_GAME) {
            if(!ElvaTorSDK.getInstance().isSupportPgs) { // no Play Games support: log in again with the cached Google token
                if (newToken != null) {
                    reLogin(newToken!!,enterUserId)
                }
            }else {// Play Games supported: continue through the Play Games login
                ThirdGPG.getInstance().setThirdParam(newToken, Constants.GOOGLE, "google")
                ThirdGPG.getInstance().login(ElvaTorSDK.PGS_SWITCH)
            }

        }
        // Only these types open the credential picker. After the type-5 handling above, control
        // reaches here and stops, because 5 is not in this list.
        if (type == ElvaTorSDK.BIND_ACCOUNT || type == ElvaTorSDK.UNBIND_ACCOUNT || type == ElvaTorSDK.LOGIN || type == ElvaTorSDK.VERIFY || type == ElvaTorSDK.PGS_SWITCH) {
            if (null == activity) {
                trackLoginDiagnostic(
                    context = currentActivity,
                    stage = "login_invoked",
                    reason = "activity_null_${typeLabel(type)}"
                )
            } else {
                auth(activity)
            }
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available, so any other status, such as one asking
     * for an update, is treated as unavailable.
     */
    private fun isGooglePlayServicesAvailable(activity: Activity): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(activity)
        return result == ConnectionResult.SUCCESS
    }

    /**
     * Sends the GOOGLE_SERVICE_IS_NOT_Available code to each listener using the callback for the
     * given type. Type 5 and unknown types produce nothing.
     */
    private fun notifyGoogleServiceUnavailable(type: Int) {
        val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
        synchronized(networkListeners) {
            for (i in 0 until networkListeners.size) {
                val error = ErrorCode.Server.GOOGLE_SERVICE_IS_NOT_Available
                when (type) {
                    ElvaTorSDK.BIND_ACCOUNT -> networkListeners[i].bindFailed(error.code, error.msg)
                    ElvaTorSDK.LOGIN -> networkListeners[i].loginFailed(error.code, "google", error.msg)
                    ElvaTorSDK.UNBIND_ACCOUNT -> networkListeners[i].unBindFailed(error.code, error.msg)
                    ElvaTorSDK.VERIFY -> networkListeners[i].verifyFailed(error.code, error.msg)
                    ElvaTorSDK.PGS_SWITCH -> networkListeners[i].loginFailed(error.code, "google", error.msg)
                }
            }
        }
    }


    /**
     * Calls loginByThird with the token, the user id, channel "google" and the same value 2 used
     * in the other calls. Its cancel, failure and success results are passed on to every listener
     * as login callbacks.
     */
    private fun reLogin(token: String, userId: String?) {
        ElvaTorSDK.getInstance().loginByThird(
            token,
            userId,
            "",
            "",
            "",
            Constants.GOOGLE,
            "google",
            "",
            object : OnLoginListener {
                override fun onLoginCancel(thirdChannel: String) {
                    val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                    synchronized(networkListeners) {
                        for (i in 0 until networkListeners.size) {
                            networkListeners[i].cancelLogin()
                        }
                    }
                }

                override fun onLoginFailed(thirdChannel: String, code: Int, err: String) {
                    val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                    synchronized(networkListeners) {
                        for (i in 0 until networkListeners.size) {
                            networkListeners[i].loginFailed(code, "google", err)
                        }
                    }
                }

                override fun onLoginSucceed(thirdChannel: String, thirdLoginResult: AccountInfo) {
                    // Saves the user id together with the newToken field, not the token parameter.
                    // On the type-3 and type-5 paths these hold the same value.
                    ElvaTorUtil.saveDataToSharedPreferences(mActivity,userId,newToken)
                    enterUserId = ""
                    val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                    synchronized(networkListeners) {
                        for (i in 0 until networkListeners.size) {
                            networkListeners[i].loginSuccess("google", thirdLoginResult)
                        }
                    }
                }
            }
        )
    }

    /**
     * Calls verifyAccount with the same argument layout as reLogin. Its three outcomes are passed
     * on as verifyCancel, verifyFailed and verifySuccess.
     */
    private fun reVerify(token: String, userId: String?) {
        ElvaTorSDK.getInstance().verifyAccount(
            token,
            userId,
            "",
            "",
            "",
            Constants.GOOGLE,
            "google",
            "",
            object : OnVerifyAccountListener {
                override fun onLoginCancel(thirdChannel: String) {
                    val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                    synchronized(networkListeners) {
                        for (i in 0 until networkListeners.size) {
                            networkListeners[i].verifyCancel()
                        }
                    }
                }

                override fun onLoginFailed(thirdChannel: String, code: Int, err: String) {
                    val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                    synchronized(networkListeners) {
                        for (i in 0 until networkListeners.size) {
                            networkListeners[i].verifyFailed(code, err)
                        }
                    }
                }

                override fun onLoginSucceed(thirdChannel: String, thirdLoginResult: AccountInfo) {
                    ElvaTorUtil.saveDataToSharedPreferences(mActivity,userId,newToken)
                    // Keeps the verified user id, which a later type-5 call passes to reLogin.
                    // From the type-4 path it is always an empty string.
                    enterUserId = userId
                    val networkListeners = ElvaTorSDK.getInstance().elvaTorListeners
                    synchronized(networkListeners) {
                        for (i in 0 until networkListeners.size) {
                            networkListeners[i].verifySuccess("google", thirdLoginResult)
                        }
                    }
                }
            }
        )
    }

    /**
     * Does nothing when context is null. Otherwise it sends one star_login_diagnostic event whose
     * payload holds channel, stage and reason, plus the extra entries.
     */
    private fun trackLoginDiagnostic(
        context: Activity?,
        stage: String,
        reason: String,
        extra: Map<String, Any> = emptyMap()
    ) {
        if (context == null) return
        val payload = hashMapOf<String, Any>(
            "channel" to "google",
            "stage" to stage,
            "reason" to reason
        )
        // The extra entries are added last, so an extra key named channel, stage or reason would
        // replace the base value.
        payload.putAll(extra)
        ElvaTorEvent.getInstance().trackEvent(context, "star_login_diagnostic", payload)
    }

    /**
     * Maps request codes to diagnostic labels. Unknown codes get a generated label; for example, 7
     * becomes "type_7".
     */
    private fun typeLabel(type: Int): String {
        return when (type) {
            ElvaTorSDK.BIND_ACCOUNT -> "bind_account"
            ElvaTorSDK.UNBIND_ACCOUNT -> "unbind_account"
            ElvaTorSDK.LOGIN -> "login"
            ElvaTorSDK.VERIFY -> "verify"
            ElvaTorSDK.ENTER_GAME -> "enter_game"
            ElvaTorSDK.PGS_SWITCH -> "pgs_switch"
            else -> "type_$type"
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: ThirdGoogleAuth? = null

        @Synchronized
        fun getInstance(): ThirdGoogleAuth {
            if (instance == null) {
                instance = ThirdGoogleAuth()
            }
            return instance!!
        }
    }

}
