/*
 * Tests the feedback form against the local ApiServer. A valid submission is posted once with its
 * type, text, phone and app source; then the screen toasts and finishes. A bad phone or blank text
 * is refused with a toast, and nothing is sent. The contact dialog copies a number to the
 * clipboard.
 */
package com.obtedor.feedback

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import apiserver.ApiServer
import com.solvora.singing.yindong.R
import com.solvora.singing.yindong.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val activity by lazy { Robolectric.buildActivity(FeedbackActivity::class.java).setup().get() }

    @Before
    fun startServer() {
        ApiServer.start()
        // Clears feedback recorded by earlier tests, so single() and isEmpty() see only this
        // test's posts.
        ApiServer.reset()
    }

    /**
     * Fills both fields and then taps commit, which is where validation runs.
     */
    private fun fill(content: String, phone: String) {
        activity.findViewById<EditText>(R.id.et_idea).setText(content)
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun submitsTheFeedbackAndToastsTheAnswer() {
        // This choice is sent as feedbackType 3.
        activity.findViewById<View>(R.id.rb_gz).performClick()
        fill("播放时没有声音", "13800138000")
        // Sending is asynchronous; the screen finishes once the answer arrives.
        waitUntil { activity.isFinishing }
        val sent = ApiServer.feedbacks().single()
        assertEquals(3, sent["feedbackType"].asInt)
        assertEquals("播放时没有声音", sent["content"].asString)
        assertEquals("13800138000", sent["contactInformation"].asString)
        assertEquals("ydxq", sent["appSource"].asString)
        assertEquals("感谢您的反馈，我们会尽快处理！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusesAWrongPhoneOrBlankContentWithoutSending() {
        // A ten-digit phone is refused. Content made only of spaces counts as blank.
        fill("内容", "1380013800")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        fill("   ", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Gives any request from the taps time to reach the server before checking that none was
        // recorded.
        Thread.sleep(200)
        assertTrue(ApiServer.feedbacks().isEmpty())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fl_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
