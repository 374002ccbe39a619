/*
 * Checks that the youth-mode screen starts off, and that each tap of the switch flips both the
 * stored youngMode flag and the state text.
 */
package com.obtedor.feedback

import android.widget.TextView
import app.util.common.KeyValueStore
import com.solvora.singing.yindong.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YoungModeActivityTest {
    @Test
    fun switchesYouthModeOnAndOff() {
        val activity = Robolectric.buildActivity(YoungModeActivity::class.java).setup().get()
        val state = activity.findViewById<TextView>(R.id.tv_state)
        assertEquals("青少年模式未开启", state.text.toString())
        activity.findViewById<TextView>(R.id.tv_switch).performClick()
        // Each read uses the opposite default, so only a stored value passes.
        assertEquals(true, KeyValueStore.getBoolean("youngMode", false))
        assertEquals("青少年模式已开启", state.text.toString())
        activity.findViewById<TextView>(R.id.tv_switch).performClick()
        assertEquals(false, KeyValueStore.getBoolean("youngMode", true))
        assertEquals("青少年模式未开启", state.text.toString())
    }
}
