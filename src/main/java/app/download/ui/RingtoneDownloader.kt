/*
 * Downloads a ring once into a local file named from its url, and reports each step through
 * DownloadListener. download returns early when that file exists; otherwise it builds the request
 * and enqueues it. The callback streams the body into a ".part" file beside the target, reports
 * percent progress, and renames the file into place on success.
 */
package app.download.ui

import android.os.Environment
import com.app.main.MainApplication
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/** What a download reports; the calls after onPrepare come from OkHttp's thread. */
interface DownloadListener {
    fun onPrepare(task: DownloadTask?)
    fun onStart(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onPause(task: DownloadTask?)
    fun onCancel(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    fun onError(task: DownloadTask?, error: Int)
    fun onAlreadyDownload()
}

/** Downloads a ring once into the app's ringtone folder, to a file named from its url. */
object RingtoneDownloader {
    private val client = OkHttpClient()

    /** The local file of the ring at url. */
    fun fromUrl(url: String?): String {
        val context = MainApplication.getAppContext()
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES) ?: context.filesDir
        return File(dir, url.orEmpty().substringAfterLast('/')).path
    }

    fun download(url: String?, listener: DownloadListener) {
        val file = File(fromUrl(url))
        // Bytes go to the .part file and are renamed only at the end, so this name exists only for
        // a finished ring.
        if (file.exists()) {
            listener.onAlreadyDownload()
            return
        }
        val task = DownloadTask(url)
        listener.onPrepare(task)
        val request = try {
            // An unparsable url throws here and is reported as -1 before any request is made.
            Request.Builder().url(url.orEmpty()).build()
        } catch (e: IllegalArgumentException) {
            listener.onError(task, -1)
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = listener.onError(task, -1)

            // use closes the response on every path, including the early return.
            override fun onResponse(call: Call, response: Response) = response.use {
                // HTTP failures report their status code, such as 404; other failures report -1.
                if (!response.isSuccessful) return listener.onError(task, response.code)
                listener.onStart(task)
                val part = File(file.path + ".part")
                try {
                    // contentLength is -1 when the size is unknown, and then no progress is
                    // reported.
                    val total = response.body!!.contentLength()
                    var done = 0L
                    part.parentFile?.mkdirs()
                    response.body!!.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                if (total > 0) {
                                    // 4096 of 16384 bytes gives 25.0.
                                    task.progress = done * 100f / total
                                    listener.onDownloading(task)
                                }
                            }
                        }
                    }
                    part.renameTo(file)
                    listener.onCompleted(task)
                } catch (e: IOException) {
                    // The partial file is removed so the next call starts from zero.
                    part.delete()
                    listener.onError(task, -1)
                }
            }
        })
    }
}
