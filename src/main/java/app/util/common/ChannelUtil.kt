package app.util.common

import android.content.Context
import android.content.pm.PackageManager

/** The install channel: the UMENG_CHANNEL meta-data of the manifest, "" when absent. */
object ChannelUtil {
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
}
