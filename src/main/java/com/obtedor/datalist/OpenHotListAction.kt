/*
 * Callback that opens RingtoneDetailActivity for the fragment's hot column, passing the column id
 * and a fixed title.
 */
package com.obtedor.datalist

import android.content.Intent

/**
 * Opens the detail list of the hottest ringtones.
 */
class OpenHotListAction(
    private val fragment: RingFragment
) : () -> Unit {
    override fun invoke() {
        // requireContext throws if the fragment is detached when this runs.
        val intent = Intent(fragment.requireContext(), RingtoneDetailActivity::class.java)
        intent.putExtra("subid", fragment.hotColumnId)
        intent.putExtra("name", "最热")
        fragment.startActivity(intent)
    }
}
