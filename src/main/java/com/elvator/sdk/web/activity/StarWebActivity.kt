/*
 * An Activity that hosts a WebView and is started with either a URL extra or a questionnaire
 * config JSON extra. onCreate wires the back and close buttons, then initContent chooses what to
 * load. A URL is loaded directly. A questionnaire config first fetches the page URL
 * asynchronously, then loads that page with a JS bridge carrying the config and submits the
 * questionnaire. If neither extra is usable, the activity closes. loadWebPage sets the user agent,
 * the JS bridge, title syncing and progress hiding, and sends links to other hosts to external
 * apps. updateTitle and updateHeadVisibility post their work to the UI thread, so callers on other
 * threads can use them.
 */
package com.elvator.sdk.web.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.star.sdk.data.JsBridge
import com.star.sdk.data.WebLogger
import com.star.sdk.data.WebApiClient
import com.star.union.elvator.R
import com.elvator.sdk.web.view.StarWebView

class StarWebActivity : Activity() {
    private val headLayout: RelativeLayout by lazy { findViewById(R.id.layout_head) }
    private val webView: StarWebView by lazy { findViewById(R.id.star_webView) }
    private val progressBar: ProgressBar by lazy { findViewById(R.id.web_progressBar) }
    private val url: String? by lazy {
        var url = intent.getStringExtra("url")
        if (!TextUtils.isEmpty(url)) {
            if (!url!!.startsWith("http")) {
                url = "https://$url"
            }
        }
        url
    }
    private val titleView: TextView by lazy { findViewById(R.id.tv_title) }
    private val questionnaireConfig: String? by lazy { intent.getStringExtra("questionnaireConfig") }

    companion object {
        /**
         * 通过URL打开活动
         */
        fun startUrl(context: Context, url: String) {
            val intent = Intent(context, StarWebActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //在非Activity上下文里开启时需要添加这个flag
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * 通过问卷信息打开活动
         */
        fun startQuestionnaire(context: Context, config: String) {
            val intent = Intent(context, StarWebActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //在非Activity上下文里开启时需要添加这个flag
            intent.putExtra("questionnaireConfig", config)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.star_sdk_web_act)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            goBackOrFinish()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }
        initContent()
    }
    /**
     * Shared by the back icon and the hardware back key: it steps back through the WebView history
     * first and closes the activity only when there is none.
     */
    private fun goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else finish()
    }

    private fun initContent() {
        // If both extras are present, the URL wins and the questionnaire config is ignored.
        if (!TextUtils.isEmpty(url)) {
            loadWebPage(url!!)
        } else if (!TextUtils.isEmpty(questionnaireConfig) && questionnaireConfig!!.startsWith("{")) {
            WebLogger.log("网页配置信息：$questionnaireConfig")
            // The callback may arrive off the main thread, so the WebView and toast work is moved
            // onto the UI thread.
            WebApiClient.fetchWebviewUrl { webUrl, code, msg ->
                runOnUiThread {
                    if (!TextUtils.isEmpty(webUrl)) {
                        loadWebPage(webUrl!!, questionnaireConfig)
                        // Submission happens only after a non-empty page URL was received and
                        // loading has started.
                        WebApiClient.submitQuestionnaire(questionnaireConfig!!)
                    } else {
                        WebLogger.log("获取活动异常--code:$code\nmsg:$msg", needRelease = true)
                        // On failure the activity stays open showing a toast; a null code is shown
                        // as an empty string.
                        WebLogger.showToast(getString(R.string.star_sdk_web_error, code ?: ""), this)
                    }
                }
            }
        } else {
            // Neither a URL nor a brace-prefixed config was given, so there is nothing to show.
            WebLogger.log("网页配置异常--$url", needRelease = true)
            finish()
        }
    }

    private fun loadWebPage(webUrl: String, questionnaireConfig: String? = null) {
        WebLogger.log("webUrl：$webUrl")
        //配置WebView并加载Url
        webView.apply {
            //在默认UserAgent后追加SDK标识
            settings.userAgentString =
                settings.userAgentString + "/elvator-android"
            //与JS交互，JS中通过android调用
            addJavascriptInterface(
                JsBridge(this@StarWebActivity, questionnaireConfig),
                "android"
            )
            // Because the bridge is registered under the name "android", page scripts reach
            // JsBridge through that name, with the questionnaire config when one was passed.
            webChromeClient = object :
                WebChromeClient() {
                //网页标题更新时同步到标题栏
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Uses the view's current title rather than the title argument.
                    titleView.text = view?.title
                }
            }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    WebLogger.log("WEB>onPageFinished>url:$url")
                    progressBar.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, icon: Bitmap?) {
                    super.onPageStarted(view, url, icon)
                    WebLogger.log("WEB>onPageStarted>url:$url")
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    super.onReceivedSslError(view, handler, error)
                    //SSL错误时关闭加载进度条
                    progressBar.visibility = View.GONE
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    WebLogger.log("内部Web 跳转的url:$url")
                    //其他站点的链接交给浏览器打开，不在带JS交互的WebView里加载
                    val uri = Uri.parse(url ?: return false)
                    if (uri.host != Uri.parse(webUrl).host) {
                        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            loadUrl(webUrl)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed, so it never reaches the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 更新标题
     * @param title 标题内容
     */
    fun updateTitle(title: String?) {
        runOnUiThread {
            titleView.text = title
        }
    }

    /**
     * 更新标题view的可见性
     * @param visibility 控件可见性，0--可见
     */
    fun updateHeadVisibility(visibility: Int) {
        runOnUiThread {
            headLayout.visibility = visibility
        }
    }
}
