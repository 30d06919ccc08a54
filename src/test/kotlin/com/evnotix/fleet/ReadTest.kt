/*
 * Drives the aircraft read through the real screen under Robolectric, then checks what the screen
 * shows and which read events the database holds. The top-level helpers are shared with the other
 * screen tests. startApp brings MainActivity to resumed, dao opens the current test's database,
 * and texts, shows and await read and wait on the visible texts. read waits for any running read
 * to end, rewrites the aircraft file, clicks "Leer aeronave" and waits for that read to finish.
 * setUp stops the Hub, so every read event the tests count is still pending when events() lists
 * it.
 */
package com.evnotix.fleet

import androidx.lifecycle.ViewModelProvider
import com.evnotix.fleet.data.MuninDatabase
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Serial the default aircraft file reports; tests wait for it on screen and use it as the key for
 * DAO lookups.
 */
internal const val SN = "1581F8HGX24B500Q"

/**
 * setup() runs the activity through create, start and resume, so the start's read begins inside
 * this call.
 */
internal fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Resolves the database through the current test's Application; TestApp.reset cleared the
 * singleton, so this opens a fresh database for each test.
 */
internal fun dao() = MuninDatabase.get(RuntimeEnvironment.getApplication()).dao()

internal fun MainActivity.texts() = AppRun.texts(this)

/**
 * The match is on substrings, so part of a longer notice is enough for it to count as shown.
 */
internal fun MainActivity.shows(text: String) = texts().any { text in it }

/**
 * Pumps until the text appears or the 60_000 budget runs out. The assertion that follows makes a
 * timeout fail with the full list of texts in its message.
 */
internal fun MainActivity.await(text: String) {
    AppRun.pump(60_000) { shows(text) }
    assertTrue("«$text» no está en ${texts()}", shows(text))
}

/** Rewrites the aircraft with [changes], presses "Leer aeronave" once no read is in flight, waits for it to end. */
internal fun MainActivity.read(file: File, vararg changes: Pair<String, Any?>) {
    val vm = ViewModelProvider(this)[MuninViewModel::class.java]
    // readInFlight is private and is reached by reflection. Polling the AtomicBoolean the view
    // model holds sees its live value.
    val inFlight = MuninViewModel::class.java.getDeclaredField("readInFlight").apply { isAccessible = true }.get(vm) as AtomicBoolean
    // Waiting first keeps the rewrite and the click from overlapping a read already running, such
    // as the one the start triggers.
    AppRun.pump(60_000) { !inFlight.get() }
    TestApp.writeAircraft(file, *changes)
    AppRun.click(this, "Leer aeronave")
    AppRun.pump(60_000) { !inFlight.get() }
    // One more short pump lets the screen catch up with the finished read before the caller
    // inspects its texts.
    AppRun.pump(300)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class ReadTest {
    private lateinit var file: File

    @Before
    fun setUp() {
        TestApp.reset()
        AppRun.startStandIns()
        // With the Hub stopped, read events are not uploaded, so events() sees all of them.
        AppRun.stopHub()
        file = TestApp.aircraft()
    }

    /**
     * Lists the outcome and attempt count of up to 100 pending read events, in the order the DAO
     * returns them.
     */
    private fun events() = runBlocking { dao().pendingReadEvents(100) }.map { it.outcome to it.attempts }

    /** Aircraft and batteries on screen, a second read's delta and count, OK read events. */
    @Test
    fun readShowsAircraftBatteriesAndDelta() {
        val a = startApp()
        a.await(SN)
        val t = a.texts()
        listOf("DJI_MATRICE_4D_SERIES", "123.4 h", "1,873.5 km", "612", "4ERPM5KDA1005T", "4ERPM5KDA1011C")
            .forEach { assertTrue("$it en $t", it in t) }
        // 480240 s is 133.4 h, which is 10.0 h above the 123.4 h of the first read. That gives the
        // "+10.0 h" delta and the new counter.
        a.read(file, "totalFlightDurationSec" to 480240.0)
        assertTrue(a.texts().any { it.startsWith("+10.0 h") })
        assertTrue("133.4 h" in a.texts() && "2 lecturas guardadas" in a.texts())
        // One OK event for the start's read and one for this read, each succeeding on its first
        // attempt.
        assertEquals(listOf("OK" to 1, "OK" to 1), events())
    }

    /** The notices of each read outcome, "Cerrar", and their read events. */
    @Test
    fun readOutcomesShowTheirNotices() {
        // The file says disconnected before the app starts, so the first read is DISCONNECTED with
        // no stored reading to fall back on.
        TestApp.writeAircraft(file, "connected" to false)
        val a = startApp()
        a.await("Aeronave desconectada. Enciéndela y vuelve a leer.")
        a.read(file)
        // This disconnection comes after a stored reading, so the notice names the last known
        // reading and the serial stays on screen.
        a.read(file, "connected" to false)
        assertTrue(a.shows("Aeronave desconectada. Se muestra la última lectura conocida.") && SN in a.texts())
        AppRun.click(a, "Cerrar")
        AppRun.pump(5_000) { !a.shows("Aeronave desconectada") }
        assertFalse(a.shows("Aeronave desconectada"))
        // A null value removes the serial property, which gives the NO_SERIAL outcome.
        a.read(file, "serial" to null)
        assertTrue(a.shows("La aeronave no reportó número de serie."))
        a.read(file, "totalFlightDurationSec" to null, "totalFlightDistanceM" to null, "totalFlightCount" to null)
        assertTrue(a.shows("no lleva horómetro interno"))
        // A product type other than the Matrice 4D has no catalog, which gives NO_CATALOG.
        a.read(file, "productType" to "DJI_MATRICE_4_SERIES")
        assertTrue(a.shows("sin plan de mantenimiento no hay alertas"))
        // Outcomes appear in read order: the start's read first, then each read() call.
        val outcomes = listOf("DISCONNECTED", "OK", "DISCONNECTED", "NO_SERIAL", "NO_COUNTERS", "NO_CATALOG")
        assertEquals(outcomes, events().map { it.first })
        // The start's read may begin before the SDK reports the product connected, so its attempts vary.
        assertEquals(listOf(1, 4, 4, 1, 1), events().drop(1).map { it.second })
    }
}
