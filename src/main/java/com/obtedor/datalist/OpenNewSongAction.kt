/*
 * A no-argument function object that opens RingtoneDetailActivity, passing owner.newColumnId as
 * subid and a fixed title as name.
 */
package com.obtedor.datalist

import android.content.Intent

class OpenNewSongAction(private val owner: RingFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(owner.requireContext(), RingtoneDetailActivity::class.java).apply {
            putExtra("subid", owner.newColumnId)
            putExtra("name", "最新铃声")
        }
        owner.startActivity(intent)
    }
}
