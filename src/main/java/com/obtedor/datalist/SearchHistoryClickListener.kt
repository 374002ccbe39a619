/*
 * Handles a click on a hot-word tag by making that word the current search. It sets the fragment's
 * keyword and page, the input field and the search history, pauses any playback, and then
 * refreshes the search view.
 */
package com.obtedor.datalist

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvora.singing.yindong.R
import com.data.model.SearchHistoryBean

class SearchHistoryClickListener(
    private val ringFragment: RingFragment,
    private val hotWords: SearchHistoryBean,
    private val i: Int
) : (TextView) -> Unit {

    /**
     * Delegates to handleTagClick so this object can be passed wherever a (TextView) -> Unit is
     * expected.
     */
    override fun invoke(view: TextView) { handleTagClick(view) }

    fun handleTagClick(view: TextView) {
        ringFragment.hideKeyboard()
        // The keyword, the field text and the history are all updated before updateSearchView, which
        // runs last.
        ringFragment.searchKeyword = hotWords.data!![i]
        // Paging restarts at 0 so results for the new keyword begin from the first page.
        ringFragment.searchPage = 0
        val ring = ringFragment.requireView().findViewById<EditText>(R.id.ring_r)
        ring.setText(Editable.Factory.getInstance().newEditable(hotWords.data!![i]))
        ringFragment.searchHistory!!.add(hotWords.data!![i])
        val historyKeywords = ringFragment.searchHistory!!.list
        if (historyKeywords.size <= 0) {
            ringFragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        } else {
            ringFragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            // Reverses historyKeywords in place before giving it to the adapter. For example, [a,
            // b, c] becomes [c, b, a].
            historyKeywords.reverse()
            ringFragment.historyAdapter?.setNewData(historyKeywords)
            ringFragment.historyAdapter?.notifyDataSetChanged()
            ringFragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                .adapter = ringFragment.historyAdapter
        }
        // Both the tab mode and the paused playback are set before updateSearchView is called.
        ringFragment.tabMode = "flow"
        if (ringFragment.isPlaying()) {
            ringFragment.pausePlaying()
        }
        ringFragment.updateSearchView()
    }
}
