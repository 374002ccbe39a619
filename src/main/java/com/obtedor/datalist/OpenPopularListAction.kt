/*
 * A no-argument function object that opens RingtoneDetailActivity, passing owner.popularColumnId
 * as subid and a fixed title as name.
 */
package com.obtedor.datalist

import android.content.Intent

class OpenPopularListAction(private val owner: RingFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(owner.requireContext(), RingtoneDetailActivity::class.java).apply {
            putExtra("subid", owner.popularColumnId)
            putExtra("name", "网络流行")
        }
        owner.startActivity(intent)
    }
}
