/*
 * Walks the app from launch to the main screen's tabs while ApiServer answers its requests. The
 * player service is created and its binder registered for bindService first, so every screen that
 * binds it gets a live service. Each dialog is taken as the latest one shown right after the step
 * that opens it, then dismissed with its own button before the next step. Timed steps advance with
 * idle. Steps that wait on server replies use waitUntil or settle, because those replies arrive on
 * other threads.
 */
package com.solvora.singing.yindong

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.obtedor.music.ui.MainActivity
import com.obtedor.smfndmtgg.mudajsnkdg.player.MusicPlayerService
import com.solvora.singing.yindong.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command, outside the normal suite: `mvn -q test -Dtest=LaunchApp`. Starts the api-server, launches the
 * app as a user does (splash, consent, main screen and its tabs), prints the main screen's view tree and writes a
 * PNG of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        ApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MusicPlayerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicPlayerService::class.java), service.onBind(Intent())
        )
        // This is the intent the launcher would send. It fails at once if the app declares no
        // launch activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        idle()
        capture(splash.window.decorView, "splash")
        val consent = ShadowDialog.getLatestDialog()
        capture(consent.window!!.decorView, "consent")
        consent.findViewById<View>(R.id.tv_agree).performClick()
        // Four seconds of looper time after agreeing is when the splash starts the main screen.
        idle(4000)
        // The main screen is built from the intent that the splash started, not from a fresh one.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val hint = ShadowDialog.getLatestDialog()
        capture(hint.window!!.decorView, "youth_hint")
        hint.findViewById<View>(R.id.tv_know).performClick()
        // Blocks until the hot list holds rows from the server, or fails after 20 s.
        waitUntil(20000) { main.findViewById<RecyclerView>(R.id.rv_hot).adapter!!.itemCount > 0 }
        println("== main screen ==")
        dump(main.window.decorView, "")
        capture(main.window.decorView, "home")
        for ((tab, name) in listOf(R.id.ll_two to "ringtones", R.id.ll_four to "playlists", R.id.ll_five to "mine")) {
            main.findViewById<View>(tab).performClick()
            settle()
            capture(main.window.decorView, name)
        }
    }

    /** Lets the tab's requests come back. */
    private fun settle() = repeat(20) {
        // Each round advances 100 ms of looper time and sleeps 50 ms of real time so server
        // threads can answer. Twenty rounds give 2 s of looper time.
        idle(100)
        Thread.sleep(50)
    }

    private fun dump(v: View, indent: String) {
        // getResourceEntryName throws for an id with no resource entry, and such a view prints
        // without a name.
        val id = if (v.id == View.NO_ID) "" else " #" + runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("")
        val gone = if (v.visibility == View.VISIBLE) "" else " (hidden)"
        println(indent + v.javaClass.simpleName + id + gone)
        // a list's rows all look alike: the first one stands for them
        val children = if (v is RecyclerView) minOf(v.childCount, 1) else (v as? ViewGroup)?.childCount ?: 0
        // A hidden view is printed, but its children are not.
        if (v.visibility == View.VISIBLE) for (i in 0 until children) dump((v as ViewGroup).getChildAt(i), "$indent  ")
    }

    private fun capture(root: View, name: String) {
        // createBitmap throws for a width or height of 0, so the view must already be laid out.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screens/$name.png")
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${out.path} ${bmp.width}x${bmp.height}")
    }
}
