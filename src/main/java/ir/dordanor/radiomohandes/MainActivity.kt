/*
 * The launcher: shows the podcast site in a WebView made in code, with a loading indicator while a
 * page loads. Links outside the site open in other apps, a failed main page gives way to an offline
 * screen, and the site's downloads go to DownloadManager. Where no WebView can be created, a message
 * takes its place. The site's pages hand episodes to PlaybackService through a MediaController.
 */
package ir.dordanor.radiomohandes

import android.app.Activity
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

import com.google.common.util.concurrent.ListenableFuture

class MainActivity : Activity() {
    private lateinit var controllerFuture: ListenableFuture<MediaController>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest opens the activity under the splash theme; the app's theme replaces it
        // before any view is made.
        setTheme(R.style.Theme_Radio)
        super.onCreate(savedInstanceState)
        controllerFuture = MediaController.Builder(this, SessionToken(this, ComponentName(this, PlaybackService::class.java))).buildAsync()
        withController {
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) = toast(R.string.playback_error)
            })
        }
        // Creating a WebView throws where no WebView package is installed, or one is being updated.
        val web = try { WebView(this) } catch (e: RuntimeException) {
            setContentView(TextView(this).apply { setText(R.string.webview_update); gravity = Gravity.CENTER })
            return
        }
        val loading = ProgressBar(this).apply { contentDescription = getString(R.string.loading) }
        val offline = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; visibility = View.GONE }
        offline.addView(TextView(this).apply { setText(R.string.offline_title) })
        offline.addView(TextView(this).apply { setText(R.string.offline_message) })
        offline.addView(Button(this).apply {
            setText(R.string.retry)
            setOnClickListener { offline.visibility = View.GONE; web.visibility = View.VISIBLE; web.reload() }
        })
        web.settings.javaScriptEnabled = true
        web.addJavascriptInterface(EpisodeBridge(), "RadioMohandes")
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) { loading.visibility = View.VISIBLE }
            override fun onPageFinished(view: WebView, url: String?) { loading.visibility = View.GONE }

            // Pages of the site stay in the WebView; other https links open outside, and the rest
            // are refused.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (SitePolicy.isInternal(url)) return false
                if (!SitePolicy.isHttps(url) || runCatching { startActivity(Intent(Intent.ACTION_VIEW, request.url)) }.isFailure) toast(R.string.link_unavailable)
                return true
            }

            // Only the main page's failure shows the offline screen; a failed image or script does not.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (!request.isForMainFrame) return
                web.visibility = View.GONE; offline.visibility = View.VISIBLE
            }
        }
        web.setDownloadListener { url, _, contentDisposition, mimeType, _ ->
            if (!SitePolicy.isHttps(url)) return@setDownloadListener toast(R.string.link_unavailable)
            val request = DownloadManager.Request(url.toUri()).setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType))
            CookieManager.getInstance().getCookie(url)?.let { request.addRequestHeader("Cookie", it) }
            (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            toast(R.string.download_started)
        }
        setContentView(FrameLayout(this).apply {
            addView(web)
            addView(offline)
            addView(loading, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        })
        web.loadUrl(SitePolicy.HOME)
    }

    override fun onDestroy() {
        MediaController.releaseFuture(controllerFuture)
        super.onDestroy()
    }

    // Runs on the main thread once the controller has connected; a failed connection runs nothing.
    private fun withController(block: MediaController.() -> Unit) = controllerFuture.addListener(
        { runCatching { controllerFuture.get() }.getOrNull()?.block() }, ContextCompat.getMainExecutor(this))

    // The site's pages call RadioMohandes.playEpisode(url, title, artist, artworkUrl, episodeId), null where
    // they have none; PlaybackService rebuilds the item and attaches the cookie stored here.
    private inner class EpisodeBridge {
        @JavascriptInterface
        fun playEpisode(url: String, title: String?, artist: String?, artworkUrl: String?, episodeId: String?) = runOnUiThread {
            PlaybackHeaders.updateCookies(url, CookieManager.getInstance().getCookie(url))
            val metadata = MediaMetadata.Builder().setTitle(title).setArtist(artist).setArtworkUri(artworkUrl?.toUri())
                .setExtras(Bundle().apply { putString("episodeId", episodeId) }).build()
            val item = MediaItem.Builder().setUri(url).setMediaId(episodeId.orEmpty()).setMediaMetadata(metadata).build()
            withController { setMediaItem(item); prepare(); play() }
        }
    }

    private fun toast(text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
