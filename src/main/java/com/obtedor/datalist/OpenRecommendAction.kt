/*
 * A no-argument function object that opens RingtoneDetailActivity, passing owner.hotColumnId as
 * subid and a fixed title as name.
 */
package com.obtedor.datalist

import android.content.Intent

class OpenRecommendAction(private val owner: RingFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(owner.requireContext(), RingtoneDetailActivity::class.java).apply {
            putExtra("subid", owner.hotColumnId)
            putExtra("name", "推荐歌曲")
        }
        owner.startActivity(intent)
    }
}
