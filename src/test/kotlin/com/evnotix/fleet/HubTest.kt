package com.evnotix.fleet

import android.app.Activity
import com.evnotix.fleet.data.MuninDatabase
import com.evnotix.fleet.data.ReadEventEntity
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class HubTest {
    private lateinit var aircraft: File
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = MuninDatabase.get(app).dao()
    private val hub get() = AppRun.hub!!

    @Before
    fun setUp() {
        TestApp.reset()
        AppRun.startStandIns()
        aircraft = TestApp.aircraft()
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun shows(a: Activity, text: String) = AppRun.texts(a).any { text in it }
    private fun syncLine(a: Activity) = AppRun.texts(a).first { it.startsWith("Sincronización") }
    private fun pending() = runBlocking { dao.pendingCount() }

    private fun read(a: Activity, vararg changes: Pair<String, Any?>, until: () -> Boolean) {
        Thread.sleep(1_100) // the Hub tells snapshots apart by the second of their read time
        (a as MainActivity).read(aircraft, *changes)
        AppRun.pump(60_000, until)
    }

    /** One registration, upload marked synced, 401 forgets the token, a Hub down leaves it pending. */
    @Test
    fun syncRegistersUploadsReRegistersAndKeepsPending() {
        val a = launch().get()
        AppRun.pump(60_000) { "OK" in hub.readEventOutcomes() && "nunca" !in syncLine(a) }
        val line = syncLine(a)
        assertTrue(line, line.startsWith("Sincronización: 0 pendientes · última: ") && "nunca" !in line)
        assertTrue(line, line.endsWith("· registrado en el Hub"))
        assertEquals(1, hub.snapshotCount())
        assertEquals(0, pending())
        read(a, "totalFlightDurationSec" to 450_000) { hub.snapshotCount() == 2 }
        assertEquals(2, hub.snapshotCount())
        assertEquals(1, hub.registrations())
        hub.forgetTokens()
        read(a, "totalFlightDurationSec" to 460_000) { shows(a, "Sincronización: 1 pendientes") }
        read(a, "totalFlightDurationSec" to 460_000) { hub.snapshotCount() == 3 && shows(a, "Sincronización: 0 pendientes") }
        assertEquals(2, hub.registrations())
        assertEquals(0, pending())
        AppRun.stopHub()
        read(a, "totalFlightDurationSec" to 470_000) { shows(a, "Sincronización: 1 pendientes") }
        assertTrue(syncLine(a), syncLine(a).startsWith("Sincronización: 1 pendientes") && "nunca" !in syncLine(a))
        assertEquals(1, pending())
    }

    /** Pending claims show; "Aceptar" sets the center, "Rechazar" clears it, no Hub gives the notice. */
    @Test
    fun claimAcceptRejectAndOffline() {
        AppRun.startHub(mapOf("1581F8HGX24B500Q" to "Centro Norte", "SN2" to "Centro Sur", "SN3" to "Centro Este"))
        val a = launch().get()
        AppRun.pump(60_000) { shows(a, "Centro Norte solicita ser tu centro de servicio") }
        AppRun.click(a, "Aceptar")
        AppRun.pump(60_000) { "Centro Norte" in AppRun.texts(a) }
        assertTrue("Centro Norte" in AppRun.texts(a))
        assertFalse(shows(a, "solicita"))
        read(a, "serial" to "SN2") { shows(a, "Centro Sur solicita") }
        AppRun.click(a, "Rechazar")
        AppRun.pump(60_000) { "Solicitud rechazada." in AppRun.texts(a) }
        assertTrue("Solicitud rechazada." in AppRun.texts(a))
        assertTrue("Sin centro de servicio asignado" in AppRun.texts(a))
        read(a, "serial" to "SN3") { shows(a, "Centro Este solicita") }
        AppRun.stopHub()
        AppRun.click(a, "Aceptar")
        AppRun.pump(60_000) { shows(a, "Sin conexión con el servidor") }
        assertTrue("Sin conexión con el servidor. Vuelve a intentarlo con red." in AppRun.texts(a))
    }

    /** An uncaught exception is queued on disk and sent on the next sync; a corrupt report is dropped. */
    @Test
    fun crashReportQueuedAndFlushed() {
        val dir = File(app.filesDir, "crashes").apply { mkdirs() }
        File(dir, "0.txt").writeText("garbage")
        runCatching {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), RuntimeException("boom"))
        }
        assertEquals(2, dir.list()!!.size)
        launch()
        AppRun.pump(60_000) { "RuntimeException: boom" in hub.crashSummaries() && dir.list()!!.isEmpty() }
        assertTrue("RuntimeException: boom" in hub.crashSummaries())
        assertEquals(0, dir.list()!!.size)
    }

    /** The heartbeat syncs by itself in the foreground and does nothing in the background. */
    @Test
    fun heartbeatSyncsOnlyInForeground() {
        val c = launch()
        AppRun.pump(60_000) { "OK" in hub.readEventOutcomes() }
        event("LATIDO")
        AppRun.pump(60_000) { "LATIDO" in hub.readEventOutcomes() }
        assertTrue("LATIDO" in hub.readEventOutcomes())
        c.pause()
        event("PAUSA")
        AppRun.pump(41_000)
        assertFalse("PAUSA" in hub.readEventOutcomes())
    }

    private fun event(outcome: String) =
        runBlocking { dao.insertReadEvent(ReadEventEntity(atMillis = System.currentTimeMillis(), outcome = outcome)) }
}
