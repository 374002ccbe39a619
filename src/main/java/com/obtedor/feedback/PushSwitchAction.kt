/*
 * Applies a fixed Boolean chosen at construction: ticks or clears the fragment's cb_push checkbox
 * and stores the same value under the "push" key.
 */
package com.obtedor.feedback

import android.widget.CheckBox
import com.solvora.singing.yindong.R
import app.util.common.KeyValueStore

class PushSwitchAction(private val owner: MineFragment, private val isChecked: Boolean) : () -> Unit {
    override fun invoke() {
        owner.requireView().findViewById<CheckBox>(R.id.cb_push).isChecked = isChecked
        KeyValueStore.put("push", isChecked)
    }
}
