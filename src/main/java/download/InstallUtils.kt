/*
 * Downloads app files and starts their install. Downloads run one at a time, keyed by URL in a map
 * of pause flags. resumeDownload registers a flag and queues the work, and pauseDownload sets that
 * flag. The worker removes its own entry when it ends. A download goes on from the file's length
 * through an HTTP range request.
 */
package download

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import common.AdLogHolder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/** Downloads of app-download ads into one directory, and their install through the package installer. */
object InstallUtils {

    /**
     * With one thread, queued downloads run in the order they were queued; as a daemon thread it
     * does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "adunion-download").apply { isDaemon = true } }

    /** The pause flag of each running download, by url. */
    private val running = ConcurrentHashMap<String, AtomicBoolean>()

    fun downloadDir(context: Context): File = File(context.filesDir, "by_download")

    /** Starts the package installer for the file, shared through the SDK's FileProvider. */
    fun installApk(context: Context, file: File, url: String) {
        AdLogHolder.logger.log(Log.INFO, "install $file from $url")
        // The authority must match a declared FileProvider whose paths cover the file, or this
        // throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".adunion.fileprovider", file)
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        context.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    /** Downloads url into file in the background, going on from the bytes the file has; a running download goes on as it is. */
    fun resumeDownload(context: Context, url: String, file: File) {
        val paused = AtomicBoolean(false)
        // A second call for a URL that is already queued or running returns here and keeps the
        // first flag.
        if (running.putIfAbsent(url, paused) != null) return
        executor.execute {
            try {
                download(url, file, paused)
            } catch (e: IOException) {
                AdLogHolder.logger.error("download $url fail: $e")
            } finally {
                running.remove(url, paused)
            }
        }
    }

    /** Stops the running download of url; the bytes so far stay for [resumeDownload]. */
    fun pauseDownload(context: Context, url: String) {
        // Does nothing when no download of the URL is registered. A running download stops after
        // the chunk it is reading, and a queued one writes nothing.
        running[url]?.set(true)
    }

    private fun download(url: String, file: File, paused: AtomicBoolean) {
        val have = if (file.exists()) file.length() else 0L
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // A 1000-byte file asks for "bytes=1000-", the rest of the resource.
            if (have > 0) connection.setRequestProperty("Range", "bytes=$have-")
            // A 206 response means the server sent the rest, so the file is appended to. A 200
            // means the whole body came back, so the file is rewritten from the start. A 416 means
            // the range starts past the end.
            val append = when (connection.responseCode) {
                HttpURLConnection.HTTP_PARTIAL -> true
                HttpURLConnection.HTTP_OK -> false
                416 -> return // the file is complete
                else -> throw IOException("http ${connection.responseCode}")
            }
            file.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                FileOutputStream(file, append).use { output ->
                    val buffer = ByteArray(8192)
                    while (!paused.get()) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                    }
                }
            }
            AdLogHolder.logger.log(Log.INFO, "download $url ${if (paused.get()) "paused" else "done"}: ${file.length()} bytes")
        } finally {
            connection.disconnect()
        }
    }
}
