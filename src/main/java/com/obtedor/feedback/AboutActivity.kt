/*
 * Fills the about screen with a fixed title, a back button that finishes it, and the app name and
 * version name read through AppUtils from the installed package.
 */
package com.obtedor.feedback

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.music.ui.base.BaseActivity
import com.solvora.singing.yindong.R

/** Shows the app's name and version. */
class AboutActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_about

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_app_name).text = AppUtils.getAppName()
        findViewById<TextView>(R.id.tv_version).text = "版本号：V" + AppUtils.getAppVersionName()
    }
}
