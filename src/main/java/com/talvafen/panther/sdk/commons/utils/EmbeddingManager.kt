/*
 * Sizes and fills WebViews that show HTML embeddings.
 */
package com.talvafen.panther.sdk.commons.utils

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/** Shows HTML embeddings and ads in a WebView. */
object EmbeddingManager {

    enum class EmbeddingType { HOME }

    /** Gives the web view the ad's aspect ratio at the screen's width. */
    fun setWebViewHeight(context: Context, webView: WebView?, width: Int, height: Int) {
        // A size of zero or less leaves the layout unchanged, which also avoids dividing by zero.
        if (width <= 0 || height <= 0) return
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Keeps the ad's aspect ratio at full screen width: a 300x250 ad on a 1080 px screen gets
        // 1080 * 250 / 300 = 900 px.
        webView?.layoutParams = webView?.layoutParams?.apply { this.height = screenWidth * height / width }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadHTMLEmbedding(embeddingId: String, webview: WebView?, color: Int, type: EmbeddingType, htmlString: String) {
        webview ?: return
        webview.settings.javaScriptEnabled = true
        webview.setBackgroundColor(color)
        // A null base URL loads the HTML with no origin, so relative links in it do not resolve.
        webview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null)
    }
}
