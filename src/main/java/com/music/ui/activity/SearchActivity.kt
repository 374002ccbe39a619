/*
 * Runs a keyword search over tracks and shows the results as a paged list with pull-to-refresh and
 * load-more. A search starts from the keyboard's search action, which stores the trimmed keyword
 * and resets the page to zero. getSearchList then fetches one page of 20 and replaces the list
 * (page zero) or appends to it (later pages). Tapping a track marks it playing, posts a PlayEvent
 * over EventBus and opens the player. PlayStateEvent messages, received on the main thread between
 * registration in initView and unregistration in onDestroy, keep the playing flags in step with
 * the player.
 */
package com.music.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.player.adapter.TrackAdapter
import com.music.ui.base.BaseActivity
import com.obtedor.smfndmtgg.mudajsnkdg.player.PlayerActivity
import com.solvora.singing.yindong.R
import com.data.model.PlayEvent
import com.data.model.PlayStateEvent
import com.data.model.PlaylistResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import app.util.common.KeyValueStore
import com.blankj.utilcode.util.BarUtils
import app.network.api.ApiClient

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.permission.ui.onActivityCallback

/**
 * page is the zero-based page index sent with each request, keyword is the last searched text, and
 * items holds the list the adapter was last given by a first-page load.
 */
class SearchActivity : BaseActivity() {
    private var searchJob: Job? = null
    private var loadJob: Job? = null
    private var page = 0
    private var keyword: String? = null
    private var adapter: TrackAdapter? = null
private var items = mutableListOf<PlaylistResponse.Data>()
    fun hideKeyboard() {
        val view: View = window.peekDecorView()
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    override fun onDestroy() {
        // Cancelling the running request here keeps its answer from touching views after the
        // activity is destroyed.
        searchJob?.cancel(); loadJob?.cancel()
        super.onDestroy();EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId() = R.layout.act_search

    override fun initView(savedInstanceState: Bundle?) {

        KeyValueStore.put("isFirst1",true)
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rl_item_top))
        BarUtils.setStatusBarLightMode(this,false)
        EventBus.getDefault().register(this)
        // The result list scrolls vertically and is not reversed.
        findViewById<RecyclerView>(R.id.rv_search_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = TrackAdapter()
        // A tap on an entry that is not yet playing clears every other playing flag so only one
        // row shows as playing. A tap on an entry already playing skips straight to opening the
        // player.
        adapter!!.setTrackOnClickListener(object : TrackAdapter.TrackClickListener {
            override fun onTrackClick(i: Int, bean: PlaylistResponse.Data, fromItem: Boolean) {
                onActivityCallback {
                val bean = items[i]
                    if (!bean.isPlaying) {
                        for (data in items) data.isPlaying = false
                        items[i].isPlaying = true
                        adapter?.notifyDataSetChanged()
                        // The tapped track is posted together with the whole current list.
                        EventBus.getDefault().post(PlayEvent(bean, false, items))
                    }

                startActivity(Intent(this@SearchActivity, PlayerActivity::class.java))}
            }
        })
        findViewById<RecyclerView>(R.id.rv_search_list).adapter = adapter
        findViewById<TextView>(R.id.tv_cancel).let { it.setOnClickListener { onCancelClick(it) } }
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onActivityCallback {}
                // Pull-to-refresh reloads page zero with the stored keyword. Load-more asks for
                // the next page, and a failed request moves it back again.
                page = 0
                getSearchList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onActivityCallback {}
                page++
                getSearchList()
            }
        })
        findViewById<EditText>(R.id.edt_search).requestFocus()

        findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the field resets the page and the stored keyword but leaves the shown
                // results in place.
                if (findViewById<EditText>(R.id.edt_search)
                        .getText().length == 0
                ) {
                    page = 0
                    keyword = ""
                }
            }
        })
        findViewById<EditText>(R.id.edt_search).setOnEditorActionListener(
            TextView.OnEditorActionListener { v, actionId, _event -> onSearchAction(v, actionId, _event) })
    }

    override fun initData() {



    }

    /**
     * Only the keyboard's search action is handled. It returns true when the field has text, so
     * the action is consumed. It returns false for any other action, and also for an empty field
     * after showing a short toast.
     */
    private fun onSearchAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (findViewById<EditText>(R.id.edt_search)
                    .getText().length > 0
            ) {
                hideKeyboard()
                keyword = findViewById<EditText>(R.id.edt_search)
                    .getText().toString().trim()
                // Moves the cursor to the end of the typed text.
                findViewById<EditText>(R.id.edt_search)
                    .setSelection(findViewById<EditText>(R.id.edt_search)
                        .getText().length
                    )

                // Whitespace-only input passes the length check above, but after trimming it
                // starts no search, though the action is still consumed.
                if (!TextUtils.isEmpty(keyword)) {
                    page = 0
                    getSearchList()
                }
                return true
            } else {
                Toast.makeText(this, "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
            }
        }
        return false
    }

    private fun onCancelClick(view: View) {
        finish()
    }
    private fun getSearchList() {
        // The main dispatcher keeps the view updates after the search call on the UI thread. An
        // earlier request still under way is cancelled, so its answer never reaches the list.
        searchJob?.cancel()
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // The page size sent as "ps" is 20, the same number the load-more check below
                // compares against. "tc" is a fresh random UUID with its dashes removed, so each
                // request gets a new value.
                val params = HashMap<String, Any>()
                params["a"] = KeyValueStore.getString("callshow_key")
                params["w"] = keyword!!
                params["px"] = page
                params["ps"] = 20
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val bean = ApiClient(2).service.search(params)
                // The indicator that is stopped depends on the page: refresh for page zero,
                // load-more for any later page.
                if (page == 0) findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
                else findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
// The empty-state view replaces the list only when the first page comes back with no data. Later
// pages always leave the list visible.
if (page == 0 && bean.data == null) { findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE; findViewById<LinearLayout>(R.id.ll_search_empty).visibility = View.VISIBLE }
else { findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.VISIBLE; findViewById<LinearLayout>(R.id.ll_search_empty).visibility = View.GONE }
// A page shorter than 20 turns load-more off. For example, 20 results on page 0 keep it on, while
// 7 results on page 1 turn it off.
if (bean.data!!.size < 20) findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(false)
else findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(true)
                if (page == 0) {
                    // A first page replaces items with the returned list, and the adapter is
                    // handed that same list.
                    items = bean.data as MutableList<PlaylistResponse.Data>
                    adapter?.setNewData(items)
                } else {
                    adapter?.addData(bean.data as MutableList<PlaylistResponse.Data>)
                }

            }
            catch (e : Exception) {
                // Stops the running indicator after a failed request and leaves the current list
                // as it was; a page that failed to load is asked for again by the next load-more.
                if (page == 0) findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
                else findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
                if (page > 0) page--

            }
        }
    }

    /**
     * Each time the activity pauses, the "isFirst" flag is stored as true.
     */
    override fun onPause() {
        super.onPause()
        KeyValueStore.put("isFirst",true)
    }

    /**
     * Every row's playing flag is cleared. The row whose id matches the current track then takes
     * the event's isPlaying value. So a pause event for track 5 leaves no row marked as playing,
     * and a play event for track 5 marks only that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: PlayStateEvent) {
        for (data in items) {
            data.isPlaying = false
            if (info.current.getId() == data.getId()) data.isPlaying = info.isPlaying
        }
            adapter?.notifyDataSetChanged()
    }
}
