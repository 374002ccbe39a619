/*
 * Shows a consent dialog whose agreement text contains two tappable links, and whose buttons
 * report the user's choice to an AgreeListener. Each link logs an analytics event and opens a web
 * page through AgreementLinks. The companion show() builds the dialog, sets the listener and owner
 * activity, then shows it. onCreate then sets up the window and calls initViews, so the listener
 * must be set before either button is tapped.
 */
package app.ui.common.common.common.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.solvora.singing.yindong.R
import com.blankj.utilcode.util.SpanUtils
import com.umeng.analytics.MobclickAgent

import app.util.common.ChannelUtil
import app.util.common.KeyValueStore
import app.web.common.page.WebPageOpener

class PrivacyDialog(context: Context) : Dialog(context) {
    companion object {
        /**
         * Does nothing when activity is null. The owner activity is set so the back key has an
         * activity to finish.
         */
        fun show(activity: Activity?, listener: AgreeListener?) {
            val dialog = if (activity == null) null else PrivacyDialog(activity)
            dialog?.apply {
                this.listener = listener
                ownerActivity = activity!!
                show()
            }
        }
    }

    interface AgreeListener {
        fun onAgree()
        fun onCancel()
    }

    /**
     * Both helpers may set the same store flag, then open a web page by key and title, passing 1
     * as the last argument.
     */
    object AgreementLinks {
        fun openUserAgreement(context: Context) {
            val channel = ChannelUtil.getChannel(context)
            // Only channels without "lm" remember that the agreement was opened
            if (!channel.contains("lm")) {
                KeyValueStore.put("agreementDialogIsClick", true)
            }
            WebPageOpener.openWeb(context,
                "user_agreement",
                "用户协议",
                1)
        }
        fun openPrivacy(context: Context) {
            val channel = ChannelUtil.getChannel(context)
            if (!channel.contains("lm")) {
                KeyValueStore.put("agreementDialogIsClick", true)
            }
            WebPageOpener.openWeb(context,
                "privacy_agreement",
                "隐私协议",
                1)
        }
    }

    /**
     * Must be non-null before cancel or agree is tapped, because both click handlers dereference
     * it with !!.
     */
    var listener: AgreeListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_privacy)
        setCanceledOnTouchOutside(false)
        // A transparent background lets the layout's own shape show, and the next line stretches
        // the dialog to full width with height fitted to its content.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initViews()
    }

    /**
     * Returns true for every key code, so no key reaches default dialog handling. Back only
     * finishes the owner activity, if one is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    fun initViews() {

        findViewById<TextView>(R.id.tv_title).text =
            "欢迎使用" + context.getString(R.string.app_name)

        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // Hides the highlight a TextView draws behind a tapped span.
        tvAgreement.highlightColor = Color.TRANSPARENT
        val builder = SpanUtils.with(tvAgreement)
        builder.append("根据《常见类型移动互联网应用程序必要个人信息范围规定》，"
            + context.getString(R.string.app_name) + "为在线影音类APP，基本功能服务为“在线音乐播放和下载”。")
        builder.append("\n\n在您使用我们产品前，请仔细阅读")
        builder.append("《隐私政策》")
        // SpanUtils applies these setters to the most recently appended segment, so the color and
        // click span cover only the privacy title.
        builder.setForegroundColor(Color.parseColor("#3257FF"))
        builder.setClickSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                MobclickAgent.onEvent(context, "privacy");
                AgreementLinks.openPrivacy(context)
            } override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#298EE7"))
                ds.setUnderlineText(true)
            }
        })

        builder.append("和")
        builder.append("《用户服务协议》")
        builder.setForegroundColor(Color.parseColor("#3257FF"))
        builder.setClickSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                MobclickAgent.onEvent(context, "user_agreement");
                AgreementLinks.openUserAgreement(context)
            } override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#298EE7"))
                ds.setUnderlineText(true)
            }
        })

        builder.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
        // Builds the spannable and applies it to tvAgreement; before this call the builder's text
        // is not shown.
        builder.create()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Cancel only notifies the listener and leaves the dialog open.
            listener!!.onCancel()
        }
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener {
            listener!!.onAgree()
            // Dismissal happens after onAgree returns.
            dismiss()
        }
    }
}
