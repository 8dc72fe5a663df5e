/*
 * Runs as a background job whose branch depends on which constructor built it. The
 * URL-and-activity constructor fetches an image from a data: URI or over HTTP and passes the
 * Bitmap to BitmapUiTask on the UI thread; the Bitmap is null if anything failed. The
 * prefs-and-token constructor sends the token with the stored server URL and role to
 * SessionClient.registerPushToken. invoke casts owner back to the type that constructor stored, so
 * mode and owner must always come in matching pairs.
 */
package app.session

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.CookieManager

import actions.BitmapUiTask
import com.ralredex.samm.MainActivity
import com.ralredex.samm.PushService
import prefs.AppPrefs

import java.net.HttpURLConnection
import java.net.URL

// Mode 0 loads a bitmap (data: URI or HTTP) for the activity; mode 1 registers a push token.
class BitmapLoader private constructor(
    private val mode: Int,
    private val owner: Any,
    private val url: String,
) : () -> Unit {
    /**
     * Mode 1 carries the push token in the url field and keeps the prefs as owner.
     */
    constructor(prefs: AppPrefs, token: String) : this(1, prefs, token)

    constructor(url: String, activity: MainActivity) : this(0, activity, url)

    override fun invoke() {
        when (mode) {
            0 -> {
                val flags = MainActivity.DEFAULT_FLAGS
                var bitmap: Bitmap? = null
                try {
                    if (url.startsWith("data:")) {
                        val comma = url.indexOf(",")
                        // Everything after the first comma is decoded, so
                        // "data:image/png;base64,<payload>" yields the payload. With no comma, the
                        // whole string is decoded.
                        val payload = if (comma == -1) url else url.substring(comma + 1)
                        // Flag 0 is Base64.DEFAULT. A malformed payload throws
                        // IllegalArgumentException, which the catch below swallows, leaving bitmap
                        // null.
                        val bytes = Base64.decode(payload, 0)
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    } else {
                        val connection = URL(url).openConnection() as HttpURLConnection
                        connection.connectTimeout = 8000
                        connection.readTimeout = 8000
                        // Sends the WebView's cookies for this URL, so images behind a login load
                        // with the same session.
                        val cookie = CookieManager.getInstance().getCookie(url)
                        if (cookie != null) {
                            connection.setRequestProperty("Cookie", cookie)
                        }
                        connection.setRequestProperty("User-Agent", "SAMMApp/1.1.4 (Android)")
                        // decodeStream returns null for bytes that are not an image, and use
                        // closes the stream even when decoding throws.
                        val decoded = connection.inputStream.use { stream ->
                            BitmapFactory.decodeStream(stream)
                        }
                        connection.disconnect()
                        bitmap = decoded
                    }
                } catch (e: Exception) {}
                // Reached on success and failure alike, so the UI task always runs, with a null
                // bitmap when loading failed.
                val activity = owner as MainActivity
                activity.runOnUiThread(BitmapUiTask(bitmap, activity, url, 1))
            }
            else -> {
                val flags = PushService.DEFAULT_FLAGS
                val prefs = owner as AppPrefs
                // The final false requests registration; LogoutTask passes true on its unregister
                // path.
                SessionClient.registerPushToken(prefs.serverUrl(), prefs.role, url, false)
            }
        }
    }
}
