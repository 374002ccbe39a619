/*
 * Requests runtime permissions for a FragmentActivity and collects small helpers for colors, theme
 * attributes, typed click handling, a cached call-show string and playlist JSON kept in
 * KeyValueStore. For the storage check, checkPermission chooses between the all-files-access
 * settings screen and a PermissionX request, and the PermissionX path first asks
 * allPermissionsGranted, which relies on String.isPermissionGranted. Playlist and collected-music
 * lists are serialized with MusicMapper under fixed keys, and their getters return an empty string
 * when the store has nothing.
 */
package app.permission.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.data.model.PlaylistPosition
import com.data.model.PlaylistResponse
import com.app.main.MainApplication
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

import app.util.common.MusicMapper
import app.util.common.KeyValueStore
import app.common.dialog.ManageFilesDialog
import app.common.dialog.PermissionDetailDialog
import app.common.dialog.TopPermissionDialog
import com.permissionx.guolindev.PermissionX

private const val KEY_SONG_LIST_STRING = "songListString"
private const val KEY_COLLECT_MUSIC = "collectMusic"
private const val KEY_CALL_SHOW = "callshow_key"

/**
 * On API 30 and above with requestType 0, checkPermission checks all-files access instead of these
 * two permissions.
 */
val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

private val mainHandlers = listOf(Handler(Looper.getMainLooper()),Handler(Looper.getMainLooper()),Handler(Looper.getMainLooper()))

/**
 * onGranted runs at once when access already exists; otherwise it runs only from the PermissionX
 * callback on grant. On the all-files branch it never runs after the user acts, because that
 * branch only opens the settings screen.
 */
fun FragmentActivity.checkPermission(
    vararg permissions: String,
    requestType: Int = 0,
    requestCode: Int = -1,
    onGranted: (() -> Unit)? = null
) {
    // 11及以上检查管理文件
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestType == 0) {
        if (Environment.isExternalStorageManager()) {
            onGranted?.invoke()
        } else {
            ManageFilesDialog(this, requestType).apply {
                setListener(object : ManageFilesDialog.Listener {
                    override fun onConfirm() {
                        // requestCode defaults to -1, and startActivityForResult returns a result
                        // only for codes of 0 or more, so the default gets no callback.
                        startActivityForResult(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode)
                    }
                })
            }.show()
        }
        return
    }
    if (allPermissionsGranted(*permissions)) {
        onGranted?.invoke()
    } else {
        // Stays open during the system prompt until a grant or until the detail dialog closes.
        val topPermissionDialog = TopPermissionDialog(this, requestType).apply {
            show()
        }
        PermissionX.init(this).permissions(*permissions).request { granted, _, _ ->

            if (granted) {
                topPermissionDialog.dismiss()
                onGranted?.invoke()
            } else {
                // On denial this points the user to the app's details screen, and returning from
                // there does not re-run onGranted.
                PermissionDetailDialog(this, requestType).apply {
                    setListener(object : PermissionDetailDialog.Listener {
                        override fun onConfirm() {
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts("package", packageName, null)
                                startActivity(this)
                            }
                        }

                        override fun cancel() {

                        }

                    })
                }.also {
                    it.show()
                    // However the detail dialog closes, the top dialog closes with it.
                    it.setOnDismissListener {
                        topPermissionDialog.dismiss()
                    }

                }
            }
        }
    }

}

/**
 * Stops at the first missing permission. With no arguments it returns true, so checkPermission
 * would call onGranted straight away.
 */
fun allPermissionsGranted(vararg permissions: String): Boolean {
    permissions.forEach {
        if (!it.isPermissionGranted()) {
            return false
        }
    }
    return true
}

fun String.isPermissionGranted(): Boolean {
    // Before API 23, permissions are granted at install time.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
    } else {

        // Checks against the application context, not any activity.
        ContextCompat.checkSelfPermission(MainApplication.getAppContext(),this) == PackageManager.PERMISSION_GRANTED
    }

}
 fun Activity.onActivityCallback(onGranted: (() -> Unit)?) {
    onGranted?.invoke()
}

fun Activity.onActivityCallbackAlt(onGranted: (() -> Unit)?) {
        onGranted?.invoke()
}
fun View.getColorFromView(@ColorRes color:Int):Int {
    return  context.getColorCompat(color)
}

fun TypedValue.resolveThemeAttribute(@AttrRes idAttr:Int, theme: Resources.Theme):Int {
    // Fills this TypedValue and follows references because the third argument is true, so
    // resourceId is the final resource the attribute points to.
    theme.resolveAttribute(idAttr, this, true)
    return resourceId
}
fun <T : View> T.setClickListener(block: T.() -> Unit) {

    // The clicked view is this receiver, so the cast lets block run with the typed view as its
    // receiver.
    setOnClickListener { block(it as T) }
}

fun <T : Any> T.loadCallShow(onResult: ((String) -> Unit)?) {

        val key = KeyValueStore.getString(KEY_CALL_SHOW)
        // A stored value skips the account lookup entirely.
        if (key.isNullOrEmpty()) {
            KeyInfro.getAcccount(
                "app_id_placeholder",
                false,
                "account_placeholder",
                object : AccountCallBack {
                    override fun callshowInfro(result: String?) {
                        // Null or empty results are neither cached nor reported, so onResult may
                        // never be called.
                        if (!result.isNullOrEmpty()) {
                            KeyValueStore.put(KEY_CALL_SHOW, result)
                            onResult?.invoke(result)
                        }
                    }

                }

            )
        } else {
            onResult?.invoke(KeyValueStore.getString(KEY_CALL_SHOW))
        }


}

// Does nothing with the group.
fun Activity.showGroup(viewGroup: ViewGroup,index: Int = 0) {
}

/**
 * Returns the bean's index and a list that starts with the bean. For example, with [A,B,C], bean B
 * gives position 1 and [A,B,C], while a new bean D gives position 0 and [D,A,B,C].
 */
fun Activity.insertOrMoveBean(
    bean: PlaylistResponse.Data,
    mList: List<PlaylistResponse.Data>
): PlaylistPosition {

    var position = 0
    val newList = mutableListOf<PlaylistResponse.Data>()

    var exists = false
    for (item in mList) {
        // Only ids are compared, so an equal id counts as present even when the other fields
        // differ.
        if (item.id == bean.id) {
            exists = true
            break
        }
        position++
    }
    if (!exists) {
        // not in the list yet: put it in front
        position = 0
        newList.add(bean)
    }
    newList.addAll(mList)
    return PlaylistPosition(position, newList)
}

fun setSongListString(list: List<PlaylistResponse>) {
    KeyValueStore.put(KEY_SONG_LIST_STRING, MusicMapper.toJson(list))
}

fun getSongListString(): String {
    // Reads the store twice, once for the null check and once for the value.
    return if (KeyValueStore.getString(KEY_SONG_LIST_STRING) != null) KeyValueStore.getString(KEY_SONG_LIST_STRING) else ""
}

fun setCollectMusicString(list: List<PlaylistResponse.Data>) {
    KeyValueStore.put(KEY_COLLECT_MUSIC, MusicMapper.toJson(list))
}

fun collectMusicString(): String {
    return if (KeyValueStore.getString(KEY_COLLECT_MUSIC) != null) KeyValueStore.getString(
        KEY_COLLECT_MUSIC) else ""
}

fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)
