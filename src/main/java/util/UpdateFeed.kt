/*
 * Checks a JSON update feed over HTTP and decides whether it offers a version newer than the
 * built-in one. fetchUpdateInfo reads the feed, and compareVersions makes that decision.
 */
package util

import org.json.JSONObject
import session.UpdateInfo
import java.net.HttpURLConnection
import java.net.URL

object UpdateFeed {
    /**
     * The update feed's URL: a JSON object with "version", "url" and "sha256". Set this field, or
     * the system property samm.update.feed, to point the app at a feed.
     */
    @JvmField
    @Volatile
    var updateFeedUrl: String = System.getProperty("samm.update.feed", "")

    /** The update the feed offers when its version is newer than this app's 1.1.4, else null. */
    @JvmStatic
    fun fetchUpdateInfo(): UpdateInfo? = try {
        val c = URL(updateFeedUrl).openConnection() as HttpURLConnection
        c.connectTimeout = 10_000
        c.readTimeout = 10_000
        c.setRequestProperty("User-Agent", "SAMMApp/1.1.4 (Android)")
        val feed = try {
            JSONObject(c.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // The connection is closed whether reading and parsing succeed or throw.
            c.disconnect()
        }
        val version = feed.getString("version")
        // Only a strictly greater version counts, so a feed that offers the same version returns
        // null.
        if (compareVersions(version, "1.1.4") > 0) UpdateInfo(version, feed.getString("url"), feed.optString("sha256")) else null
    } catch (e: Exception) {
        // Any failure returns null, exactly as "no update" does: a bad URL, a network error, bad
        // JSON, or a missing version or url field.
        null
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    @JvmStatic
    fun compareVersions(a: String, b: String): Int {
        val x = a.trim().split('.')
        val y = b.trim().split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            val diff = (x.getOrNull(i)?.toIntOrNull() ?: 0) - (y.getOrNull(i)?.toIntOrNull() ?: 0)
            if (diff != 0) return diff
        }
        return 0
    }
}
