/*
 * Handles downloads started inside the WebView by queueing them with the system DownloadManager
 * into the public Downloads folder. The request carries the WebView's cookies and user agent, so
 * downloads that need the session succeed. A toast then shows the file name. If building or
 * enqueueing the request throws, the URL is handed to another app through a VIEW intent instead,
 * and a failure there is dropped.
 */
package app.session

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast

import com.ralredex.samm.MainActivity

class DownloadHandler(private val activity: MainActivity) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimeType: String, contentLength: Long) {
        val context: Context = activity
        val flags = MainActivity.DEFAULT_FLAGS
        try {
            // The name comes from Content-Disposition when it is present; otherwise it is guessed
            // from the URL and the MIME type.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            val request = DownloadManager.Request(Uri.parse(url))
            val cookie = CookieManager.getInstance().getCookie(url)
            // When there is no cookie, an empty Cookie header is still added.
            val configured = request.addRequestHeader("Cookie", cookie ?: "")
                .addRequestHeader("User-Agent", userAgent).setMimeType(mimeType).setTitle(fileName)
                .setNotificationVisibility(1)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            // "download" is the value of Context.DOWNLOAD_SERVICE.
            val systemService = context.getSystemService("download")
            (systemService as DownloadManager).enqueue(configured)
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, fileName, 0).show()
        } catch (e: Exception) {
            // Fall back to opening the URL in another app.
            val uri = Uri.parse(url)
            try {
                context.startActivity(Intent("android.intent.action.VIEW", uri))
            } catch (e1: Exception) {}
        }
    }
}
