/*
 * Tests the splash screen's consent dialog, its four-second hand-off to the main screen and its
 * fetching of agreement links, with ApiServer answering the requests. The links land under four
 * KeyValueStore keys, and the tests poll those keys with waitUntil because replies come on server
 * threads. Choreographer frames are held so the progress animation cannot run ahead of the looper
 * clock. The recreate test is the exception: it releases the frames and turns animations off
 * instead.
 */
package com.solvora.singing.yindong.ui.splash

import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import app.ui.common.common.common.common.PrivacyDialog
import app.util.common.KeyValueStore
import app.web.common.page.WebActivity
import com.obtedor.music.ui.MainActivity
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.idle
import com.solvora.singing.yindong.waitUntil
import core.privacy.policy.PrivacyPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * These are the KeyValueStore keys the splash fills with agreement urls.
     */
    private val links = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    @Before
    fun startServer() {
        // start returns at once once the server is running, so every test can call it.
        ApiServer.start()
        // the progress animation's frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true)
    }

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { idle() }

    @Test
    fun firstRunAsksConsentThenOpensTheMainScreenAfterFourSeconds() {
        val splash = launch()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent is PrivacyDialog && consent.isShowing)
        // Back is consumed while the consent dialog shows, and the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
        waitUntil { links.all { KeyValueStore.getString(it).isNotEmpty() } }
        // ApiServer builds each link from its base url plus /app/page/, the page name and .html.
        assertEquals("http://127.0.0.1:18080/app/page/privacy.html", KeyValueStore.getString("privacy_agreement"))
        // the privacy link of the dialog opens the agreement page
        val text = consent.findViewById<TextView>(R.id.tv_agreement).text as Spanned
        // The first clickable span in the agreement text is the privacy link.
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(consent.findViewById(R.id.tv_agreement))
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(KeyValueStore.getString("privacy_agreement"), page.getStringExtra("url"))
        consent.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(PrivacyPolicy.isAgreed())
        assertEquals(32, KeyValueStore.getString("callshow_key").length)
        // Nothing has opened at 3900 ms after agreeing. The main screen starts in the next 100 ms,
        // so the delay counts from the agreement.
        idle(3900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(100)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // a second start asks nothing, and fetches the links again
        links.forEach { KeyValueStore.put(it, null) }
        ShadowDialog.reset()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
        waitUntil { links.all { KeyValueStore.getString(it).isNotEmpty() } }
    }

    @Test
    fun aSplashRecreatedDuringItsFourSecondsOpensTheMainScreenOnce() {
        // Agreeing beforehand means no dialog holds up the timer.
        PrivacyPolicy.setAgreed(true)
        // with animations off the progress animation shows its last frame, so frames are drawn as they are asked for
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        ShadowChoreographer.setPaused(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(1000)
        // Recreating at 1 s means the first instance would fire at 4 s. The check below, at 4900
        // ms, shows that it never does.
        splash.recreate()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each call drains the started-activity queue and counts main screens among them, so it
        // counts only starts made since the previous call.
        val mainScreens = { generateSequence { app.nextStartedActivity }.count { it.component!!.className == MainActivity::class.java.name } }
        idle(3900)
        assertEquals(0, mainScreens())
        idle(1100)
        // The recreated splash opens the main screen exactly once, between 3900 and 5000 ms after
        // recreation.
        assertEquals(1, mainScreens())
    }

    @Test
    fun disagreeingClosesTheSplash() {
        val splash = launch()
        // Tapping cancel closes the splash without recording agreement.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(PrivacyPolicy.isAgreed())
        // the links asked for at start still arrive
        waitUntil { links.all { KeyValueStore.getString(it).isNotEmpty() } }
    }

    @Test
    fun baiduChannelsGetTheFixedLinks() {
        val app = RuntimeEnvironment.getApplication()
        // The channel is set in the app's package metadata before launch, so the launch sees it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("UMENG_CHANNEL", "baidu-store")
        launch()
        // The links are checked without waiting, so for this channel they are filled during launch
        // rather than from the server.
        assertTrue(links.all { KeyValueStore.getString(it).startsWith("https://h5.") })
    }
}
