package com.obtedor.datalist

import android.view.LayoutInflater
import android.widget.TextView
import app.network.api.ApiClient
import com.solvora.singing.yindong.R
import com.data.model.SearchHistoryBean
import java.util.UUID
import kotlin.jvm.internal.Ref
import app.permission.ui.setClickListener

class FlowTagsLoader(
    private val keyword: String,
    private val ringFragment: RingFragment
) {

    suspend fun load() {
        try {
            val requestBody: MutableMap<String, Any> = HashMap()
            requestBody["a"] = keyword
            // A random UUID without dashes gives 32 hex characters, so each request carries a new
            // "tc" value.
            requestBody["tc"] = UUID.randomUUID().toString().replace("-", "")
            // The result is wrapped in an ObjectRef so every tag listener reads the same result
            // object.
            val rmSearchBean: Ref.ObjectRef<SearchHistoryBean> = Ref.ObjectRef()
            rmSearchBean.element =
                ApiClient(2).service.post(requestBody as Map<String, Any>)
            // Old tags are cleared first so repeated loads don't stack views.
            ringFragment.requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
            (0 until rmSearchBean.element.data!!.size).forEach { i: Int ->
                val rmRc = LayoutInflater.from(ringFragment.requireActivity())
                    .inflate(2131427519, null, false)
                rmRc.findViewById<TextView>(R.id.bt_item_search).text =
                    rmSearchBean.element!!.data!![i]
                ringFragment.requireView()
                    .findViewById<FlowLayout>(R.id.fl_jishenyiqu)
                    .addView(rmRc)
                rmRc.findViewById<TextView>(R.id.bt_item_search).setClickListener(
                    SearchHistoryClickListener(ringFragment, rmSearchBean, i)
                )
            }
        } catch (e: Exception) {
            // Any exception, including a null data list, ends here. Tags added before the failure
            // stay visible.
            ringFragment.handleNetworkError(e)
        }
    }
}
