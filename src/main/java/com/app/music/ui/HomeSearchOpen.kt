/*
 * Starts SearchActivity from the fragment's host activity through Anko's internal starter, with no
 * extras.
 */
package com.app.music.ui

import com.music.ui.activity.SearchActivity
import org.jetbrains.anko.internals.AnkoInternals

class HomeSearchOpen(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke() {

        fragment.apply {
            AnkoInternals.internalStartActivity(requireActivity(), SearchActivity::class.java, emptyArray())
        }
    }
}
