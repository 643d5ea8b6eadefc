/*
 * The launcher: shows the podcast site in a WebView made in code, with a loading indicator while a
 * page loads.
 */
package ir.dordanor.radiomohandes

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest opens the activity under the splash theme; the app's theme replaces it
        // before any view is made.
        setTheme(R.style.Theme_Radio)
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        val loading = ProgressBar(this).apply { contentDescription = getString(R.string.loading) }
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) { loading.visibility = View.VISIBLE }
            override fun onPageFinished(view: WebView, url: String?) { loading.visibility = View.GONE }
        }
        setContentView(FrameLayout(this).apply {
            addView(web)
            addView(loading, FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER))
        })
        web.loadUrl(SitePolicy.HOME)
    }
}
