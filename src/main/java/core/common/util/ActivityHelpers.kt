package core.common.util

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils

fun Activity.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun Activity.getAppVersionName(): String = AppUtils.getAppVersionName()

fun isEmptyString(text: String) = text.isEmpty()

object DeviceInfo {
    fun deviceId(): String = DeviceUtils.getAndroidID()
}

object StatusBarHelper {
    /** Keeps the title bar below the status bar. */
    fun setStatusBar(activity: Activity, titleBar: View) = BarUtils.addMarginTopEqualStatusBarHeight(titleBar)

    /** Dark status-bar text over the light title bar. */
    fun applyStatusBarStyle(activity: Activity) = BarUtils.setStatusBarLightMode(activity, true)
}
