/*
 * Shows the ringtone home screen: a grid of hot rings, a list of new rings and a keyword search
 * with saved history, and plays a preview of one ring at a time with a single MediaPlayer.
 * initView wires the views and listeners, and initData starts the first load through
 * updateRingView. The update methods check the network, switch which containers are visible, and
 * launch loader coroutines on the main dispatcher inside loadCallShow. tabMode, the page counters,
 * playState and the three row indexes are shared with the loaders, adapters and callbacks. Setting
 * a ringtone runs in order: download, requestSetRingtone, checkWriteSettings, setAsRingtone, then
 * the confirm dialog.
 */
package com.obtedor.datalist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import app.download.ui.DownloadListener
import app.download.ui.DownloadTask
import app.download.ui.RingtoneDownloader
import com.bumptech.glide.Glide
import app.util.common.KeyValueStore
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import app.ringtone.ui.dialog.DownloadDialog
import app.ringtone.ui.dialog.SetRingtoneDialog
import appkit.widget.common.dialog.RingtoneUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import appkit.widget.common.dialog.SearchHistory
import com.solvora.singing.yindong.R
import com.music.ui.base.BaseFragment
import com.obtedor.ringtone.ui.adapter.RingHistoryAdapter
import com.obtedor.ringtone.ui.adapter.SongListAdapter
import com.obtedor.ringtone.ui.adapter.RingListAdapter
import com.data.model.ChannelResponse
import com.data.model.PlaylistResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeoutException

import app.permission.ui.onActivityCallback
import app.permission.ui.onActivityCallbackAlt
import app.permission.ui.showGroup
import app.permission.ui.checkPermission
import app.permission.ui.STORAGE_PERMISSIONS
import app.permission.ui.loadCallShow
import app.permission.ui.setClickListener

/**
 * The fragment registers itself as the player's completion listener in playAudioUrl, so
 * onCompletion runs both when a preview ends and when it is called by hand after a pause.
 */
class RingFragment : BaseFragment(), MediaPlayer.OnCompletionListener {

    internal var hotColumnId: String? = null
    internal var searchKeyword: String? = null // 搜索关键字
    private var isPreparing = false // 播放器是否正在准备
    internal var douyinColumnId: String? = null
    /**
     * Row indexes start at -1 before any row has played; onCompletion reads only the one that
     * matches playState, so that index must point inside its own list whenever that state is
     * active.
     */
    internal var hotGridIndex = -1
    internal var newIndex = -1
    internal var searchRingIndex = -1
    private var mediaPlayer: MediaPlayer? = null // 播放器
    internal var newColumnId: String? = null
    internal var popularColumnId: String? = null // 网络流行栏目
    /**
     * onCompletion and resetPlayback branch on this value, so it must agree with whichever list
     * holds the row that is playing.
     */
    internal var playState //0,新曲列表 1,搜索列表 2,热门列表
            = 0
    /**
     * Myadapter reads this list, taking each page's image by position modulo the list size.
     */
    internal var ringCols: List<ChannelResponse.Data.Col>? = null // 轮播图片数据

    /**
     * tv_try_again checks this value to choose between reloading the ring lists and repeating the
     * search; the refresh listeners and the search entry points set it before they load.
     */
    internal var tabMode = "ring" // 当前模式 ring、search、flow、history、editText
    /**
     * Pull-down sets this to 0 and load-more adds one, so three load-mores after a refresh give
     * page 3; no upper limit is applied here.
     */
    internal var ringPage = 0 // 当前刷新页码，0 表示下拉刷新
    /**
     * Reset to 0 by a new keyword, a history tap, a pull-down on the search list, or an emptied
     * search box; load-more raises it by one.
     */
    internal var searchPage = 0 // 搜索结果页码
    internal var newRings: MutableList<PlaylistResponse.Data> = ArrayList() // 新增铃声列表
    internal var searchRings: MutableList<PlaylistResponse.Data> = ArrayList()
    internal var hotGridRings: MutableList<PlaylistResponse.Data> = ArrayList()
    internal var hotRingAdapter: RingListAdapter? = null // 热门铃声适配器
    internal var newRingAdapter: RingListAdapter? = null // 新增铃声适配器
    internal var searchRingAdapter: SongListAdapter? = null // 搜索列表适配器
    internal var historyAdapter: RingHistoryAdapter? = null // 搜索记录适配器
    /**
     * Set only by showDownloadDialog, and read with safe calls by the download and set-ringtone
     * steps, so if it is null those steps receive null values.
     */
    private var currentRing: PlaylistResponse.Data? = null // 当前铃声数据
    internal var searchHistory: SearchHistory? = null // 搜索记录对象
    /**
     * onActivityResult compares against this code to recognise the return from the write-settings
     * screen.
     */
    private val writeSettingsRequest = 10000 // 修改系统设置请求码

    override fun getLayoutId(): Int {
        // The layout must hold every R.id looked up in
        // this fragment.
        return R.layout.fragment_ring
    }

    /**
     * Storing "isFirst2" as true here is what makes the next onResume show the fl_n_a group once
     * and then clear the flag.
     */
    override fun initView() {
        KeyValueStore.put("isFirst2", true)

        requireActivity().showGroup(
            requireView().findViewById<RelativeLayout>(R.id.rl_new_ring_top)
        )
        requireActivity().showGroup(requireView().findViewById<RelativeLayout>(R.id.rl_ring))

        // A new player is made for each view and released in onDestroyView; every later use goes
        // through null-safe calls, so it stays harmless after release.
        mediaPlayer = MediaPlayer()

        // Hot rings use a three-column vertical grid with the item_hot_ring row layout, while the
        // new and search lists below use single-column vertical lists.
        requireView().findViewById<RecyclerView>(R.id.rcv_hot_ring).layoutManager = GridLayoutManager(
            requireContext(), 3, GridLayoutManager.VERTICAL, false
        )
        // 热门推荐适配器
        hotRingAdapter = RingListAdapter(R.layout.item_hot_ring)
        requireView().findViewById<RecyclerView>(R.id.rcv_hot_ring).adapter = hotRingAdapter


        requireView().findViewById<RecyclerView>(R.id.rcv_new_ring).layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.VERTICAL, false
        )

        // The new list uses RingListAdapter's default row layout, unlike the hot grid above.
        newRingAdapter = RingListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_new_ring).adapter = newRingAdapter

        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.VERTICAL, false
        )

        searchRingAdapter = SongListAdapter()
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).adapter = searchRingAdapter

        //点击监听事件
        requireView().findViewById<LinearLayout>(R.id.ll_ring_new).setClickListener {
                // Each of these entry points passes an action object built with this fragment to
                // onActivityCallback, and does no other work here.
                requireActivity().onActivityCallback(OpenLatestAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<TextView>(R.id.tv_new_song).setClickListener {
                requireActivity().onActivityCallback(OpenNewSongAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<LinearLayout>(R.id.ll_ring_hot).setClickListener {
                requireActivity().onActivityCallback(OpenHotListAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<TextView>(R.id.tv_recommend_song).setClickListener {
                requireActivity().onActivityCallback(OpenRecommendAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<LinearLayout>(R.id.ll_ring_dy).setClickListener {
                requireActivity().onActivityCallback(OpenDouyinListAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<LinearLayout>(R.id.ll_ring_lx).setClickListener {
                requireActivity().onActivityCallback(OpenPopularListAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<LinearLayout>(R.id.ll_ring_more).setClickListener {
                requireActivity().onActivityCallback(OpenCategoryAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<TextView>(R.id.tv_try_again).setClickListener {
                // isTip is true on this path, so if the device is still offline the retry shows a
                // toast as well as the no-network view; any tabMode outside the listed values does
                // nothing.
                when (tabMode) {
                    "ring" -> {
                        updateRingView(true)
                    }

                    "editText", "search", "flow", "history" -> {
                        updateSearchView(true)
                    }
                }
        }

        // The refresh layout is looked up as nullable, so if the id is not found the listener is
        // skipped rather than the lookup throwing.
        requireView().findViewById<SmartRefreshLayout?>(R.id.yc1)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requireActivity().onActivityCallback {}
                // Resetting to page 0 matters beyond the loaders: while offline, updateRingState
                // ends the refresh animation instead of the load-more one when the page is 0.
                ringPage = 0

                tabMode = "ring"

                // The preview is paused before the list reloads, so a row that may be replaced
                // does not keep playing.
                if (isPlaying()) {
                    // 停止播放
                    pausePlaying()
                }
                updateRingState()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requireActivity().onActivityCallback {}
                ringPage++
                tabMode = "ring"
                // Unlike pull-down, load-more leaves any preview playing.
                updateRingState()
            }
        })

        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requireActivity().onActivityCallback {}
                // Pull-down on the results restarts from the first page of the current keyword.
                searchPage = 0

                tabMode = "search"

                if (isPlaying()) {
                    // 停止播放
                    pausePlaying()
                }
                // Called with the default isTip of false, so an offline refresh shows the
                // no-network view without a toast.
                updateSearchView()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requireActivity().onActivityCallback {}
                searchPage++
                tabMode = "search"
                updateSearchView()
            }
        })

        //点击监听事件
        requireView().findViewById<TextView>(R.id.rr_ring).setClickListener {
                requireActivity().onActivityCallback(ShowNativeAdAction(this@RingFragment))
        }

        //点击监听事件
        requireView().findViewById<TextView>(R.id.tv_cancel).setClickListener {
                // Logs the "qx" event to MobclickAgent before leaving search mode.
                MobclickAgent.onEvent(requireActivity(), "qx")
                tabMode = "ring"
                // Returns to the ring views and clears the search box, which also fires the text
                // watcher's empty-text reset.
                resetPlayback()
        }


        searchHistory = SearchHistory()

        historyAdapter = RingHistoryAdapter()
        // A deleted keyword is removed from storage; when the list that comes back is empty, only
        // the ll_no_search_history container is hidden and the adapter keeps the rows it already
        // had.
        historyAdapter?.setOnItemDeleteListener(object : RingHistoryAdapter.OnItemDeleteListener {
            override fun onDelete(name: String) {
                val historyList = searchHistory!!.remove(name)

                if (historyList.size <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                    historyAdapter?.setNewData(historyList)
                    historyAdapter?.notifyDataSetChanged()
                }
            }
        })

        // Any exception thrown while setting up the history list is caught and dropped, so the
        // rest of initView still runs.
        try {
            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

            val keywords = searchHistory!!.list

            if (keywords.size <= 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            }

            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = historyAdapter
            // Here the keywords go in as SearchHistory returns them, while the search paths
            // reverse the list before they show it.
            historyAdapter?.setNewData(keywords)
            // The tapped row's own keyword is searched, whichever order the rows show.
            historyAdapter?.setOnItemClickListener { _, _, i ->
                val historyList = searchHistory!!.list
                Collections.reverse(historyList)

                applySearchKeyword(historyAdapter!!.getItem(i))
            }
        } catch (e: Exception) {
        }


        // 清空搜索记录
        requireView().findViewById<LinearLayout>(R.id.ll_ring_qkls).setClickListener {
            // After clearing, the reloaded list decides visibility: an empty list hides
            // ll_no_search_history and leaves the adapter's rows as they were.
            searchHistory!!.clear()
            val historyList = searchHistory!!.list

            if (historyList.size <= 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                historyAdapter?.setNewData(historyList)
                historyAdapter?.notifyDataSetChanged()
            }
        }

        // The watcher only clears state when the box becomes empty, setting searchPage to 0 and
        // searchKeyword to an empty string; typing never starts a search by itself.
        requireView().findViewById<EditText>(R.id.ring_r).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    val t = requireView().findViewById<EditText>(R.id.ring_r).text
                    if (t.isEmpty()) {
                        searchPage = 0
                        searchKeyword = ""
                    }
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {}
            })


        // Only the keyboard's search action is handled. Returning true consumes it, while false
        // lets the default editor handling go on.
        requireView().findViewById<EditText>(R.id.ring_r).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = requireView().findViewById<EditText>(R.id.ring_r).text

                // The raw text is checked before trimming, so for input of three spaces this test
                // passes, the trimmed keyword is empty, nothing is searched and no toast appears,
                // yet true is still returned.
                if (text.isNotEmpty()) {
                    hideKeyboard()
                    searchKeyword = requireView().findViewById<EditText>(R.id.ring_r).text.toString().trim()
                    // Moves the cursor to the end of the current text.
                    requireView().findViewById<EditText>(R.id.ring_r).setSelection(
                        requireView().findViewById<EditText>(R.id.ring_r).text.length)
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        searchPage = 0
                        // The keyword is saved before the list is read back, so the list shown
                        // includes the new search.
                        searchHistory!!.add(searchKeyword!!)
                        val searchList = searchHistory!!.list

                        if (searchList.size <= 0) {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                            // The list is reversed before display, so rows appear in the opposite
                            // order to the one in which SearchHistory returns them.
                            searchList.reverse()
                            historyAdapter?.setNewData(searchList)
                            historyAdapter?.notifyDataSetChanged()
                            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = historyAdapter
                        }

                        // Marks the search as typed, which tv_try_again treats the same as the
                        // other search modes.
                        tabMode = "editText"
                        if (isPlaying()) {
                            // 停止播放
                            pausePlaying()
                        }

                        updateSearchView()
                    }
                    return@setOnEditorActionListener true
                }
                // Reached only for the search action with an empty box; the method then falls
                // through and returns false.
                Toast.makeText(requireContext(), "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
            }

            false
        }
    }

    /**
     * The first load always goes through updateRingView, which loads the columns before any ring
     * lists.
     */
    override fun initData() {
        updateRingView()
    }

    /**
     * 按照模式更新界面
     */
    private fun updateRingState(isTip: Boolean = false) {
        // Used by pull-down and load-more on yc1; online it shows only yc1, then loads either the
        // columns or the ring lists.
        if (NetworkUtils.isConnected()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE

            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE

            // An empty or null popularColumnId means the columns are not loaded yet, so they are
            // loaded first; once known, their ring lists are reloaded.
            if (popularColumnId.isNullOrEmpty()) {
                updateRingView()
            } else {
                loadRingLists()
            }
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE

            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE

            // Offline, the animation that pull-down or load-more started is ended here, picked by
            // whether the page counter is 0.
            if (ringPage == 0) {
                requireView().findViewById<SmartRefreshLayout?>(R.id.yc1)?.finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout?>(R.id.yc1)?.finishLoadMore()
            }

            // Only callers that pass isTip as true get the toast; both refresh listeners use the
            // default.
            if (isTip) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 隐藏键盘
     */
    internal fun hideKeyboard() {
        // Uses the window token of the activity's decor view, so the keyboard is hidden whichever
        // view holds focus; flag 0 asks for no special hide behaviour.
        val view: View = requireActivity().window.peekDecorView()
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 选中历史搜索关键字并进行搜索
     */
    private fun applySearchKeyword(keyword: String) {
        // Setting the text fires the text watcher, which does nothing because the keyword is not
        // empty.
        requireView().findViewById<EditText>(R.id.ring_r).setText(Editable.Factory.getInstance().newEditable(keyword))
        searchKeyword = keyword
        searchPage = 0
        // The tapped keyword is saved again before the list is reloaded, so the shown history
        // includes it.
        searchHistory!!.add(keyword)

        val searchList = searchHistory!!.list
        // The list is reversed for display in the same way as on the keyboard search path.
        Collections.reverse(searchList)

        historyAdapter?.setNewData(searchList)
        historyAdapter?.notifyDataSetChanged()

        // "history" is among the modes that tv_try_again retries as a search.
        tabMode = "history"

        if (isPlaying()) {
            // 停止播放
            pausePlaying()
        }

        // updateSearchView loads page 0 of the new keyword if the device is online.
        updateSearchView()
    }

    /**
     * 按照模式更新界面
     */
    private fun updateRingView(isTip: Boolean = false) {
        // Full reload of the ring screen: online, it shows yc1 and launches both the column loader
        // and the tag loader.
        if (NetworkUtils.isConnected()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE

            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE

            // Both calls only launch coroutines, so the order of these lines does not fix the
            // order in which their results arrive.
            initRingLists()

            loadHotTags()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE

            // Offline, this path only switches views; unlike updateRingState it does not end any
            // refresh animation.
            if (isTip) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 初始化铃声列表
     */
    private fun loadHotTags() {
        // Each call launches a new job with the observed value and replaces the stored
        // reference to the previous one.
        loadCallShow {
            hotTagsJob = CoroutineScope(Dispatchers.Main).launch { FlowTagsLoader(it, this@RingFragment).load() }
        }
    }

    /**
     * 加载搜索结果
     */
    private fun loadSearchRings() {
        loadCallShow {
            // The new job overwrites the stored reference, and this method does not cancel the
            // earlier search job.
            searchJob = CoroutineScope(Dispatchers.Main).launch { searchLoad(it) }
        }
    }

    /**
     * 初始化铃声列表
     */
    private fun initRingLists() {
        loadCallShow {
            // Once the columns are loaded, popularColumnId decides whether later refreshes in
            // updateRingState reload the columns or only the ring lists.
            columnsJob = CoroutineScope(Dispatchers.Main).launch { ChartDataLoader(it, this@RingFragment).load() }
        }
    }

    /**
     * 加载热门和新增铃声列表
     */
    internal fun loadRingLists() {
        loadCallShow {
            // LoadPlaylistCoroutine fills the hot grid and loadNewRings fills the new list, and
            // both use the value that loadCallShow supplies.
            hotRingsJob = CoroutineScope(Dispatchers.Main).launch { LoadPlaylistCoroutine(it, this@RingFragment).load() }
            // Both jobs start together with the same value and run at the same time on the main
            // dispatcher.
            newRingsJob = CoroutineScope(Dispatchers.Main).launch { loadNewRings(it) }
        }
    }

    /**
     * 下载当前铃声
     */
    private fun downloadRing() {
        // The listener's callbacks can arrive off the main thread, so each view change is posted
        // through ThreadUtils.runOnUiThread; onAlreadyDownload is the one case that calls
        // requestSetRingtone directly without posting.
        RingtoneDownloader.download(currentRing?.audiourl, object : DownloadListener {
            override fun onCancel(task: DownloadTask?) {
                LogUtils.d("download onCancel")
                ThreadUtils.runOnUiThread {
                    // A download that ends after the user left the tab has no view to update.
                    if (view == null) return@runOnUiThread
                    requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.d("download onPause")
                ThreadUtils.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            // The ll_download progress panel is shown on start and hidden on cancel, pause, error
            // and completion.
            override fun onStart(task: DownloadTask?) {
                LogUtils.d("download onStart")
                ThreadUtils.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            // A file that is already present skips the progress panel and goes straight to setting
            // the ringtone.
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                requestSetRingtone()
            }

            // The panel is hidden before the set-ringtone step starts, and both happen only while
            // the view still exists.
            override fun onCompleted(task: DownloadTask?) {
                LogUtils.d("download onCompleted")
                ThreadUtils.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    requestSetRingtone()
                }
            }

            // The toast appears only when the network is down; the panel is hidden for any error
            // code.
            override fun onError(task: DownloadTask?, code: Int) {
                LogUtils.d("download onError")
                ThreadUtils.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    if (!NetworkUtils.isConnected()) {
                        Toast.makeText(requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.d("download onDownloading")
                ThreadUtils.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    // Progress is truncated, so 42.7 shows as "42%", and a null task or progress
                    // shows as "null%".
                    requireView().findViewById<TextView>(R.id.tv_load_percent).text =
                        "${task?.progress?.toInt()}%"
                }
            }

            // The prepare stage is only logged and changes no view.
            override fun onPrepare(task: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }
        })
    }

    /**
     * 申请权限后下载铃声
     */
    @SuppressLint("CheckResult")
    internal fun requestRingPermission() {
        // STORAGE_PERMISSIONS is spread into the vararg and request code 1 is used; the lambda
        // that starts the download is handed to checkPermission.
        requireActivity().checkPermission(*STORAGE_PERMISSIONS, requestCode = 1) {
            downloadRing()
        }
    }

    /**
     * 申请权限后设置铃声
     */
    private fun requestSetRingtone() {
        // The write-settings check runs from inside the block passed to onActivityCallbackAlt.
        requireActivity().onActivityCallbackAlt {
            checkWriteSettings()
        }
    }

    /**
     * 显示下载对话框
     */
    fun showDownloadDialog(r: PlaylistResponse.Data) {
        // The ring is stored before the dialog opens, so every later download and set step works
        // on this ring.
        currentRing = r

        val dialog = DownloadDialog(requireActivity(), r)
        // Confirm and cancel each hand an action object to onActivityCallbackAlt; the dialog
        // itself starts no download.
        dialog.setCallback(object : DownloadDialog.DialogCallback {
            override fun onConfirm() {
                requireActivity().onActivityCallbackAlt(ShareRingAction(this@RingFragment, r))
            }

            override fun onCancel() {
                requireActivity().onActivityCallbackAlt(RefreshAction(this@RingFragment))
            }
        })
        dialog.show()
    }

    /**
     * 设置铃声
     */
    private fun setAsRingtone() {
        // The URL, title and singer are read from currentRing with safe calls; only success is
        // handled here, and it opens the confirm dialog.
        RingtoneUtils.setRingtone(requireActivity(), currentRing?.audiourl, currentRing?.title, currentRing?.singer,
            object : RingtoneUtils.OnSetListener {
                override fun onSuccess() {
                    showSetRingtoneDialog()
                }
            })
    }

    /**
     * 检查修改系统设置权限
     */
    private fun checkWriteSettings() {
        // API levels below 23 grant the right at install, so the ringtone is set at once there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above without the right, the system write-settings screen opens for
            // this package, and the result comes back to onActivityResult under
            // writeSettingsRequest.
            if (!Settings.System.canWrite(requireActivity())) {
                val intent = Intent("android.settings.action.MANAGE_WRITE_SETTINGS")
                intent.data = Uri.parse("package:" + requireActivity().packageName)
                startActivityForResult(intent, writeSettingsRequest)
            } else {
                setAsRingtone()
            }
        } else {
            setAsRingtone()
        }
    }

    /**
     * 显示写设置对话框
     */
    private fun showWriteSettingsDialog() {
        // This dialog gets a second argument of 1, unlike the one-argument form used in
        // showSetRingtoneDialog.
        val dialog = SetRingtoneDialog(requireActivity(), 1)
        dialog.setCallback(NoOpCallback())
        dialog.show()
    }

    /**
     * 显示设置铃声对话框
     */
    private fun showSetRingtoneDialog() {
        val dialog = SetRingtoneDialog(requireActivity())
        dialog.setCallback(object : SetRingtoneDialog.RingtoneCallback {
            override fun onSetRingtone() {
                // Under "CallShowRing" it stores whatever RingtoneDownloader.fromUrl returns for
                // the current ring's URL.
                KeyValueStore.put("CallShowRing", RingtoneDownloader.fromUrl(currentRing?.audiourl))
            }
        })
        dialog.show()
    }

    /**
     * 处理网络错误
     */
    internal fun handleNetworkError(t: Exception) {
        // Only timeouts and I/O failures (no connection, socket timeout, SSL handshake) switch to
        // the no-network view; any other exception leaves the views unchanged. A load that fails
        // after the view is gone has nothing to show.
        if (view == null) return
        if (t is TimeoutException || t is IOException) {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    /**
     * 显示搜索界面
     */
    internal fun updateSearchView(isTip: Boolean = false) {
        // Online, it shows yc2 and the search refresh layout, shows the results list and hides wss
        // before the search loads.
        if (NetworkUtils.isConnected()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE

            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE

            loadSearchRings()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE

            if (isTip) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 恢复初始界面并停止搜索列表的播放
     */
    private fun resetPlayback() {

        // Sets the same containers as updateRingView but starts no load, so the ring lists keep
        // what they already showed.
        if (NetworkUtils.isConnected()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE

            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE

            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
        // Clearing the box fires the text watcher, which resets searchPage to 0 and empties
        // searchKeyword.
        requireView().findViewById<EditText>(R.id.ring_r).setText("")
        hideKeyboard()
        // Only a preview from the search list is stopped here; for example, with playState 1 every
        // search row is marked as not playing and the list is redrawn, while a hot or new preview
        // keeps playing.
        if (playState == 1 && isPlaying()) {
            // 停止播放
            pausePlaying()

            for (hot in searchRings) {
                hot.setPlaying(false)
            }
            searchRingAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 监听页面切换
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // pause() does not fire the completion callback, so onCompletion is called by hand to
        // clear the playing mark on the current row.
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (isPlaying()) {
                pausePlaying()
                onCompletion(mediaPlayer)
            }
            // 恢复初始状态
            resetPlayback()
        }
    }

    /**
     * 暂停播放
     */
    fun pausePlaying() {
        // While isPreparing is true the player is still preparing after prepareAsync, and
        // MediaPlayer does not allow pause() in that state, so nothing is done until the prepared
        // callback clears the flag.
        if (isPlayerPreparing()) {
            return
        }
        if (!isPlaying()) {
            return
        }
        mediaPlayer?.pause()
    }

    /**
     * 销毁页面时停止播放
     */
    override fun onDestroyView() {
        // After release the field is set to null, so isPlaying and the other checks return false
        // until initView makes a new player.
        if (isPlaying()) {
            // 停止播放
            pausePlaying()
        }
        // initView makes a new player when the view is made again.
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored here. The right is checked again because the user may
        // have returned without granting it.
        if (requestCode == writeSettingsRequest) {
            if (Settings.System.canWrite(requireActivity())) {
                setAsRingtone()
            } else {
                showWriteSettingsDialog()
            }
        }
    }

    /**
     * Leaving the screen pauses the preview and clears its row mark, in the same way as
     * onHiddenChanged.
     */
    override fun onPause() {
        //停止播放
        super.onPause()
        if (isPlaying()) {
            pausePlaying()
            onCompletion(mediaPlayer)
        }
    }

    /**
     * Clears the playing mark on the row that playState and its index point to; for example,
     * playState 1 with searchRingIndex 3 sets searchRings[3] to not playing and redraws the search
     * list. Any other playState value changes nothing.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        when (playState) {
            0 -> {
                newRings[newIndex].setPlaying(false)
                newRingAdapter?.notifyDataSetChanged()
            }

            1 -> {
                searchRings[searchRingIndex].setPlaying(false)
                searchRingAdapter?.notifyDataSetChanged()
            }

            2 -> {
                hotGridRings[hotGridIndex].setPlaying(false)
                hotRingAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Clearing isPreparing before start() lets pausePlaying act from this point on; until the
     * callback runs, pause requests are ignored.
     */
    private val preparedListener = MediaPlayer.OnPreparedListener {
        // Called once asynchronous preparation finishes, and the preview then starts with no
        // further user action.
        isPreparing = false
        mediaPlayer?.start()
    }

    override fun onResume() {
        super.onResume()

        // The flag makes this a one-time display after each initView: the first resume shows the
        // fl_n_a group and stores false.
        if (KeyValueStore.getBoolean("isFirst2")) {
            KeyValueStore.put("isFirst2", false)
            requireActivity().showGroup(requireView().findViewById<FrameLayout>(R.id.fl_n_a))
        }
    }

    /**
     * Its count of Int.MAX_VALUE together with the modulo in instantiateItem makes the carousel
     * repeat without end; with 4 columns, position 9 shows column 1.
     */
    inner class Myadapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the ImageView itself as the page key, so a plain equality
            // check is enough.
            return view == `object`
        }

        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): Any {
            val imageView = ImageView(requireActivity())
            // The ImageView is added to the container only when an image URL is present; otherwise
            // it is still returned but not attached.
            if (ringCols != null) {
                val image = ringCols!![position % ringCols!!.size].simg
                if (!TextUtils.isEmpty(image)) {
                    val request = Glide.with(imageView).load(image)
                    // Glide's RoundedCorners takes its radius in pixels, here 12.
                    request.transform(RoundedCorners(12))
                    request.into(imageView)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    container.addView(imageView)
                }
            }
            return imageView
        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            `object`: Any
        ) {
            // The page key is the view, so the same object is removed from the container.
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return Int.MAX_VALUE
        }
    }
    private fun isPlayerPreparing(): Boolean {
        // True only between prepareAsync and the prepared callback, and only while a player
        // exists.
        return mediaPlayer != null && isPreparing
    }

    internal fun isPlaying(): Boolean {
        // A released or missing player counts as not playing.
        return mediaPlayer?.isPlaying ?: false
    }

    internal fun playAudioUrl(url: String) {
        try {
            // reset returns the player to its idle state, which setDataSource needs when the
            // player has already played or prepared another URL.
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            // Set only after prepareAsync returns; if setDataSource throws IOException, the catch
            // skips this line and isPreparing keeps its previous value.
            isPreparing = true
            mediaPlayer?.setOnPreparedListener(preparedListener)
            mediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Each launch method keeps one reference for its own loader kind and overwrites it on every
     * call.
     */
    private var hotTagsJob: Job? = null
    private var searchJob: Job? = null
    private var hotRingsJob: Job? = null
    private var newRingsJob: Job? = null
    private var columnsJob: Job? = null
}
