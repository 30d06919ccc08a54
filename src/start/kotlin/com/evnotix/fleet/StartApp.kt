package com.evnotix.fleet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evnotix.fleet.stubs.HubStandIn
import com.evnotix.fleet.stubs.UpdateStandIn
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, the way Android does it, under Robolectric (the host here): the Application and
 * MainActivity from the manifest, with the DJI, Hub and update stand-ins of stubs/ running and the
 * app pointed at them. Not part of `mvn test`; the README's start command runs it:
 *
 *   mvn -B test -Dtest=StartApp [-Dmunin.aircraft=FILE] [-Dhub.claim=SN=Centro] [-Dupdates.root=DIR]
 *       [-Dpress="Aceptar,Bitácora"]
 *
 * It lets the first read and sync happen, presses the named buttons one after the other, prints the
 * texts on the screen after each step and writes target/munin-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w420dp-h1500dp")
class StartApp {

    @Test
    fun start() {
        val claim = System.getProperty("hub.claim")?.split("=", limit = 2)
        AppRun.startStandIns(
            claims = if (claim?.size == 2) mapOf(claim[0] to claim[1]) else emptyMap(),
            updatesRoot = System.getProperty("updates.root") ?: "stubs/updates",
        )
        if (System.getProperty("munin.aircraft") == null) {
            System.setProperty("munin.aircraft", "stubs/dji/aircraft.properties")
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppRun.pump(8_000)
        println("=== Pantalla\n" + AppRun.texts(activity).joinToString("\n"))
        System.getProperty("press")?.split(",")?.filter { it.isNotBlank() }?.forEach { label ->
            AppRun.click(activity, label.trim())
            AppRun.pump(4_000)
            println("=== Tras «${label.trim()}»\n" + AppRun.texts(activity).joinToString("\n"))
        }
        val png = File("target/munin-screen.png")
        AppRun.screenshot(activity.window.decorView, png)
        println("=== Captura: ${png.absolutePath}")
    }
}

/** Runs the stand-ins and reads and drives the screen; the start and the tests share it. */
object AppRun {
    var hub: HubStandIn? = null
    private var hubPort = 0
    private var updates: UpdateStandIn? = null
    private var updatesPort = 0

    /**
     * Starts the Hub (with the given pending claims) and the update server on this machine and
     * points the app's base URLs at them. Both keep their ports across restarts, since the app
     * reads its base URLs once.
     */
    fun startStandIns(claims: Map<String, String> = emptyMap(), updatesRoot: String = "stubs/updates") {
        startHub(claims)
        updates?.stop()
        updates = UpdateStandIn.start(updatesPort, Paths.get(updatesRoot)).also {
            updatesPort = it.port()
            System.setProperty("munin.update.base", it.baseUrl())
            System.setProperty("munin.catalog.base", it.baseUrl() + "/catalog")
        }
    }

    fun startHub(claims: Map<String, String> = emptyMap()): HubStandIn {
        hub?.stop()
        return HubStandIn.start(hubPort, claims).also {
            hub = it
            hubPort = it.port()
            System.setProperty("munin.hub.base", it.baseUrl())
        }
    }

    fun stopHub() {
        hub?.stop()
        hub = null
    }

    /** Lets the main looper run for [millis] of app time, giving the IO threads real time too. */
    fun pump(millis: Long, until: () -> Boolean = { false }) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        while (left > 0 && !until()) {
            looper.idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            left -= 50
        }
        looper.idle()
    }

    /** Every text on the screen, in layout order. */
    fun texts(activity: android.app.Activity): List<String> =
        nodes(activity).mapNotNull { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        }

    /** Presses the first clickable element that shows [label] (the first one after the text [after], if given). */
    fun click(activity: android.app.Activity, label: String, after: String? = null) {
        fun clickable(n: SemanticsNode?): SemanticsNode? =
            if (n == null || n.config.getOrNull(SemanticsActions.OnClick) != null) n else clickable(n.parent)
        fun SemanticsNode.shows(t: String) = config.getOrNull(SemanticsProperties.Text)?.any { it.text == t } == true
        val all = nodes(activity)
        val from = if (after == null) 0 else all.indexOfFirst { it.shows(after) }
        val node = all.drop(from.coerceAtLeast(0)).firstOrNull { from >= 0 && it.shows(label) }
            ?: error("No hay «$label» en la pantalla")
        val target = clickable(node) ?: error("«$label» no se puede pulsar")
        target.config[SemanticsActions.OnClick].action?.invoke()
    }

    fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun nodes(activity: android.app.Activity): List<SemanticsNode> {
        val root = findRoot(activity.window.decorView) ?: return emptyList()
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun findRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }
}
