package app.web.common.page

import android.content.Context
import android.content.Intent
import app.util.common.KeyValueStore

/** Opens the in-app web page, by address or by the stored key of an agreement link. */
object WebPageOpener {
    fun open(activity: Context, url: String, title: String) {
        activity.startActivity(
            Intent(activity, WebActivity::class.java).putExtra("url", url).putExtra("title", title)
        )
    }

    /** key is the stored key of the link, such as "privacy_agreement"; type is 1 for an agreement. */
    fun openWeb(context: Context, key: String, title: String, type: Int = 1) =
        open(context, KeyValueStore.getString(key), title)
}
