/*
 * Holds a process-wide, lock-guarded cookie table that PlaybackService's network interceptor reads
 * per request; URLs without a cookieKey are ignored.
 */
package ir.dordanor.radiomohandes

import java.util.LinkedHashMap

// Cookies attached to media requests, keyed by PlayerPolicy.cookieKey; the oldest entries are dropped past 32.
object PlaybackHeaders {
    private val cookiesByPath = LinkedHashMap<String, String>()

    @Synchronized
    fun updateCookies(mediaUrl: String, cookieHeader: String?) {
        val key = PlayerPolicy.cookieKey(mediaUrl) ?: return
        val safeCookie = PlayerPolicy.safeCookieHeader(cookieHeader)
        // Removing first moves a refreshed key to the newest end, so eviction drops the least
        // recently updated one; a null cookie just deletes it.
        cookiesByPath.remove(key)
        if (safeCookie != null) {
            cookiesByPath[key] = safeCookie
            while (cookiesByPath.size > 32) cookiesByPath.keys.firstOrNull()?.let { cookiesByPath.remove(it) }
        }
    }

    @Synchronized
    internal fun cookieFor(requestUrl: String): String? =
        PlayerPolicy.cookieKey(requestUrl)?.let { cookiesByPath[it] }

    @Synchronized
    fun clear() = cookiesByPath.clear()
}
