/*
 * Tests the "mine" tab, opened as the main screen's fifth tab. The checks cover opening the about,
 * feedback and web agreement screens, storing the push switch, the update check's answer or
 * failure, and revoking consent. setUp clears the event bus and starts the server. It stores push
 * as on before launch, then opens the tab and idles so it is shown.
 */
package com.obtedor.feedback

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.obtedor.music.ui.MainActivity
import apiserver.ApiServer
import app.util.common.KeyValueStore
import app.web.common.page.WebActivity
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.launchMain
import com.solvora.singing.yindong.waitUntil
import core.privacy.policy.PrivacyPolicy
import com.solvora.singing.yindong.clearEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        clearEventBus()
        ApiServer.start()
        // Stored before launch, so the push box first shows checked.
        KeyValueStore.put("push", true)
        activity = launchMain()
        activity.findViewById<View>(R.id.ll_five).performClick()
        idle()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun nextStarted() = shadowOf(activity).nextStartedActivity

    @Test
    fun aboutShowsTheAppNameAndVersion() {
        click(R.id.tv_about)
        val intent = nextStarted()
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        // Starts the about screen from the very intent the tab sent.
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertEquals("音乐铃声", about.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertTrue(about.findViewById<TextView>(R.id.tv_version).text.contains("1.0.0"))
    }

    @Test
    fun feedbackOpensTheFeedbackScreen() {
        click(R.id.tv_feedback)
        assertEquals(FeedbackActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun agreementsOpenTheStoredLinksInTheWebPage() {
        val entries = listOf(
            Triple(R.id.tv_user_agreement, "user_agreement", "用户协议"),
            Triple(R.id.tv_privacy_agreement, "privacy_agreement", "隐私协议"),
            Triple(R.id.tv_sdk_list, "sdk_list_agreement", "第三方SDK列表"),
        )
        // Each link is stored just before its tap. The tab therefore reads the store at click
        // time, and each row must open its own key's url with its own title.
        for ((id, key, title) in entries) {
            KeyValueStore.put(key, "http://127.0.0.1/$key.html")
            click(id)
            val intent = nextStarted()
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals("http://127.0.0.1/$key.html", intent.getStringExtra("url"))
            assertEquals(title, intent.getStringExtra("title"))
        }
    }

    @Test
    fun pushBoxShowsAndStoresTheSwitch() {
        val box = activity.findViewById<CheckBox>(R.id.cb_push)
        assertTrue(box.isChecked)
        box.performClick()
        // Each read uses the opposite default, so the assertion proves a value was written.
        assertFalse(KeyValueStore.getBoolean("push", true))
        box.performClick()
        assertTrue(KeyValueStore.getBoolean("push", false))
    }

    @Test
    fun updateCheckShowsTheServersAnswerOrTheFailure() {
        click(R.id.tv_check_update)
        waitUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
        // With the server stopped, the same click yields the failure toast. The server is
        // restarted in finally.
        ApiServer.stop()
        try {
            click(R.id.tv_check_update)
            waitUntil { ShadowToast.getTextOfLatestToast() == "检查更新失败" }
        } finally {
            ApiServer.start()
        }
    }

    @Test
    fun revokingClearsConsentAndExitsAfterThreeSeconds() {
        PrivacyPolicy.setAgreed(true)
        click(R.id.tv_revoke)
        // Cancel keeps consent. Confirm clears it and toasts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(PrivacyPolicy.isAgreed())
        click(R.id.tv_revoke)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(PrivacyPolicy.isAgreed())
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The exit comes at 3000 ms: after 2900 the activity is still running, and after 100 more
        // it is finishing.
        idle(2900)
        assertFalse(activity.isFinishing)
        idle(100)
        assertTrue(activity.isFinishing)
    }
}
