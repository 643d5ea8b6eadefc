/*
 * Robolectric tests that run MainActivity, PlaybackService, SitePolicy, PlayerPolicy and
 * PlaybackHeaders on the JVM, with a local HTTPS server answering for the site's host. Field
 * initializers run in declaration order: the server and trust store come first, then the service
 * is created and bound, then its session and callback are fetched, so every test starts from a
 * fresh service. Activity tests reach the WebView, its client and its listeners through
 * Robolectric shadows and call them directly. Service tests call the session callback by
 * reflection, or drive the session's player and wait on it with idleUntil.
 */
package ir.dordanor.radiomohandes

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.util.AndroidRuntimeException
import android.util.Pair
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.allViews
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.security.KeyStore
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

// A device without a usable WebView package: creating a WebView throws.
@Implements(WebView::class)
class MissingWebView {
    /**
     * Replaces the WebView constructor. An AndroidRuntimeException is a RuntimeException, so
     * MainActivity's catch takes it and shows the update message instead of the page.
     */
    @Implementation
    fun __constructor__(context: Context): Unit = throw AndroidRuntimeException("No WebView package")
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Has no port, so the default 443 applies and requests reach the server bound below.
     */
    private val site = "https://podcast-site.example/files/"
    // An HTTPS server on this machine, named for the site by src/test/resources/hosts; set as the
    // trust store before the service's client is built.
    private val server = MockWebServer().apply {
        // The certificate also names media.local, so a refused request to that host fails in the
        // app's code, not in the TLS handshake.
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("podcast-site.example").addSubjectAlternativeName("media.local").build()
        // Loading with nulls creates an empty PKCS12 store that holds only this certificate.
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("site", cert.certificate) }
        val file = File.createTempFile("trust", ".p12").apply { deleteOnExit(); outputStream().use { store.store(it, "test".toCharArray()) } }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "test")
        useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
        // Binds the loopback address on 443, so the hosts mapping and the port-less site URL both
        // lead here.
        start(InetAddress.getLoopbackAddress(), 443)
    }
    // Bound in the host as Android binds it; MainActivity's SessionToken finds it through the manifest.
    private val service = Robolectric.buildService(PlaybackService::class.java).create().get().also {
        // Makes bindService for this component return the binder from onBind, so the activity's
        // MediaController connects to this same service instance.
        shadowOf(it.application).setComponentNameAndServiceForBindService(ComponentName(it, it.javaClass), it.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
    }
    /**
     * Asked for with the app's own uid; the double bang fails the test at setup if no session
     * comes back.
     */
    private val session = service.onGetSession(controller())!!
    /**
     * The callback is a private nested class whose constructor takes the service, so tests can
     * call onConnect, onAddMediaItems and onCustomCommand without a connected controller.
     */
    private val callback = Class.forName(PlaybackService::class.java.name + "\$SessionCallback").getDeclaredConstructor(PlaybackService::class.java)
        .apply { isAccessible = true }.newInstance(service) as MediaSession.Callback
    /**
     * The tests expect back to move 15 s and forward to move 30 s.
     */
    private val back = SessionCommand("ir.dordanor.radiomohandes.SEEK_BACK_15", Bundle.EMPTY)
    private val forward = SessionCommand("ir.dordanor.radiomohandes.SEEK_FORWARD_30", Bundle.EMPTY)

    // Sessions are registered process-wide by id, so each test's service releases its own.
    @After
    fun release() {
        service.onDestroy()
        // Frees port 443 so the next test's server can bind it.
        server.shutdown()
    }

    /**
     * With the defaults the controller is accepted with the full default command set. Another uid
     * is accepted only when trusted, and then with fewer player commands.
     */
    private fun controller(uid: Int = Process.myUid(), trusted: Boolean = false) =
        MediaSession.ControllerInfo.createTestOnlyControllerInfo("test.controller", 0, uid, 1_008_000, 8, trusted, Bundle.EMPTY)

    /**
     * Reads a private field of the service; the swipe test uses it to check that fields are null
     * after release.
     */
    private fun field(name: String) = PlaybackService::class.java.getDeclaredField(name).apply { isAccessible = true }.get(service)

    /**
     * setup runs create, start and resume, so onCreate has built the views and started loading the
     * home page.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.views() = window.decorView.allViews.toList()

    private fun MainActivity.web() = views().filterIsInstance<WebView>().single()

    /**
     * isShown is false while any ancestor is GONE, so the hidden offline screen adds nothing. A
     * Button is a TextView, so Retry's label is counted once it is visible.
     */
    private fun MainActivity.texts() = views().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Null when no toast has been shown since the last reset.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    // Runs the main looper, and lets the player's own threads work, until the condition holds.
    private fun idleUntil(condition: () -> Boolean) {
        // 2000 rounds of 10 ms looper time and a 2 ms real sleep: about 20 s of main-looper time
        // and at least 4 s of wall time before failing.
        repeat(2000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        throw AssertionError("timed out")
    }

    /**
     * MainActivity's client reads only the URL and isForMainFrame; the other answers are fixed.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun launcherOpensTheSiteUnderTheAppTheme() {
        val activity = launch()
        // The manifest still names the starting theme; the next assertion shows that onCreate
        // switched to the app theme.
        assertEquals(R.style.Theme_Radio_Starting, activity.packageManager.getActivityInfo(activity.componentName, 0).theme)
        assertEquals(R.style.Theme_Radio, shadowOf(activity).callGetThemeResId())
        val web = activity.web()
        assertEquals(listOf(true, SitePolicy.HOME), listOf(web.settings.javaScriptEnabled, shadowOf(web).lastLoadedUrl))
        val loading = activity.views().filterIsInstance<ProgressBar>().single()
        assertEquals(activity.getString(R.string.loading), loading.contentDescription)
        // Finishing hides the indicator and a new start shows it again.
        shadowOf(web).webViewClient.onPageFinished(web, SitePolicy.HOME)
        assertEquals(View.GONE, loading.visibility)
        shadowOf(web).webViewClient.onPageStarted(web, SitePolicy.HOME, null)
        assertEquals(View.VISIBLE, loading.visibility)
    }

    @Test
    fun linksStayInsideOpenOutsideOrAreRefused() {
        val activity = launch()
        val web = activity.web()
        fun open(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url))
        assertFalse(open(SitePolicy.HOME + "episode/7"))
        assertTrue(open("https://other.example/a"))
        assertEquals("https://other.example/a", shadowOf(activity).nextStartedActivity.takeIf { it.action == Intent.ACTION_VIEW }?.dataString)
        assertTrue(open("http://other.example/a"))
        assertEquals(listOf(null, activity.getString(R.string.link_unavailable)), listOf(shadowOf(activity).nextStartedActivity, toast()))
        ShadowToast.reset()
        // From here, startActivity throws when no activity can handle the intent; runCatching
        // catches it and the toast appears. The WebView's last URL is still HOME, so the link was
        // not loaded inside it.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(open("https://other.example/b"))
        assertEquals(listOf(activity.getString(R.string.link_unavailable), SitePolicy.HOME), listOf(toast(), shadowOf(web).lastLoadedUrl))
    }

    @Test
    fun failedMainPageShowsOfflineScreenUntilRetry() {
        val activity = launch()
        val web = activity.web()
        val error = object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = "offline"
        }
        // A failed image is not the main frame, so the page stays and no offline text shows.
        shadowOf(web).webViewClient.onReceivedError(web, request(SitePolicy.HOME + "logo.png", mainFrame = false), error)
        assertEquals(listOf(View.VISIBLE, emptyList<String>()), listOf(web.visibility, activity.texts()))
        shadowOf(web).webViewClient.onReceivedError(web, request(SitePolicy.HOME), error)
        assertEquals(listOf(R.string.offline_title, R.string.offline_message, R.string.retry).map(activity::getString), activity.texts())
        activity.views().filterIsInstance<Button>().single().performClick()
        // Retry hides the offline screen, shows the WebView and reloads it once.
        assertEquals(listOf(View.VISIBLE, 1, emptyList<String>()), listOf(web.visibility, shadowOf(web).reloadInvocations, activity.texts()))
    }

    @Test
    fun downloadsGoToDownloadManagerWithTheCookie() {
        val activity = launch()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val listener = shadowOf(activity.web()).downloadListener
        CookieManager.getInstance().setCookie(site + "ep7.mp3", "session=abc")
        // An http download is refused before any request is queued.
        listener.onDownloadStart("http://podcast-site.example/files/ep7.mp3", "", null, "audio/mpeg", 1)
        assertEquals(listOf(0, activity.getString(R.string.link_unavailable)), listOf(downloads.requestCount, toast()))
        listener.onDownloadStart(site + "ep7.mp3", "", "attachment; filename=\"ep7.mp3\"", "audio/mpeg", 1)
        val queued = shadowOf(downloads.getRequest(0))
        assertEquals(listOf(site + "ep7.mp3", true, "/Download/ep7.mp3", activity.getString(R.string.download_started)),
            listOf(queued.uri.toString(), Pair("Cookie", "session=abc") in queued.requestHeaders, queued.destination.path!!.takeLast(17), toast()))
    }

    @Test
    @Config(shadows = [MissingWebView::class])
    fun missingWebViewShowsUpdateMessage() {
        val activity = launch()
        assertEquals(listOf(activity.getString(R.string.webview_update)), activity.texts())
    }

    @Test
    fun sitePolicyRules() {
        // Host case and an explicit :443 still count as internal, as do query strings under the
        // podcast path.
        assertTrue(SitePolicy.isInternal("https://PODCAST-SITE.example:443/service/podcast/ep?id=1"))
        // Rejected: a dot-dot path leaving the podcast path, another port, user info, an
        // upper-case scheme and null.
        for (url in listOf("https://podcast-site.example/service/podcast/../admin", "https://podcast-site.example:8443/service/podcast/",
                "https://u@podcast-site.example/service/podcast/", "HTTPS://podcast-site.example/service/podcast/", null)) assertFalse(url, SitePolicy.isInternal(url))
        assertTrue(SitePolicy.isHttps("https://other.example/x"))
        // isHttps rejects http, an empty host, user info and null.
        for (url in listOf("http://other.example/x", "https:///x", "https://u@other.example/x", null)) assertFalse(url, SitePolicy.isHttps(url))
    }

    @Test
    fun pageCallQueuesTheEpisodeAndPlayerErrorShowsToast() {
        val activity = launch()
        CookieManager.getInstance().setCookie(site + "ep7.mp3", "session=abc")
        val bridge = shadowOf(activity.web()).getJavascriptInterface("RadioMohandes")
        // The bridge's class is a private inner class, so the method is found by reflection with
        // five String parameters.
        bridge.javaClass.getMethod("playEpisode", *Array(5) { String::class.java }).invoke(bridge, site + "ep7.mp3", "Episode 7", "Host", site + "art.png", "ep7")
        idleUntil { session.player.mediaItemCount == 1 }
        val item = session.player.currentMediaItem!!
        val metadata = item.mediaMetadata
        // Values are compared as strings so the Uri, CharSequence and Boolean entries match;
        // playWhenReady true shows that play was called.
        assertEquals(listOf(site + "ep7.mp3", "ep7", "Episode 7", "Host", site + "art.png", "ep7", "true", "session=abc"), listOf(item.localConfiguration!!.uri, item.mediaId,
            metadata.title, metadata.artist, metadata.artworkUri, metadata.extras!!.getString("episodeId"), session.player.playWhenReady, PlaybackHeaders.cookieFor(site + "ep7.mp3")).map { it.toString() })
        // An error set on the session reaches the activity's controller, whose listener shows the
        // playback toast.
        session.setPlaybackException(PlaybackException("lost", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        idleUntil { toast() == activity.getString(R.string.playback_error) }
    }

    @Test
    fun mediaRequestsPassTheInterceptor() {
        val client = field("httpClient") as OkHttpClient
        // Only a.mp3 and c.mp3 have stored cookies; b.mp3 has none.
        PlaybackHeaders.updateCookies(site + "a.mp3", "a=1")
        PlaybackHeaders.updateCookies(site + "c.mp3", "c=1")
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "b.mp3"))
        server.enqueue(MockResponse().setBody("ok"))
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "https://media.local/x.mp3"))
        fun call(url: String) = client.newCall(Request.Builder().url(url).header("Cookie", "evil=1").header("Authorization", "Bearer x").build()).execute()
        assertEquals("ok", call(site + "a.mp3").body!!.string())
        val sent = List(2) { server.takeRequest() }.map { listOf(it.path, it.getHeader("Cookie"), it.getHeader("Authorization"), it.getHeader("Referer")) }
        // The caller's Cookie and Authorization never arrive. The first request carries the stored
        // a=1 and the Referer, and the redirect to b.mp3 carries only the Referer.
        assertEquals(listOf(listOf("/files/a.mp3", "a=1", null, SitePolicy.HOME), listOf("/files/b.mp3", null, null, SitePolicy.HOME)), sent)
        // The redirect to media.local is refused after the c.mp3 request, which still carried c=1.
        assertEquals("Only public HTTPS media URLs are supported", assertThrows(IOException::class.java) { call(site + "c.mp3") }.message)
        assertEquals("c=1", server.takeRequest().getHeader("Cookie"))
        assertThrows(IOException::class.java) { call("https://media.local/x.mp3") }
        // Three requests in all: the direct media.local call never reaches the server.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun queueTakesOnlyTheAppsAllowedItems() {
        fun add(vararg items: MediaItem, uid: Int = Process.myUid()) = callback.onAddMediaItems(session, controller(uid), items.toMutableList())
        fun failure(vararg items: MediaItem, uid: Int = Process.myUid()) = runCatching { add(*items, uid = uid).get() }.exceptionOrNull()?.cause?.javaClass
        val ok = MediaItem.fromUri(site + "a.mp3")
        // A controller from another uid cannot add items.
        assertEquals(SecurityException::class.java, failure(ok, uid = Process.myUid() + 1))
        // 101 items are refused, so a batch holds at most 100.
        assertEquals(IllegalArgumentException::class.java, failure(*Array(101) { ok }))
        // One http item fails the whole batch, even between allowed ones.
        assertEquals(IllegalArgumentException::class.java, failure(ok, MediaItem.fromUri("http://podcast-site.example/b.mp3"), ok))
        val extras = Bundle().apply { putString("episodeId", "ep7"); putString("token", "secret") }
        fun item(title: String, artist: String, artwork: String) = ok.buildUpon().setMediaMetadata(MediaMetadata.Builder()
            .setTitle(title).setArtist(artist).setArtworkUri(Uri.parse(artwork)).setExtras(extras).build()).build()
        val (plain, long) = add(item(" ", "", "http://cdn.example/a.png"), item("t".repeat(400), "a".repeat(200), site + "a.png")).get().map { it.mediaMetadata }
        // The blank title and empty artist fall back to the defaults, and the http artwork falls
        // back to the bundled logo. Only episodeId survives in the extras, the title is cut to 300
        // and the artist to 160, and the site's https artwork is kept.
        assertEquals(listOf("رادیو مهندس", "Radio Mohandes", "android.resource://ir.dordanor.radiomohandes/drawable/brand_logo", "[episodeId]", "300", "160", site + "a.png"),
            listOf(plain.title, plain.artist, plain.artworkUri, plain.extras!!.keySet().toList(), long.title!!.length, long.artist!!.length, long.artworkUri).map { it.toString() })
    }

    @Test
    fun controllersGetTheirCommands() {
        val own = callback.onConnect(session, controller())
        val trusted = callback.onConnect(session, controller(Process.myUid() + 1, trusted = true))
        assertEquals(MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS, own.availablePlayerCommands)
        for (result in listOf(own, trusted)) assertTrue(result.availableSessionCommands.contains(back) && result.availableSessionCommands.contains(forward))
        assertTrue(trusted.availablePlayerCommands.contains(Player.COMMAND_SEEK_BACK))
        // A trusted outside controller may seek but not change the queue or skip items.
        assertFalse(trusted.availablePlayerCommands.containsAny(Player.COMMAND_CHANGE_MEDIA_ITEMS, Player.COMMAND_SET_MEDIA_ITEM, Player.COMMAND_SEEK_TO_NEXT))
        // An untrusted controller from another uid is refused.
        assertFalse(callback.onConnect(session, controller(Process.myUid() + 1)).isAccepted)
    }

    @Test
    fun customButtonsSeekAndPlayRestartsOrPrepares() {
        fun command(command: SessionCommand) = callback.onCustomCommand(session, controller(), command, Bundle.EMPTY).get().resultCode
        // With no item loaded, seeking back fails with an invalid-state result.
        assertEquals(SessionResult.RESULT_ERROR_INVALID_STATE, command(back))
        // 60 s of 8 kHz 8-bit mono silence as a WAV file.
        val wav = Buffer().writeUtf8("RIFF").writeIntLe(480_036).writeUtf8("WAVEfmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1)
            .writeIntLe(8000).writeIntLe(8000).writeShortLe(1).writeShortLe(8).writeUtf8("data").writeIntLe(480_000).write(ByteArray(480_000))
        // copy gives each response its own buffer, since reading an okio Buffer consumes it.
        repeat(4) { server.enqueue(MockResponse().setBody(wav.copy())) }
        val player = session.player
        player.setMediaItem(MediaItem.fromUri(site + "ep.wav"))
        player.prepare()
        idleUntil { player.isCommandAvailable(Player.COMMAND_SEEK_BACK) }
        player.seekTo(20_000)
        // Seeking back 15 s from 20 000 ms gives 5 000 ms; forward 30 s from there gives 35 000
        // ms.
        assertEquals(listOf(SessionResult.RESULT_SUCCESS, 5_000L), listOf(command(back), player.currentPosition))
        assertEquals(listOf(SessionResult.RESULT_SUCCESS, 35_000L), listOf(command(forward), player.currentPosition))
        player.seekTo(59_000)
        player.play()
        idleUntil { player.playbackState == Player.STATE_ENDED }
        // Play after the end restarts from position 0.
        player.play()
        assertEquals(0, player.currentPosition)
        player.stop()
        // Play after stop prepares again, so the state leaves IDLE.
        player.play()
        assertTrue(player.playbackState != Player.STATE_IDLE)
    }

    @Test
    fun notificationOpensMainActivity() {
        val content = shadowOf(session.sessionActivity!!)
        assertEquals(listOf(true, MainActivity::class.java.name), listOf(content.isActivity, content.savedIntent.component!!.className))
    }

    @Test
    fun swipingAwayWhilePausedStopsAndReleases() {
        PlaybackHeaders.updateCookies(site + "a.mp3", "a=1")
        // With nothing playing, removing the task stops the service.
        service.onTaskRemoved(null)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Session, player and client are released and the stored cookie is cleared.
        assertEquals(listOf(null, null, null, null), listOf("session", "player", "httpClient").map(::field) + PlaybackHeaders.cookieFor(site + "a.mp3"))
    }

    @Test
    fun playerPolicyRules() {
        // A trailing dot on the host and a non-default port are allowed.
        for (url in listOf("https://cdn.example./a", "https://cdn.example:8443/a")) assertTrue(url, PlayerPolicy.isMediaUrlAllowed(url))
        // Rejected: http, user info, a single-label host, a private IPv4 address, including one
        // mapped into IPv6, localhost with a trailing dot, .local and .internal names, and a port
        // above 65535.
        for (url in listOf("http://cdn.example/a", "https://u@cdn.example/a", "https://cdn/a", "https://10.0.0.1/a", "https://[::ffff:10.0.0.1]/a",
                "https://localhost./a", "https://box.local/a", "https://db.internal/a", "https://cdn.example:70000/a")) assertFalse(url, PlayerPolicy.isMediaUrlAllowed(url))
        // The key lowercases the host, keeps :443 and drops the query; a bare host gets the path
        // "/".
        assertEquals("https://podcast-site.example:443/a", PlayerPolicy.cookieKey("https://PODCAST-SITE.example:443/a?x=1"))
        assertEquals("https://podcast-site.example:443/", PlayerPolicy.cookieKey("https://podcast-site.example"))
        for (url in listOf("http://podcast-site.example/a", "https://podcast-site.example:8443/a", "https://cdn.example/a")) assertNull(url, PlayerPolicy.cookieKey(url))
        assertEquals("a=1; b=2", PlayerPolicy.safeCookieHeader("a=1; b=2"))
        // Null, blank, multi-line and over-long headers (16 386 characters) are all refused.
        for (cookie in listOf(null, " ", "a=1\nb=2", "a=" + "x".repeat(16_384))) assertNull(PlayerPolicy.safeCookieHeader(cookie))
    }

    @Test
    fun playbackHeadersRules() {
        PlaybackHeaders.updateCookies(site + "a.mp3", "a=1")
        // Storing null removes the entry.
        PlaybackHeaders.updateCookies(site + "a.mp3", null)
        assertNull(PlaybackHeaders.cookieFor(site + "a.mp3"))
        for (i in 0..31) PlaybackHeaders.updateCookies(site + "$i.mp3", "n=$i")
        // After 32 entries, rewriting 0 makes 1 the oldest, so adding 32 evicts 1 and keeps 0 and
        // 2.
        PlaybackHeaders.updateCookies(site + "0.mp3", "n=0b")
        PlaybackHeaders.updateCookies(site + "32.mp3", "n=32")
        assertEquals(listOf("n=0b", null, "n=2", "n=32"), listOf(0, 1, 2, 32).map { PlaybackHeaders.cookieFor(site + "$it.mp3") })
    }
}
