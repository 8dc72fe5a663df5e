package app.session

import android.webkit.CookieManager

import actions.FileOpenAction
import com.google.firebase.messaging.FirebaseMessaging
import com.ralredex.samm.MainActivity
import core.AppContext
import tasks.TaskCompletion
import util.CoreUtils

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
                LoginResultFactory.registerPushToken(host, role, token, false)
            }
            else -> {
                val flags = MainActivity.DEFAULT_FLAGS
                try {
                    val messagingState = FirebaseMessaging.k
                    val instance = synchronized(FirebaseMessaging::class.java) {
                        FirebaseMessaging.getInstance(AppContext.defaultApp())
                    }
                    val completion = TaskCompletion()
                    val fetchTask = FileOpenAction(instance, completion, 1)
                    instance.f.execute(fetchTask)
                    val token = CoreUtils.await(completion.task, 5L, TimeUnit.SECONDS) as String
                    LoginResultFactory.registerPushToken(host, role, token, true)
                } catch (e: Exception) {}
                try {
                    val cookie = CookieManager.getInstance().getCookie(host)
                    val logoutUrl = host + (if (role == "admin") "/admin/logout" else "/logout")
                    val connection = URL(logoutUrl).openConnection() as HttpURLConnection
                    connection.instanceFollowRedirects = false
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    if (cookie != null) {
                        connection.setRequestProperty("Cookie", cookie)
                    }
                    connection.setRequestProperty("User-Agent", "SAMMApp/1.1.4 (Android)")
                    connection.responseCode
                    connection.disconnect()
                } catch (e: Exception) {}
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
                val activity = data as MainActivity
                activity.runOnUiThread(UiStateUpdate(activity, 5))
            }
        }
    }
}
