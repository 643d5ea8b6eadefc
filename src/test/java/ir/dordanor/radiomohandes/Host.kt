package ir.dordanor.radiomohandes

import android.content.Intent
import androidx.media3.session.MediaSessionService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Creates the service that the manifest declares for media sessions, and registers its binding
// with the host so that a MediaController can connect to it.
fun startPlaybackService(): PlaybackService {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.queryIntentServices(Intent(MediaSessionService.SERVICE_INTERFACE).setPackage(app.packageName), 0).single().serviceInfo
    val service = Robolectric.buildService(Class.forName(info.name).asSubclass(PlaybackService::class.java)).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, info.name), service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
    return service
}

fun controllerInfo(uid: Int = android.os.Process.myUid(), trusted: Boolean = false): androidx.media3.session.MediaSession.ControllerInfo =
    androidx.media3.session.MediaSession.ControllerInfo.createTestOnlyControllerInfo("test.controller", 0, uid, 1_008_000, 8, trusted, android.os.Bundle.EMPTY)
