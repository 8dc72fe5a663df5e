/*
 * Background job for the app's self-update, with the branch chosen by mode. Mode 1 fetches update
 * info from UpdateFeed, caches it in the activity's lazyHelper and posts UI code 0. Mode 0 reuses
 * that cached info, fetching it only if absent, and checks the install permission. It then streams
 * the APK into the cache's update folder, reporting progress and hashing as it goes. Finally it
 * hands the file to FileOpenAction, or null after a failure or hash mismatch. Any other mode only
 * calls reportFullyDrawn. Every UI effect is posted with runOnUiThread.
 */
package app.session

import android.os.Build

import actions.FileOpenAction
import activity.ActivityHolder
import com.ralredex.samm.MainActivity
import util.UpdateFeed

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class UpdateDownloader(
    private val context: ActivityHolder,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // In modes 0 and 1, context must be a MainActivity, or this cast throws.
                val activity = context as MainActivity
                var info = activity.lazyHelper
                // Info cached by an earlier mode 1 run avoids a second feed request.
                if (info == null) {
                    info = UpdateFeed.fetchUpdateInfo()
                }
                if (info == null) {
                    // Code 2 is posted when no update info could be obtained from either source.
                    activity.runOnUiThread(MainUiRunnable(activity, 2))
                } else {
                    activity.lazyHelper = info
                    // From API 26, installing APKs needs the per-app unknown-sources grant.
                    // Without it, code 3 is posted and nothing is downloaded.
                    if (Build.VERSION.SDK_INT >= 26 && !activity.packageManager.canRequestPackageInstalls()) {
                        activity.runOnUiThread(MainUiRunnable(activity, 3))
                    } else {
                        // Code 4 is posted before the download starts.
                        activity.runOnUiThread(MainUiRunnable(activity, 4))
                        val expectedHash = info.sha256
                        var file: File? = null
                        val updateDir = File(activity.cacheDir, "update")
                        try {
                            updateDir.mkdirs()
                            // Clears earlier downloads, so the folder only ever holds the APK
                            // being fetched.
                            updateDir.listFiles()?.forEach { it.delete() }
                            val apkFile = File(updateDir, "SAMM-" + info.versionName + ".apk")
                            val connection = URL(info.downloadUrl).openConnection() as HttpURLConnection
                            connection.connectTimeout = 10000
                            // The read timeout applies to each read call, not to the whole
                            // transfer.
                            connection.readTimeout = 30000
                            connection.setRequestProperty("User-Agent", "SAMMApp/1.1.4 (Android)")
                            // This is -1 when the server sends no length, and then no progress is
                            // reported.
                            val contentLengthLong = connection.contentLengthLong
                            val instance = MessageDigest.getInstance("SHA-256")
                            connection.inputStream.use { inputStream ->
                                FileOutputStream(apkFile).use { stream ->
                                    val buffer = ByteArray(65536)
                                    var total = 0L
                                    while (true) {
                                        val read = inputStream.read(buffer)
                                        // read returns -1 at end of stream; a result of 0 also
                                        // ends the loop.
                                        if (read <= 0) break
                                        stream.write(buffer, 0, read)
                                        // The digest receives exactly the bytes written, so the
                                        // hash covers the saved file.
                                        instance.update(buffer, 0, read)
                                        total += read.toLong()
                                        if (contentLengthLong > 0L) {
                                            // Multiplying before the Long division keeps
                                            // precision: 3,000,000 of 12,000,000 bytes gives 25.
                                            // One UI post is made per buffer read.
                                            val percent = (100 * total / contentLengthLong).toInt()
                                            activity.runOnUiThread(UiUpdateRunnable(activity, percent, 0))
                                        }
                                    }
                                }
                            }
                            connection.disconnect()
                            val digest = instance.digest()
                            // Produces lowercase hex with two characters per byte, 64 in all for
                            // SHA-256.
                            val hash = digest.joinToString("") { "%02x".format(it) }
                            // A downloaded file whose SHA-256 does not match the expected one is discarded.
                            if (expectedHash.length > 0 && !hash.equals(expectedHash, ignoreCase = true)) {
                                apkFile.delete()
                            } else {
                                file = apkFile
                            }
                        } catch (e: Exception) {
                            // A failed download leaves no partial file in the cache.
                            updateDir.listFiles()?.forEach { it.delete() }
                        }
                        // Runs after both success and failure; file stays null unless the download
                        // completed and passed the hash check.
                        activity.runOnUiThread(FileOpenAction(activity, file, 4))
                    }
                }
            }
            1 -> {
                val activity = context as MainActivity
                val flags = MainActivity.DEFAULT_FLAGS
                // Always fetches fresh info and overwrites any cached lazyHelper; nothing is
                // posted when the feed returns null.
                val info = UpdateFeed.fetchUpdateInfo()
                if (info != null) {
                    activity.lazyHelper = info
                    activity.runOnUiThread(MainUiRunnable(activity, 0))
                }
            }
            else -> context.reportFullyDrawn()
        }
    }
}
