/*
 * Runs the app start as a single Robolectric test that steps through screens instead of asserting.
 * start builds the splash, then loops: run advances the main looper and starts any requested
 * services. Each round then builds the next started activity, records a newly shown dialog,
 * performs the next requested tap, or counts a quiet round. show prints a screen's visible texts
 * and writes its PNG, while texts and find walk the visible view tree. The loop ends after 20
 * quiet rounds in a row, about ten seconds of looper time with nothing new.
 */
package com.zaltevex.app

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/** Reports a validated Wi-Fi network, as a device on Wi-Fi does; Robolectric's network reports neither. */
internal fun reportValidatedWifi() {
    // Sets capabilities for the current active network on the shadow connectivity manager, so code
    // that asks for them sees Wi-Fi, validated.
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/**
 * The start command: launches SplashScreenActivity with Robolectric as the Android host, on a
 * validated Wi-Fi network. It only builds each activity, runs the main looper, follows each started
 * activity, service and shown dialog, prints the visible text of each screen and writes its PNG to target/screens/. Optional
 * -Dstart.taps=Text1,Text2 clicks the views showing those texts on the last screen or dialog, in order.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    /**
     * Created when the runner is built, with the path relative to the directory the test runs in.
     */
    private val screens = File("target/screens").apply { mkdirs() }
    /**
     * Numbers the PNG files in the order the screens are shown.
     */
    private var count = 0
    // A started service's later starts reach the running instance, as on Android.
    private val services = HashMap<String, ServiceController<out Service>>()

    @Test
    fun start() {
        reportValidatedWifi()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zaltevex.app.androidx-startup")
        var activity: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        show(activity.window.decorView, activity.javaClass.simpleName)
        var shownDialog: Dialog? = null
        // Blank entries are dropped, and the texts are used from front to back.
        val taps = System.getProperty("start.taps", "").split(',').filter { it.isNotBlank() }.toMutableList()
        var quiet = 0
        // quiet resets to 0 whenever something happens, so only 20 consecutive uneventful rounds
        // end the run.
        while (quiet < 20) {
            run(500)
            val next = shadowOf(activity).nextStartedActivity
            val dialog = ShadowDialog.getLatestDialog()
            when {
                next != null -> {
                    // The started intent is handed to the new activity, so it sees the same
                    // action, data and extras.
                    activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                    run(1500)
                    show(activity.window.decorView, activity.javaClass.simpleName)
                    quiet = 0
                }
                // Only a dialog not yet recorded counts, so each dialog is shown once.
                dialog != null && dialog !== shownDialog && dialog.isShowing -> {
                    shownDialog = dialog
                    show(dialog.window!!.decorView, "dialog")
                    quiet = 0
                }
                // Taps wait for at least five quiet rounds, about two and a half seconds of looper
                // time, so the screen has settled first.
                taps.isNotEmpty() && quiet > 4 -> {
                    val text = taps.removeAt(0)
                    // The text is looked up in the open dialog if one is showing, otherwise in the
                    // activity.
                    val root = shownDialog?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
                    val view = find(root, text) ?: error("No view shows \"$text\"")
                    println("== tap \"$text\"")
                    ((view.parent as? View)?.takeIf { it.hasOnClickListeners() } ?: view).performClick()
                    run(1500)
                    show(activity.window.decorView, "${activity.javaClass.simpleName}-$text")
                    quiet = 0
                }
                else -> quiet++
            }
        }
    }

    private fun run(ms: Long) {
        // Steps of 100 ms looper time with 50 ms of real sleep for background threads, so 500 ms
        // means five steps.
        repeat((ms / 100).toInt()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.let {
                println("== service ${it.component!!.shortClassName}")
                // startCommand with flags 0 and start id 1 runs onStartCommand on the instance
                // kept for that class.
                services.getOrPut(it.component!!.className) {
                    Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create()
                }.startCommand(0, 1)
            }
        }
    }

    private fun show(root: View, name: String) {
        val file = File(screens, "%02d-%s.png".format(++count, name))
        println("== screen $count: $name -> $file")
        texts(root).forEach { println("   $it") }
        // A view not yet laid out has zero size, so 480 by 800 is used to still get a bitmap.
        val width = if (root.width > 0) root.width else 480
        val height = if (root.height > 0) root.height else 800
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and their children are skipped, so only text a user could see is printed.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text?.toString() == text -> view
        // Searches depth-first in child order, and the first visible exact match wins.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
