/*
 * Shows a full-screen pre-roll before the SDK's main screen: either HTML passed in the intent or a
 * Revive ad URL fetched by OwnAdsManager, rendered in a WebView. A countdown of COUNTDOWN_SECONDS
 * runs with the countdown text and the close button. Tapping close opens the main screen through
 * BALPlayer.startBALSDK and finishes this activity.
 */
package com.talvafen.panther.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.talvafen.commons.api.BALApiClient
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.helpers.CountdownHelper
import kotlinx.coroutines.launch

/** The app-start pre-roll: an HTML embedding or the Revive app-start ad, closable after a countdown; closing opens the SDK. */
class BALHTMLPreRollActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bal_activity_html_pre_roll)
        val webView = findViewById<WebView>(R.id.webViewPreRoll)
        val closeButton = findViewById<ImageView>(R.id.imgPreRollClose)
        val html = intent.getStringExtra(EXTRA_HTML)
        if (html != null) {
            // Using the API base URL as the base lets relative links and scripts in the embedding
            // resolve against the backend.
            webView.loadDataWithBaseURL(BALApiClient.baseUrl, html, "text/html", "UTF-8", null)
        } else {
            // Without HTML, the Revive ad URL is loaded when it arrives; a null URL leaves the web
            // view empty.
            OwnAdsManager.getReviveAdsForAppStart { adUrl -> adUrl?.let { webView.loadUrl(it) } }
        }
        closeButton.setOnClickListener {
            BALPlayer.startBALSDK(this)
            finish()
        }
        // Launched in lifecycleScope, so the coroutine is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            CountdownHelper.startCountdown(findViewById<TextView>(R.id.txtPreRollCountdown), closeButton, COUNTDOWN_SECONDS)
        }
    }

    companion object {
        private const val EXTRA_HTML = "html"
        const val COUNTDOWN_SECONDS = 5

        /**
         * The html extra is what makes onCreate take the embedding path instead of the Revive
         * path.
         */
        fun startPreRollActivity(activity: Activity, embedding: String) {
            activity.startActivity(Intent(activity, BALHTMLPreRollActivity::class.java).putExtra(EXTRA_HTML, embedding))
        }

        fun startPreRollReviveActivity(activity: Activity) {
            activity.startActivity(Intent(activity, BALHTMLPreRollActivity::class.java))
        }
    }
}
