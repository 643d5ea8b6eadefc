/*
 * Checks URLs and caller UIDs for playback. Every URL check goes through parse, which gives null
 * for strings over 8,192 characters or ones URI rejects, so the checks return false or null
 * instead of throwing.
 */
package ir.dordanor.radiomohandes

import java.net.URI
import java.util.Locale

object PlayerPolicy {
    const val SITE_URL = "https://podcast-site.example/service/podcast/"
    const val SITE_ORIGIN = "https://podcast-site.example/"
    const val SEEK_BACK_MS = 15_000L
    const val SEEK_FORWARD_MS = 30_000L

    fun isMediaUrlAllowed(value: String): Boolean {
        val uri = parse(value) ?: return false
        if (!uri.scheme.equals("https", ignoreCase = true) || uri.rawUserInfo != null) return false
        val host = uri.host?.lowercase(Locale.ROOT)?.removeSuffix(".") ?: return false
        // Reject bare names, IPv6 literals and numeric IPv4 hosts
        if (!host.contains('.') || host.contains(':') || host.all { it.isDigit() || it == '.' }) return false
        if (host == "localhost" || host.endsWith(".localhost") || host.endsWith(".local") || host.endsWith(".internal")) return false
        // A port of -1 means none was given; port 0 is rejected.
        return uri.port == -1 || uri.port in 1..65535
    }

    fun isSiteOrigin(value: String): Boolean {
        val uri = parse(value) ?: return false
        return uri.scheme.equals("https", ignoreCase = true) && uri.rawUserInfo == null &&
            uri.host.equals("podcast-site.example", ignoreCase = true) && (uri.port == -1 || uri.port == 443)
    }

    fun cookieKey(value: String): String? {
        if (!isSiteOrigin(value)) return null
        val uri = parse(value) ?: return null
        val path = uri.rawPath.orEmpty().ifEmpty { "/" }
        return "https://podcast-site.example:443$path"
    }

    /**
     * Non-null only for non-blank, printable-ASCII text up to 16,384 characters, so CR, LF and
     * tabs never pass.
     */
    fun safeCookieHeader(value: String?): String? =
        value?.takeIf { it.isNotBlank() && it.length <= 16_384 && it.all { ch -> ch.code in 0x20..0x7E } }

    fun canInjectMedia(controllerUid: Int, appUid: Int): Boolean = controllerUid == appUid

    /**
     * Notification or trusted callers may control playback, but only a matching UID may inject
     * media.
     */
    fun canControl(controllerUid: Int, appUid: Int, isTrusted: Boolean, isNotification: Boolean): Boolean =
        canInjectMedia(controllerUid, appUid) || isTrusted || isNotification

    private fun parse(value: String): URI? =
        if (value.length > 8_192) null else try { URI(value) } catch (e: Exception) { null }
}
