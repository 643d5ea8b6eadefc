/*
 * Runs the background media session. onCreate builds an OkHttp client whose network interceptor
 * vets every request and attaches cookies from PlaybackHeaders, feeds it to an ExoPlayer, and
 * publishes a wrapped player through a MediaSession with two custom seek buttons. SessionCallback
 * decides which controllers connect, which commands they get, and rebuilds any queued items.
 * onTaskRemoved and onDestroy both lead to releasePlayback, which drops the session, the player,
 * the connections and the shared cookie table.
 */
package ir.dordanor.radiomohandes

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.os.Process

import androidx.core.net.toUri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

@UnstableApi
class PlaybackService : MediaSessionService() {
    /**
     * Set in onCreate and nulled in releasePlayback, so a second release, as when onTaskRemoved is
     * followed by onDestroy, finds nothing left to free.
     */
    private var player: ExoPlayer? = null
    private var session: MediaSession? = null
    private var httpClient: OkHttpClient? = null
    /**
     * Matched by custom action in onCustomCommand, offered to every accepted controller in
     * onConnect, and bound to the two media buttons.
     */
    private val seekBackCommand = SessionCommand("ir.dordanor.radiomohandes.SEEK_BACK_15", Bundle.EMPTY)
    private val seekForwardCommand = SessionCommand("ir.dordanor.radiomohandes.SEEK_FORWARD_30", Bundle.EMPTY)

    override fun onCreate() {
        super.onCreate()
        // Disabling SSL redirects stops OkHttp from following a redirect that switches between
        // HTTP and HTTPS; same-scheme redirects still pass through the interceptor below.
        httpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .followSslRedirects(false)
            // Every network request (including redirects) must stay on an allowed media URL; stored cookies are attached per path.
            .addNetworkInterceptor { chain ->
                val request = chain.request()
                val url = request.url.toString()
                // Throwing fails the OkHttp call, so a disallowed URL or redirect target fails the
                // load rather than being fetched.
                if (!PlayerPolicy.isMediaUrlAllowed(url)) throw IOException("Only public HTTPS media URLs are supported")
                // Caller-set Cookie and Authorization headers are stripped, so the only credential
                // sent is the one stored under this URL's key.
                val builder = request.newBuilder()
                    .removeHeader("Cookie")
                    .removeHeader("Authorization")
                    .header("Referer", if (PlayerPolicy.isSiteOrigin(url)) PlayerPolicy.SITE_URL else PlayerPolicy.SITE_ORIGIN)
                // Looked up per request URL, so a redirect to another path carries that path's
                // cookie, or none.
                PlaybackHeaders.cookieFor(url)?.let { builder.header("Cookie", it) }
                chain.proceed(builder.build())
            }.build()
        val httpFactory = OkHttpDataSource.Factory(httpClient!!).setUserAgent("RadioMohandes-Android/1.0")
        // Media loads are retried with a minimum retry count of 6 before the error reaches the
        // player.
        val mediaSourceFactory = DefaultMediaSourceFactory(httpFactory).setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(6))
        val audioAttributes = AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).setUsage(C.USAGE_MEDIA).build()
        // Passing true lets the player manage audio focus, and the 15 s and 30 s increments are
        // the distances used by seekBack and seekForward in the custom commands.
        val newPlayer = ExoPlayer.Builder(this)
            .setMediaSourceFactory(mediaSourceFactory)
            .setAudioAttributes(audioAttributes, true).setHandleAudioBecomingNoisy(true).setWakeMode(C.WAKE_MODE_NETWORK)
            .setSeekBackIncrementMs(PlayerPolicy.SEEK_BACK_MS).setSeekForwardIncrementMs(PlayerPolicy.SEEK_FORWARD_MS).build()
        player = newPlayer
        val content = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Play restarts an ended item and re-prepares an idle player.
        val forwarding = object : ForwardingPlayer(newPlayer) {
            override fun play() {
                if (playbackState == Player.STATE_ENDED) seekToDefaultPosition()
                if (playbackState == Player.STATE_IDLE) prepare()
                super.play()
            }
        }
        // Controllers receive the forwarding player, so every play request goes through the
        // override above.
        session = MediaSession.Builder(this, forwarding).setSessionActivity(content).setCallback(SessionCallback()).setMediaButtonPreferences(listOf(
            CommandButton.Builder(CommandButton.ICON_SKIP_BACK_15).setDisplayName("۱۵ ثانیه عقب").setSessionCommand(seekBackCommand).setSlots(CommandButton.SLOT_BACK).build(),
            CommandButton.Builder(CommandButton.ICON_SKIP_FORWARD_30).setDisplayName("۳۰ ثانیه جلو").setSessionCommand(seekForwardCommand).setSlots(CommandButton.SLOT_FORWARD).build(),
        )).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onTaskRemoved(rootIntent: Intent?) {
        val activePlayer = player
        // The service survives only while playback is running and meant to continue; a paused
        // player, with playWhenReady false, is stopped and released as soon as the task is swiped
        // away.
        if (!isPlaybackOngoing || activePlayer == null || !activePlayer.playWhenReady ||
            activePlayer.playbackState == Player.STATE_IDLE || activePlayer.playbackState == Player.STATE_ENDED
        ) {
            pauseAllPlayersAndStopSelf()
            releasePlayback()
        }
    }

    override fun onDestroy() {
        releasePlayback()
        super.onDestroy()
    }

    private fun releasePlayback() {
        // The session goes before the player it wraps; in-flight calls are cancelled and pooled
        // connections evicted before the client is dropped.
        session?.release(); session = null
        player?.release(); player = null
        httpClient?.dispatcher?.cancelAll(); httpClient?.connectionPool?.evictAll(); httpClient = null; PlaybackHeaders.clear()
    }

    private inner class SessionCallback : MediaSession.Callback {
        override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
            val allowedInjector = PlayerPolicy.canInjectMedia(controller.uid, Process.myUid())
            if (!PlayerPolicy.canControl(
                    controller.uid, Process.myUid(), controller.isTrusted, session.isMediaNotificationController(controller)
                )
            ) {
                return MediaSession.ConnectionResult.reject()
            }
            // Controllers outside the app only get playback and read-only commands.
            val playerCommands = if (allowedInjector) {
                MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS
            } else {
                // This set has no commands for changing the playlist or moving between items, so
                // outside controllers act only on the current item.
                Player.Commands.Builder().addAll(Player.COMMAND_PLAY_PAUSE, Player.COMMAND_PREPARE, Player.COMMAND_STOP, Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, Player.COMMAND_SEEK_BACK, Player.COMMAND_SEEK_FORWARD, Player.COMMAND_GET_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_TIMELINE, Player.COMMAND_GET_METADATA, Player.COMMAND_GET_AUDIO_ATTRIBUTES, Player.COMMAND_GET_VOLUME).build()
            }
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailablePlayerCommands(playerCommands)
                .setAvailableSessionCommands(MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon().add(seekBackCommand).add(seekForwardCommand).build()).build()
        }

        override fun onCustomCommand(session: MediaSession, controller: MediaSession.ControllerInfo, customCommand: SessionCommand, args: Bundle): ListenableFuture<SessionResult> {
            val activePlayer = session.player
            val result = when (customCommand.customAction) {
                // Availability is checked on the session's player, not on the controller's granted
                // commands; an unavailable seek reports an invalid state instead of failing the
                // future.
                seekBackCommand.customAction -> if (activePlayer.isCommandAvailable(Player.COMMAND_SEEK_BACK)) { activePlayer.seekBack(); SessionResult.RESULT_SUCCESS } else SessionResult.RESULT_ERROR_INVALID_STATE
                seekForwardCommand.customAction -> if (activePlayer.isCommandAvailable(Player.COMMAND_SEEK_FORWARD)) { activePlayer.seekForward(); SessionResult.RESULT_SUCCESS } else SessionResult.RESULT_ERROR_INVALID_STATE
                else -> SessionResult.RESULT_ERROR_NOT_SUPPORTED
            }
            return Futures.immediateFuture(SessionResult(result))
        }

        // Only the app itself may queue media; items are rebuilt from allowed URLs with bounded metadata.
        override fun onAddMediaItems(mediaSession: MediaSession, controller: MediaSession.ControllerInfo, mediaItems: MutableList<MediaItem>): ListenableFuture<MutableList<MediaItem>> {
            // Enforced again here, so a non-app controller's request fails with a
            // SecurityException and nothing is queued.
            if (!PlayerPolicy.canInjectMedia(controller.uid, Process.myUid())) return Futures.immediateFailedFuture(SecurityException("Media selection is app-only"))
            // The limit applies to the whole request: 101 items fail before any is inspected.
            if (mediaItems.size > 100) return Futures.immediateFailedFuture(IllegalArgumentException("Queue is too large"))
            val sanitized = mediaItems.map { item ->
                val rawUri = item.localConfiguration?.uri?.toString() ?: item.mediaId
                if (!PlayerPolicy.isMediaUrlAllowed(rawUri)) return@map null
                // Artwork survives only as an allowed media URL or a resource URI of this package;
                // anything else falls back to the bundled logo.
                val artworkUri = item.mediaMetadata.artworkUri?.takeIf {
                    PlayerPolicy.isMediaUrlAllowed(it.toString()) || (it.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE && it.authority == packageName)
                } ?: "android.resource://$packageName/drawable/brand_logo".toUri()
                // Rebuilt from scratch: a blank mediaId becomes the URL, title and artist are cut
                // to 300 and 160 characters with defaults when blank, and only episodeId survives
                // from the extras.
                MediaItem.Builder().setMediaId(item.mediaId.ifBlank { rawUri }.take(8192)).setUri(rawUri).setMediaMetadata(MediaMetadata.Builder().setTitle(item.mediaMetadata.title?.toString()?.take(300)?.ifBlank { null } ?: "رادیو مهندس").setArtist(item.mediaMetadata.artist?.toString()?.take(160)?.ifBlank { null } ?: "Radio Mohandes").setArtworkUri(artworkUri).setIsPlayable(true).setMediaType(MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE).setExtras(Bundle().apply { item.mediaMetadata.extras?.getString("episodeId")?.let { putString("episodeId", it.take(160)) } }).build()).build()
            }
            // One bad item fails the whole batch; with three items where only the second is
            // disallowed, none is queued.
            if (sanitized.any { it == null }) return Futures.immediateFailedFuture(IllegalArgumentException("Invalid media URL"))
            @Suppress("UNCHECKED_CAST")
            return Futures.immediateFuture(sanitized as MutableList<MediaItem>)
        }
    }
}
