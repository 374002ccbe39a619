/*
 * Base for the app's dialogs. onCreate sets the layout, the window width and the dim from
 * overridable hooks, then runs the subclass setup; show and dismiss start optional animators.
 */
package app.playlist.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog of getLayoutId, getWidthRatio of the screen wide, dimmed by getDimAmount; onCreate() and
 * initViews() set it up; the animators play on show and dismiss.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun getLayoutId(): Int

    open fun onCreate() {}

    open fun initViews() {}

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    open fun getWidthRatio(): Float = 0.8f

    open fun getDimAmount(): Float = 0.5f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.apply {
            // A transparent window background lets the layout draw its own shape.
            setBackgroundDrawable(ColorDrawable(0))
            // On a 1080 px wide screen a ratio of 0.8 gives 864 px.
            setLayout((context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(getDimAmount())
        }
        // Runs after setContentView, so findViewById in subclasses finds the layout's views.
        onCreate()
        initViews()
    }

    override fun show() {
        super.show()
        getEnterAnimator()?.start()
    }

    override fun dismiss() {
        // The exit animator starts, but the dialog is dismissed at once without waiting for it.
        getExitAnimator()?.start()
        super.dismiss()
    }
}
