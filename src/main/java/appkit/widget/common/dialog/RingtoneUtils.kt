package appkit.widget.common.dialog

import android.app.Activity
import android.content.ContentValues
import android.media.RingtoneManager
import android.os.Build
import android.provider.MediaStore
import app.download.ui.RingtoneDownloader
import java.io.File

/** Makes a downloaded ring the phone's ringtone; needs the write-settings grant. */
object RingtoneUtils {
    interface OnSetListener {
        fun onSuccess()
    }

    fun setRingtone(activity: Activity, url: String?, title: String?, singer: String?, listener: OnSetListener) {
        val file = File(RingtoneDownloader.fromUrl(url))
        val values = ContentValues().apply {
            // Before Android 10 the media store reads the file where it lies.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.TITLE, title)
            put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // From Android 10 the media store keeps its own copy of the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
        listener.onSuccess()
    }
}
