/*
 * Tests activity extensions from app.permission.ui under Robolectric: insertOrMoveBean, the stored
 * playlist and collect strings, both forms of checkPermission, and loadCallShow. Permission state
 * is set through the AppOpsManager mode and shadow grants. Dialogs are looked up with ShadowDialog
 * after the main looper is idled, and started intents are read from the activity's shadow.
 */
package app.permission.ui

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import app.common.dialog.ManageFilesDialog
import app.common.dialog.PermissionDetailDialog
import app.common.dialog.TopPermissionDialog
import app.util.common.KeyValueStore
import app.util.common.MusicMapper
import com.data.model.PlaylistResponse
import com.solvora.singing.yindong.song
import com.solvora.singing.yindong.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionUtilsTest {
    /**
     * Lazy, so the activity is built on first use; JUnit makes a new test instance for each test,
     * so each test gets its own activity.
     */
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Sets the all-files access app op for this app's uid, which decides the checkPermission path
     * with STORAGE_PERMISSIONS and no requestType.
     */
    private fun allFilesAccess(mode: Int) = app.getSystemService(AppOpsManager::class.java)
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)

    /**
     * Runs the work queued on the main looper, so dialogs shown by posted work exist before the
     * asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun insertOrMoveBeanFindsOrPrependsTheSong() {
        val list = listOf(song("a"), song("b"), song("c"))
        // An id already in the list keeps its place: position 1, and the order is unchanged.
        val found = activity.insertOrMoveBean(song("b"), list)
        assertEquals(1, found.position)
        assertEquals(listOf("a", "b", "c"), found.mList.map { it.id })
        // A new id goes to the front, so it gets position 0 and the others shift by one.
        val added = activity.insertOrMoveBean(song("d"), list)
        assertEquals(0, added.position)
        assertEquals(listOf("d", "a", "b", "c"), added.mList.map { it.id })
    }

    @Test
    fun playlistsAndCollectListReadBackEqual() {
        val playlist = PlaylistResponse(arrayListOf(song("a")), "我的歌单", "", "", 0, "", "", 42L)
        setSongListString(listOf(playlist))
        val back = MusicMapper.stringToList(getSongListString(), PlaylistResponse::class.java).single()
        assertEquals("我的歌单", back.desc)
        assertEquals(42L, back.time)
        assertEquals("a", back.data.single().id)
        setCollectMusicString(listOf(song("x"), song("y")))
        assertEquals(listOf("x", "y"), MusicMapper.stringToList(collectMusicString(), PlaylistResponse.Data::class.java).map { it.id })
    }

    @Test
    fun allFilesAccessRunsTheActionOrLeadsToItsSettingsPage() {
        var ran = 0
        ShadowEnvironment.addExternalDir("sdcard")
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        // With the mode allowed the action runs at once, so ran becomes 1.
        activity.checkPermission(*STORAGE_PERMISSIONS) { ran++ }
        assertEquals(1, ran)
        // In errored mode the action must not run. ManageFilesDialog appears instead, and its
        // confirm starts the all-files settings page for a result, with ran still 1.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        activity.checkPermission(*STORAGE_PERMISSIONS, requestCode = 1) { ran++ }
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ManageFilesDialog)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals(1, ran)
    }

    @Test
    fun runtimePermissionRunsTheActionOrExplainsTheRefusal() {
        var ran = 0
        shadowOf(app).grantPermissions(*STORAGE_PERMISSIONS)
        // requestType = 1 takes the runtime-permission path, checked against shadow grants instead
        // of the app op.
        activity.checkPermission(*STORAGE_PERMISSIONS, requestType = 1) { ran++ }
        assertEquals(1, ran)
        shadowOf(app).denyPermissions(*STORAGE_PERMISSIONS)
        activity.checkPermission(*STORAGE_PERMISSIONS, requestType = 1) { ran++ }
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is TopPermissionDialog)
        // A denied result for every requested permission is fed back by hand. This must lead to
        // PermissionDetailDialog and then to the app details settings page.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        idle()
        val detail = ShadowDialog.getLatestDialog()
        assertTrue(detail is PermissionDetailDialog)
        detail.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(1, ran)
        idle()
        // The top explanation dialog must no longer be showing once the refusal is handled.
        assertFalse(ShadowDialog.getShownDialogs().any { it is TopPermissionDialog && it.isShowing })
        // other permissions are asked for as given
        activity.checkPermission(Manifest.permission.CAMERA, requestType = 1) { ran++ }
        idle()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun contentKeyIsAskedOnceThenReadFromStorage() {
        var key: String? = null
        activity.loadCallShow { key = it }
        // The first call yields a 32-character key and stores it under callshow_key.
        assertEquals(32, key!!.length)
        assertEquals(key, KeyValueStore.getString("callshow_key"))
        // Once a value is stored, loadCallShow returns it as is.
        KeyValueStore.put("callshow_key", "stored")
        activity.loadCallShow { key = it }
        assertEquals("stored", key)
    }
}
