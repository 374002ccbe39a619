package app.common.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.playlist.dialog.BaseDialog
import com.solvora.singing.yindong.R

/** The look the storage-permission dialogs share: a title, a text, cancel and confirm. */
abstract class StoragePermissionDialog(activity: Activity, private val title: String, private val content: String) :
    BaseDialog(activity) {
    override fun getLayoutId() = R.layout.dialog_permission

    open fun onConfirm() {}

    open fun onCancel() {}

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<View>(R.id.tv_cancel).setOnClickListener { onCancel(); dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener { onConfirm(); dismiss() }
    }
}

/** Android 11+: asks for all-files access; confirm leads to the system page. */
class ManageFilesDialog(activity: FragmentActivity, requestType: Int) :
    StoragePermissionDialog(activity, "需要文件访问权限", "下载铃声需要访问手机存储，请在接下来的页面中允许访问所有文件。") {
    interface Listener {
        fun onConfirm()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onConfirm() {
        listener?.onConfirm()
    }
}

/** A banner at the top that tells why storage is asked while the system prompt is up. */
class TopPermissionDialog(activity: FragmentActivity, requestType: Int) :
    StoragePermissionDialog(activity, "存储权限使用说明", "用于下载铃声和设置来电铃声。") {
    override fun getWidthRatio() = 1f

    override fun getDimAmount() = 0f

    override fun initViews() {
        super.initViews()
        window?.setGravity(Gravity.TOP)
        findViewById<View>(R.id.ll_buttons).visibility = View.GONE
    }
}

/** Shown after a refusal; confirm leads to the app's settings page. */
class PermissionDetailDialog(activity: FragmentActivity, requestType: Int) :
    StoragePermissionDialog(activity, "存储权限未开启", "下载铃声需要存储权限，请到设置中开启。") {
    interface Listener {
        fun onConfirm()
        fun cancel()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onConfirm() {
        listener?.onConfirm()
    }

    override fun onCancel() {
        listener?.cancel()
    }
}
