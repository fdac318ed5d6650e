/*
 * Shows a web page inside a toolbar activity: the URL and optional title come from intent extras
 * under the companion keys, the back button finishes the activity, and JavaScript alerts appear as
 * a native single-button dialog.
 */
package com.talvetra.molive.kuso.gui.webview

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.common.view.MoliveWebView

import unnamed.ButtonsDialog
import unnamed.StatusBarUtils

class SimpleWebViewActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<MoliveWebView>(R.id.webview)?.init(this)
        initViews()
        findViewById<ImageView>(R.id.backBtn)?.setOnClickListener { this@SimpleWebViewActivity.finish() }
    }

    override fun initStatusBar() {
        StatusBarUtils.setTransparent(this, null)
        setStatusBarTheme(true)
    }

    private fun initViews() {
        val title: CharSequence? = intent?.getStringExtra(KEY_TITLE)
        // A null or empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.titleTv)?.text = title
        }
        val url: String? = intent?.getStringExtra(KEY_INTENT_URL)
        findViewById<MoliveWebView>(R.id.webview)?.loadUrl(url)
        findViewById<MoliveWebView>(R.id.webview).webChromeClient = ToastWebChromeClient()
    }

    inner class ToastWebChromeClient : WebChromeClient() {

        /**
         * Shows the alert text s1 in a dialog, then cancels jsResult at once, so the script
         * resumes without waiting for the dialog to be dismissed; returning true suppresses the
         * WebView's default alert.
         */
        override fun onJsAlert(webView: WebView?, s: String?, s1: String?, jsResult: JsResult?): Boolean {
            ButtonsDialog.createSingleButtonDialog(this@SimpleWebViewActivity, s1, DialogInterface.OnClickListener { _, _ -> }).show()
            jsResult?.cancel()
            return true
        }

        override fun onProgressChanged(webView: WebView?, i: Int) {
            super.onProgressChanged(webView, i)
        }
    }


    companion object {
        /**
         * Callers put the page address and title under these keys for initViews to read.
         */
        val KEY_INTENT_URL = "webview_url"
        val KEY_TITLE = "webview_title"
    }
}
