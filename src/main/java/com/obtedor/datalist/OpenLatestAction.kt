/*
 * Opens RingtoneDetailActivity for the fragment's newColumnId, passing that id under the "subid"
 * extra and a fixed display label under "name".
 */
package com.obtedor.datalist

import android.content.Intent

class OpenLatestAction(
    private val fragment: RingFragment
) : () -> Unit {

    override fun invoke() {
        val subid = fragment.newColumnId

        // requireContext throws if the fragment is not attached, so invoke only while it is
        // attached.
        val intent = Intent(
            fragment.requireContext(),
            RingtoneDetailActivity::class.java
        )

        intent.putExtra("subid", subid)
        intent.putExtra("name", "最新")

        fragment.startActivity(intent)
    }
}
