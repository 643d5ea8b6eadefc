package ir.dordanor.radiomohandes

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AndroidRuntimeException
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@Implements(WebView::class)
class MissingWebView {
    @Implementation
    fun __constructor__(context: Context): Unit = throw AndroidRuntimeException("No WebView package")
}

@RunWith(RobolectricTestRunner::class)
class SiteTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web get() = activity.window.decorView.findViews(WebView::class.java).single()

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun linksStayInsideOpenOutsideOrAreRefused() {
        val client = shadowOf(web).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(web, request(SitePolicy.HOME + "episode/7")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://other.example/a")))
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://other.example/a", view.action to view.dataString)
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://other.example/a")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.link_unavailable), toast())
        ShadowToast.reset()
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://other.example/b")))
        assertEquals(activity.getString(R.string.link_unavailable), toast())
        assertEquals(SitePolicy.HOME, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun failedMainPageShowsOfflineScreenAndRetryLoadsAgain() {
        val web = web
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        shadowOf(web).webViewClient.onReceivedError(web, request(SitePolicy.HOME + "logo.png", mainFrame = false), error)
        assertEquals(View.VISIBLE, web.visibility)
        shadowOf(web).webViewClient.onReceivedError(web, request(SitePolicy.HOME), error)
        assertEquals(View.GONE, web.visibility)
        val texts = activity.window.decorView.findViews(TextView::class.java).filter { it.isShown }.map { it.text.toString() }
        assertEquals(listOf(R.string.offline_title, R.string.offline_message, R.string.retry).map(activity::getString), texts)
        activity.window.decorView.findViews(Button::class.java).single().performClick()
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertTrue(activity.window.decorView.findViews(TextView::class.java).none { it.isShown })
    }

    @Test
    fun downloadsGoToDownloadManagerWithTheCookie() {
        val url = "https://podcast-site.example/files/ep7.mp3"
        CookieManager.getInstance().setCookie(url, "session=abc")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        shadowOf(web).downloadListener.onDownloadStart("http://podcast-site.example/x.mp3", "ua", null, "audio/mpeg", 1)
        assertEquals(0, downloads.requestCount)
        assertEquals(activity.getString(R.string.link_unavailable), toast())
        shadowOf(web).downloadListener.onDownloadStart(url, "ua", "attachment; filename=\"ep7.mp3\"", "audio/mpeg", 1)
        val queued = shadowOf(downloads.getRequest(0))
        assertEquals(url, queued.uri.toString())
        assertTrue(queued.requestHeaders.any { it.first == "Cookie" && it.second == "session=abc" })
        assertTrue(queued.destination.toString().endsWith("/Download/ep7.mp3"))
        assertEquals(activity.getString(R.string.download_started), toast())
    }

    @Test
    @Config(shadows = [MissingWebView::class])
    fun missingWebViewShowsUpdateMessage() {
        val texts = activity.window.decorView.findViews(TextView::class.java).map { it.text.toString() }
        assertEquals(listOf(activity.getString(R.string.webview_update)), texts)
    }

    @Test
    fun sitePolicyRules() {
        assertTrue(SitePolicy.isInternal("https://podcast-site.example/service/podcast/ep?id=1"))
        assertTrue(SitePolicy.isInternal("https://PODCAST-SITE.example:443/service/podcast/"))
        assertFalse(SitePolicy.isInternal("https://podcast-site.example/service/podcast/../admin"))
        assertFalse(SitePolicy.isInternal("https://podcast-site.example:8443/service/podcast/"))
        assertFalse(SitePolicy.isInternal("https://user@podcast-site.example/service/podcast/"))
        assertFalse(SitePolicy.isInternal("HTTPS://podcast-site.example/service/podcast/"))
        assertFalse(SitePolicy.isInternal("https://podcast-site.example/service/other/"))
        assertFalse(SitePolicy.isInternal(null))
        assertTrue(SitePolicy.isHttps("https://other.example/x"))
        assertFalse(SitePolicy.isHttps("http://other.example/x"))
        assertFalse(SitePolicy.isHttps("https:///x"))
        assertFalse(SitePolicy.isHttps("https://u:p@other.example/x"))
        assertFalse(SitePolicy.isHttps("https://bad host/"))
        assertFalse(SitePolicy.isHttps(null))
    }
}
