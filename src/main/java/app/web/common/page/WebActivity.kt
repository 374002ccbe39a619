/*
 * An activity with a title bar, a back button and a WebView that loads the url passed in its
 * intent.
 */
package app.web.common.page

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.music.ui.base.BaseActivity
import com.solvora.singing.yindong.R

/** Shows the page at the "url" extra under the "title" extra. */
class WebActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView rather than an
            // outside browser.
            webViewClient = WebViewClient()
            // A missing url extra loads an empty string.
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }
}
