/*
 * Runs the app once, end to end, against local stub servers and saves what its first screen looks
 * like. Order matters in start. The URLs are set before the activity is built. The Firebase
 * provider is set up before launch. The main looper is idled before drawing, so queued work and
 * posted results reach the screen.
 */
package com.dallario.ifeeltherapist

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import app.util.ServerConfig
import backend.BackendStub
import installations.InstallationsServer
import installations.InstallationsStub
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): starts the backend and Firebase Installations stand-ins, points the app and the SDK at
 * them, launches the manifest's launcher activity under Robolectric and writes a PNG of the screen it reaches (dialogs included) to target/start.png.
 * Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val stub = BackendStub()
        // Both URLs are replaced before any activity exists, so the app's clients and the Firebase
        // SDK are built against the stubs.
        ServerConfig.SERVICES_URL = stub.start()
        InstallationsServer.INSTALLATIONS_URL = InstallationsStub.start()
        val context = RuntimeEnvironment.getApplication()
        // A device starts the manifest's content providers with the process; Robolectric leaves that to the caller.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, context.packageName + ".firebaseinitprovider")
        // The activity comes from the manifest's launcher entry, so the test follows whatever is
        // declared there. The !! fails the test when no launcher exists.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup drives the activity through create, start, post-create, resume and making it
        // visible.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        settle()
        val file = File("target/start.png")
        file.parentFile.mkdirs()
        // use closes the stream after writing. The quality value is ignored for PNG.
        file.outputStream().use { screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${activity.javaClass.simpleName} written to ${file.absolutePath}")
        stub.shutdown()
    }

    private fun settle() {
        // About two seconds in all: 40 rounds that each run every queued main-thread task and then
        // pause 50 ms, so background threads can post their results.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun screenshot(activity: Activity): Bitmap {
        // A fixed 1080 by 1920 canvas, independent of the emulated display size.
        val width = 1080
        val height = 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val views = mutableListOf(activity.window.decorView)
        // Only the most recent dialog is added, and only while it is showing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { views.add(it) }
        for (view in views) {
            // The window is measured to the full size. A dialog gets 90% of the width (972 px) and
            // up to the full height, wrapping its content.
            val w = if (view === views[0]) width else (width * 0.9).toInt()
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                if (view === views[0]) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                else View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            // Before a dialog is drawn, everything drawn so far is covered with a translucent
            // black.
            if (view !== views[0]) canvas.drawColor(0x66000000)
            canvas.save()
            // Centres the view. The full-size window gets a zero offset, while a 972 px wide, 600
            // px tall dialog lands at 54, 660.
            canvas.translate(((width - view.measuredWidth) / 2).toFloat(), ((height - view.measuredHeight) / 2).toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }
}
