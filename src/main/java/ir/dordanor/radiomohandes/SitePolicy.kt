/*
 * Sorts navigation targets: parse failures and null return false.
 */
package ir.dordanor.radiomohandes

import java.net.URI

object SitePolicy {
    const val HOME = "https://podcast-site.example/service/podcast/"
    const val ORIGIN = "https://podcast-site.example"

    fun isInternal(value: String?): Boolean = runCatching {
        val uri = URI(value.orEmpty())
        // The scheme comparison is case-sensitive here, unlike in PlayerPolicy.
        uri.scheme == "https" &&
            uri.host.equals("podcast-site.example", ignoreCase = true) &&
            (uri.port == -1 || uri.port == 443) &&
            uri.rawUserInfo == null &&
            uri.normalize().path.startsWith("/service/podcast/")
    }.getOrDefault(false)

    fun isHttps(value: String?): Boolean = runCatching {
        val uri = URI(value.orEmpty())
        uri.scheme == "https" && !uri.host.isNullOrBlank() && uri.rawUserInfo == null
    }.getOrDefault(false)
}
