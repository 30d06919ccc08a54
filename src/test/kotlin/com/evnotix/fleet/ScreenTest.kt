/*
 * Exercises the main screen's service actions through the UI: marking a rule serviced, opening and
 * closing the logbook, and retrying SDK registration. setUp has startStandIns report a claim by
 * "Centro Norte" on the aircraft, which the logbook test accepts. services() counts the service
 * log rows that marks write to the database, and mark clicks a rule's "Marcar como atendido"
 * button. Because the service log is written asynchronously, the tests pump until the row count
 * changes before asserting on it.
 */
package com.evnotix.fleet

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class ScreenTest {
    private lateinit var file: File

    @Before
    fun setUp() {
        TestApp.reset()
        // The claims map takes a serial to the service centre that asks to serve it. This is what
        // shows the "solicita ser tu centro de servicio" notice.
        AppRun.startStandIns(claims = mapOf(SN to "Centro Norte"))
        file = TestApp.aircraft()
    }

    /**
     * Counts at most 10 recent service log rows for SN.
     */
    private fun services() = runBlocking { dao().recentServiceLog(SN, 10) }.size

    /**
     * after names the rule whose button is meant, because every rule shows the same label.
     */
    private fun mark(a: MainActivity, rule: String) = AppRun.click(a, "Marcar como atendido", after = rule)

    /** An unlocked rule gets a new baseline at once and a log row; locked and LIMIT rules are refused. */
    @Test
    fun markServicedResetsOrRefuses() {
        val a = startApp()
        a.await(SN)
        mark(a, "Cambio de hélices")
        AppRun.pump(20_000) { services() == 1 }
        // 444240 s is the 123.4 h of the first read. Adding 190 h puts the counter 190 h past the
        // first mark, 190 of the rule's 200 h, so it shows "Por vencer".
        a.read(file, "totalFlightDurationSec" to 444240.0 + 190 * 3600)
        assertTrue("Por vencer" in a.texts())
        mark(a, "Cambio de hélices")
        AppRun.pump(20_000) { "Por vencer" !in a.texts() }
        assertFalse("Por vencer" in a.texts())
        // Marking again sets the baseline at the current counter, so the full 200 h remain.
        assertTrue("Restan 200.0 h" in a.texts())
        // A locked rule is refused with a notice that only the service centre may clear it.
        mark(a, "Revisión de motores y brazos (centro de servicio)")
        a.await("Solo tu centro de servicio puede limpiar esta alerta.")
        mark(a, "Fin de vida por ciclos")
        a.await("Esto es fin de vida de la pieza")
        // The two refusals wrote nothing, so only the two propeller marks are logged.
        assertEquals(2, services())
    }

    /** The logbook opens and closes; its placeholder, then readings and services newest first. */
    @Test
    fun logbookOpensListsAndCloses() {
        val a = startApp()
        // Before the claim is accepted, the logbook shows the placeholder for no assigned centre.
        a.await("Centro Norte solicita ser tu centro de servicio")
        AppRun.click(a, "Bitácora")
        a.await("SIN CENTRO DE SERVICIO ASIGNADO")
        AppRun.click(a, "‹  Volver")
        a.await("HORÓMETRO")
        AppRun.click(a, "Aceptar")
        AppRun.pump(20_000) { "Centro Norte" in a.texts() }
        a.read(file, "totalFlightDurationSec" to 480240.0)
        mark(a, "Cambio de hélices")
        AppRun.pump(20_000) { services() == 1 }
        AppRun.click(a, "Bitácora")
        // Three entries: the first reading, the +10.0 h reading and the propeller service.
        a.await("3 registros")
        val t = a.texts()
        val order = listOf(t.indexOf("Cambio de hélices"), t.indexOf("+10.0 h"), t.indexOfFirst { it.startsWith("123.4 h") })
        // order[0] >= 0 proves the service entry was found. A sorted list means service, then
        // second reading, then first reading, newest first.
        assertTrue("$t", order[0] >= 0 && order == order.sorted())
        AppRun.click(a, "‹  Volver")
        a.await("HORÓMETRO")
        assertFalse("BITÁCORA" in a.texts())
    }

    /** "Reintentar" asks the SDK to register again; its refusal stays on the SDK line. */
    @Test
    fun retryRegistersAgain() {
        val a = startApp()
        a.await("SDK: ")
        // Counts the registration refusals logged under the app's tag. Taking the count before the
        // click keeps the start's own refusal out of it.
        fun refusals() = ShadowLog.getLogsForTag("VDW-Munin").count { it.msg.startsWith("Fallo de registro") }
        val before = refusals()
        AppRun.click(a, "Reintentar")
        AppRun.pump(20_000) { refusals() > before }
        assertTrue(refusals() > before)
        assertTrue(a.texts().any { it.startsWith("SDK: ") && "refused" in it })
    }
}
