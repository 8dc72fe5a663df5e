/*
 * Logs a user into a web backend by posting form credentials. On a 302 or 303 redirect that
 * carries the session cookie for the role, it stores every Set-Cookie value in the WebView
 * CookieManager. registerPushToken later reads those stored cookies for the same base, so it only
 * gets a request out after such a login. normalizeBaseUrl reduces a URL to its scheme, host and
 * non-default port, and login uses it to compare a redirect target with the current base. Each
 * HTTP status is mapped to a ResultState value or to an OkResult that points at the role's start
 * page.
 */
package app.session

import android.webkit.CookieManager
import app.session.ResultState
import results.LoginResult
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object SessionClient {
    @JvmStatic
    fun login(base: String, role: String?, username: String, password: String, tries: Int): LoginResult {
        // Only the values are URL-encoded; the field names are fixed, and remember is always 1.
        val loginBody = listOf(
            "username" to username,
            "password" to password,
            "remember" to "1"
        ).joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, "UTF-8")}" }
        val c = try {
            (URL(base + if (role == "admin") "/admin/login" else "/login").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // Redirects are handled by hand so that the Set-Cookie and Location headers of the
                // redirect response itself can be read.
                instanceFollowRedirects = false
                connectTimeout = 10_000
                readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                setRequestProperty("User-Agent", "SAMMApp/1.1.4 (Android)")
            }
        } catch (e: Exception) {
            // Errors while setting up the connection, and while writing the body, both return
            // failed before any status is read.
            return ResultState.failed
        }
        try {
            c.outputStream.use {
                it.write(loginBody.toByteArray(Charsets.UTF_8))
            }
        } catch (e: Exception) {
            return ResultState.failed
        }
        return try {
            val code = c.responseCode
            when (code) {
                302, 303 -> {
                    val cookies = ArrayList<String>()
                    // The status line can appear under a null key, hence the null check;
                    // Set-Cookie is matched without regard to case.
                    for ((key, values) in c.headerFields) {
                        if (key != null && key.equals("Set-Cookie", ignoreCase = true)) cookies.addAll(values)
                    }
                    // Only a session cookie for the requested role counts as a successful login
                    val needPrefix = if (role == "admin") "admin_session=" else "customer_session="
                    if (cookies.any { it.startsWith(needPrefix) }) {
                        val mgr = CookieManager.getInstance()
                        // All collected cookies are stored, not only the session one, and flush
                        // persists them.
                        for (cookie in cookies) mgr.setCookie(base, cookie)
                        mgr.flush()
                        OkResult(if (role == "admin") "$base/admin/" else "$base/info", base)
                    } else ResultState.loading
                }
                401 -> ResultState.initial
                429 -> ResultState.ready
                301, 307, 308 -> {
                    val location = c.getHeaderField("Location")
                    if (location != null) {
                        val next = normalizeBaseUrl(URL(URL(base), location).toString())
                        // Follow at most one redirect to a different base
                        if (tries <= 1 && next != base && next.startsWith("https://", ignoreCase = true)) return login(next, role, username, password, tries + 1)
                    }
                    // A redirect that is not followed, or one without a Location, ends up here.
                    ResultState.loading
                }
                else -> if (code in 200..599) ResultState.loading else ResultState.failed
            }
        } catch (e: Exception) {
            ResultState.failed
        } finally {
            // When a redirect is followed, this runs only after the nested login call has
            // returned.
            c.disconnect()
        }
    }

    fun normalizeBaseUrl(raw: String): String {
        var b = raw.trim()
        if (b.isEmpty()) return b
        if (!b.startsWith("http://", ignoreCase = true) && !b.startsWith("https://", ignoreCase = true)) b = "https://$b"
        b = try {
            val u = URL(b)
            val port = if (u.port == -1 || u.port == u.defaultPort) "" else ":${u.port}"
            "${u.protocol.lowercase()}://${u.host.lowercase()}$port"
        } catch (e: Exception) {
            b.trimEnd('/')
        }
        return b
    }

    fun registerPushToken(base: String?, role: String?, token: String, remove: Boolean): Boolean {
        return try {
            // With no cookie stored for base, it returns false without sending a request.
            val cookie = CookieManager.getInstance().getCookie(base) ?: return false
            val body = JSONObject()
                .put("token", token)
                .put("platform", "android")
                .put("app_version", "1.1.4")
                .put("remove", remove)
                .toString()
            val c = (URL(base + if (role == "admin") "/admin/app/push" else "/app/push").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                instanceFollowRedirects = false
                connectTimeout = 10_000
                readTimeout = 10_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Cookie", cookie)
                setRequestProperty("User-Agent", "SAMMApp/1.1.4 (Android)")
            }
            try {
                c.outputStream.use {
                    it.write(body.toByteArray(Charsets.UTF_8))
                }
                // Only status 200 counts as success; any exception, including a failed cookie
                // lookup or URL build, ends as false below.
                c.responseCode == 200
            } finally {
                c.disconnect()
            }
        } catch (e: Exception) {
            false
        }
    }
}
