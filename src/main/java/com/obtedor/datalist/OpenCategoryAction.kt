/*
 * Opens RingtoneDetailActivity with a fixed "name" extra when invoked as a no-argument callback.
 */
package com.obtedor.datalist

import android.content.Intent

class OpenCategoryAction(private val ringFragment: RingFragment) : () -> Unit {

    override fun invoke() {
        val intent = Intent(ringFragment.requireContext(), RingtoneDetailActivity::class.java)
        intent.putExtra("name", "分类")
        ringFragment.startActivity(intent)
    }
}
