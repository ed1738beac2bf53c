// Stand-in for the social-login module's SignInActivity (com.galvelin.sociallogin, not a registry package;
// sign-in: plain stand-in): the base of a web OAuth sign-in screen. It shows the provider's page (generateUrl)
// in a WebView, catches the redirect to redirectUri, hands its "code" to getAccessToken and reports failures
// (page not loaded, cancelled) to OptiSocialLoginFactory's listener.
package com.galvelin.sociallogin.activities

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.galvelin.sociallogin.OptiSocialLoginFactory

abstract class SignInActivity : AppCompatActivity() {
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    var pagenotloaded: String = ""
    var pagecancelled: String = ""
    var clientId: String? = null
    var clientSecret: String? = null
    var redirectUri: String? = null
    var notLoggedIn = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        webView = WebView(this)
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressBar = ProgressBar(this)
        root.addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(root)
        initValues()
    }

    /** Sets the page texts and the client settings, then calls initWebView(). */
    abstract fun initValues()

    abstract fun generateUrl(): String

    abstract fun getAccessToken(token: String)

    fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleRedirect(request.url)

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    onFailure(pagenotloaded)
                }
            }
        }
        webView.loadUrl(generateUrl())
    }

    private fun handleRedirect(url: Uri): Boolean {
        val redirect = redirectUri
        if (redirect.isNullOrEmpty() || !url.toString().startsWith(redirect)) {
            return false
        }
        val code = url.getQueryParameter("code")
        if (code != null) getAccessToken(code) else onFailure(pagecancelled)
        return true
    }

    fun onFailure(error: String) {
        notLoggedIn = false
        finish()
        OptiSocialLoginFactory.listener?.onFailureLogin(error)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (notLoggedIn) onFailure(pagecancelled) else super.onBackPressed()
    }

    companion object {
        const val EXTRA_CLIENT_ID = "com.galvelin.sociallogin.CLIENT_ID"
        const val EXTRA_CLIENT_SECRET = "com.galvelin.sociallogin.CLIENT_SECRET"
        const val EXTRA_REDIRECT_URI = "com.galvelin.sociallogin.REDIRECT_URI"
    }
}
