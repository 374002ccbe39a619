/*
 * A no-argument function object that opens RingtoneDetailActivity, passing owner.douyinColumnId as
 * subid and a fixed title as name.
 */
package com.obtedor.datalist

import android.content.Intent

class OpenDouyinListAction(private val owner: RingFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(owner.requireContext(), RingtoneDetailActivity::class.java).apply {
            putExtra("subid", owner.douyinColumnId)
            putExtra("name", "抖音热歌")
        }
        owner.startActivity(intent)
    }
}
