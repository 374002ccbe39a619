/*
 * Collects a feedback text, an 11-character contact number and a feedback type, then hands a
 * FeedbackRequest to FeedbackViewModel.submit. initView wires the views to private handlers.
 * onFeedbackTypeChanged keeps feedbackType in step with the radio group, and submitFeedback reads
 * it together with the two fields when it builds the request. When feedbackResult emits a message,
 * observeViewModel shows it and closes the screen. A separate, reusable dialog offers a fixed
 * number that can be copied to the clipboard.
 */
package com.obtedor.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.app.ui.base.BaseViewModelActivity
import com.solvora.singing.yindong.R
import com.data.model.FeedbackRequest
import com.app.viewmodel.FeedbackViewModel

import core.common.util.DeviceInfo
import app.util.common.KeyValueStore
import core.common.util.StatusBarHelper
import core.common.util.getAppVersionName
import core.common.util.isEmptyString
import core.common.util.showToast
import org.koin.androidx.viewmodel.ext.android.getViewModel
import lib.widget.tint.setButtonTintColor

class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {
    /**
     * Created on the first showContactDialog call and reused after that. onDismissClick relies on
     * it being non-null, which holds because its button exists only inside this dialog.
     */
    private var dialog: Dialog? = null
    override fun onSetupData() {}
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel()
    }

    override fun observeViewModel() {
        // Every message posted by the view model ends the screen, whatever its text, so a result
        // is the last thing this activity shows.
        viewModel.feedbackResult.observe(this) { msg: String -> showToastAndFinish(msg) }
    }

    private fun showToastAndFinish(msg: String) {
        showToast(msg)
        finish()
    }

    /**
     * Sent as-is in the request. It is 1, 2, 3 or 99 depending on the checked radio button, and
     * stays at 1 until the group reports a change.
     */
    private var feedbackType = 1
    override fun initView(bundle: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setStatusBar(this, rlTop)
        StatusBarHelper.applyStatusBarStyle(this)
        // Both flags are written as true every time the view is built, before any user input.
        KeyValueStore.put("isFirst", true)
        KeyValueStore.put("isFirst4", true)
        var tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "意见反馈"
        var ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { onBackClick(it) }
        // 反馈内容
        var etIdea = findViewById<EditText>(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 输入内容监听
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    showToast("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        //联系方式
        val etPhone = findViewById<EditText>(R.id.et_phone)
        // PhoneTextWatcher has empty callbacks, so the number is not filtered or formatted while
        // typing.
        etPhone.addTextChangedListener(PhoneTextWatcher())
        val rgFeedback = findViewById<RadioGroup>(R.id.rg_feedback)
        rgFeedback.setOnCheckedChangeListener { group, checkedId ->  onFeedbackTypeChanged(group, checkedId) }
        //取消
        val ivCancel = findViewById<ImageView>(R.id.iv_back)
        // This looks up the same iv_back view as above, so this listener replaces the onBackClick
        // one. Both end in finish, so the back icon still closes the screen.
        ivCancel.setOnClickListener { onCancelClick(it) }
        //提交
        val tvCommit = findViewById<TextView>(R.id.tv_commit)
        tvCommit.setOnClickListener { submitFeedback(it) }
        // 联系客服
        val tvLxkf = findViewById<TextView>(R.id.tv_lxkf)
        tvLxkf.setOnClickListener { onContactServiceClick(it) }
    }

    private fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        // Each branch sets feedbackType, tints the chosen button c_FF264D and tints the other
        // three c_9CA0B2, so only one button shows the highlight colour. An id outside the four
        // leaves both the type and the tints unchanged.
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                var radioButton = findViewById<RadioButton>(R.id.rb_jy)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_FF264D))
                radioButton = findViewById<RadioButton>(R.id.rb_ts)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_gz)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_qt)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
            }

            R.id.rb_ts -> {
                feedbackType = 2
                var radioButton = findViewById<RadioButton>(R.id.rb_jy)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_ts)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_FF264D))
                radioButton = findViewById<RadioButton>(R.id.rb_gz)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_qt)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
            }

            R.id.rb_gz -> {
                feedbackType = 3
                var radioButton = findViewById<RadioButton>(R.id.rb_jy)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_ts)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_gz)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_FF264D))
                radioButton = findViewById<RadioButton>(R.id.rb_qt)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
            }

            R.id.rb_qt -> {
                feedbackType = 99
                var radioButton = findViewById<RadioButton>(R.id.rb_jy)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_ts)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_gz)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_9CA0B2))
                radioButton = findViewById<RadioButton>(R.id.rb_qt)
                radioButton.setButtonTintColor(resources.getColor(R.color.c_FF264D))
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onContactServiceClick(view: View) {
        showContactDialog()
    }

    private fun showContactDialog() {
        // The Dialog object is kept, but setContentView runs on every call. The layout is inflated
        // again each time, and the listeners below attach to the fresh views.
        if (dialog == null) {
            dialog = Dialog(this, R.style.ShareDialog)
        }
        dialog!!.apply {
            setContentView(R.layout.dialog_lxkf)
            val ivDismiss: View = findViewById(R.id.iv_dismiss)
            ivDismiss.setOnClickListener{ view -> onDismissClick(view) }
            val flCopy: View = findViewById(R.id.fl_copy)
            flCopy.setOnClickListener{ view -> onCopyQqClick(view) }
            // Touching outside dismisses the dialog without going through onDismissClick.
            setCanceledOnTouchOutside(true)
        }
        dialog!!.show()
    }

    private fun onDismissClick(view: View) {
        dialog!!.dismiss()
    }

    private fun onCopyQqClick(view: View) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The fixed text is copied as plain text. The toast uses the application context rather
        // than this activity.
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun submitFeedback(view: View) {
        // The raw, untrimmed length must be exactly 11. For example, a 10-digit entry stops here
        // with a toast and no request is sent.
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            showToast("请输入正确的手机号码")
            return
        }
        // Second gate: the trimmed content and the trimmed number must both pass the isEmptyString
        // check, and the length test is repeated. The request is built only when all three hold;
        // otherwise one toast reports that the content or the contact is empty.
        if (!isEmptyString(findViewById<EditText>(R.id.et_idea).text.toString().trim()) && !isEmptyString(findViewById<EditText>(R.id.et_phone).text.toString().trim()) && findViewById<EditText>(R.id.et_phone).text.toString().length == 11) {
            val request = FeedbackRequest()
            request.setAppSource("ydxq")
            request.setAppVersion(getAppVersionName())
            request.setDeviceId(DeviceInfo.deviceId())
            request.setContent(findViewById<EditText>(R.id.et_idea).text.toString().trim())
            request.setContactInformation(findViewById<EditText>(R.id.et_phone).text.toString().trim())
            request.setFeedbackType(feedbackType)
            // The result comes back through feedbackResult, which observeViewModel turns into a
            // toast followed by finish.
            viewModel.submit(request)
        } else {
            showToast("反馈内容或者联系人不能为空")
        }
    }
}
