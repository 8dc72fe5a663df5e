/*
 * Background job whose data field depends on mode: a token string in mode 0, and the MainActivity
 * in every other mode, so callers must pair them. The logout path runs three steps in order. First
 * it unregisters the current Firebase token, then it calls the role-specific logout URL with the
 * WebView cookies, and finally it wipes and flushes all cookies. Each network step has its own
 * catch, so a failure in one never skips the next. The UI always ends with MainUiRunnable code 5.
 */
package app.session

import android.webkit.CookieManager

import com.google.firebase.messaging.FirebaseMessaging
import com.ralredex.samm.MainActivity
import com.google.android.gms.tasks.Tasks

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

// Mode 0 registers the given push token; otherwise the push token is unregistered,
// the session is logged out on the server and all cookies are cleared.
class LogoutTask(
    private val host: String,
    private val role: String,
    private val data: Any,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val flags = MainActivity.DEFAULT_FLAGS
                val token = data as String
                SessionClient.registerPushToken(host, role, token, false)
            }
            else -> {
                val flags = MainActivity.DEFAULT_FLAGS
                try {
                    val instance = FirebaseMessaging.getInstance()
                    // Blocks this thread for up to 5 seconds waiting for the token; a timeout
                    // throws and skips unregistration.
                    val token = Tasks.await(instance.token, 5L, TimeUnit.SECONDS) as String
                    SessionClient.registerPushToken(host, role, token, true)
                } catch (e: Exception) {}
                try {
                    // Cookies are read here, before removeAllCookies below, so the logout request
                    // still carries the session.
                    val cookie = CookieManager.getInstance().getCookie(host)
                    val logoutUrl = host + (if (role == "admin") "/admin/logout" else "/logout")
                    val connection = URL(logoutUrl).openConnection() as HttpURLConnection
                    // Redirects are not followed, so whatever page the server redirects to after
                    // logout is never fetched.
                    connection.instanceFollowRedirects = false
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    if (cookie != null) {
                        connection.setRequestProperty("Cookie", cookie)
                    }
                    connection.setRequestProperty("User-Agent", "SAMMApp/1.1.4 (Android)")
                    // Reading responseCode sends the request and waits for the reply; the value
                    // itself is discarded.
                    connection.responseCode
                    connection.disconnect()
                } catch (e: Exception) {}
                // With a null callback, removal happens without notification, and flush then
                // persists the emptied cookie store.
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
                val activity = data as MainActivity
                activity.runOnUiThread(MainUiRunnable(activity, 5))
            }
        }
    }
}
