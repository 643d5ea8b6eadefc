package ir.dordanor.radiomohandes

import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensTheSiteUnderTheAppTheme() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val info = activity.packageManager.getActivityInfo(activity.componentName, 0)
        assertEquals(R.style.Theme_Radio_Starting, info.theme)
        assertEquals(R.style.Theme_Radio, shadowOf(activity).callGetThemeResId())
        val web = activity.window.decorView.findViews(WebView::class.java).single()
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals(SitePolicy.HOME, shadowOf(web).lastLoadedUrl)
        val loading = activity.window.decorView.findViewsWithText(activity.getString(R.string.loading), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).single()
        assertEquals(View.VISIBLE, loading.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, SitePolicy.HOME)
        assertEquals(View.GONE, loading.visibility)
        shadowOf(web).webViewClient.onPageStarted(web, SitePolicy.HOME + "x", null)
        assertEquals(View.VISIBLE, loading.visibility)
    }

    @Test
    fun notificationOpensMainActivity() {
        val service = startPlaybackService()
        val content = service.onGetSession(controllerInfo())!!.sessionActivity!!
        assertEquals(MainActivity::class.java.name, shadowOf(content).savedIntent.component!!.className)
        assertTrue(shadowOf(content).isActivity)
    }
}
