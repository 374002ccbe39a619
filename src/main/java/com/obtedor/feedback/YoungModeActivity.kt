/*
 * Toggles the boolean "youngMode" in KeyValueStore and shows its state. The stored flag, false
 * when never set, is the only state: each tap flips it and then redraws both labels from the
 * stored value.
 */
package com.obtedor.feedback

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util.common.KeyValueStore
import com.music.ui.base.BaseActivity
import com.solvora.singing.yindong.R

/** Switches youth mode ("youngMode", read by MainActivity) on and off. */
class YoungModeActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_young_mode

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "青少年模式"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_switch).setOnClickListener {
            // Writes back the negation of the stored value, so repeated taps alternate between on
            // and off.
            KeyValueStore.put("youngMode", !KeyValueStore.getBoolean("youngMode", false))
            showState()
        }
        showState()
    }

    private fun showState() {
        val on = KeyValueStore.getBoolean("youngMode", false)
        findViewById<TextView>(R.id.tv_state).text = if (on) "青少年模式已开启" else "青少年模式未开启"
        findViewById<TextView>(R.id.tv_switch).text = if (on) "关闭青少年模式" else "开启青少年模式"
    }
}
