/*
 * Exercises MuninRepository against a real Room database, in three parts. The first is which
 * readings record stores and what rules, battery health and delta it returns. The second is
 * markServiced and the logbook built from readings and services. The third is HubSync uploading
 * pending snapshots and read events. Readings come from one builder whose distance is ten times
 * its seconds, and the catalog is the bundled Matrice 4D one loaded lazily. Each test resets the
 * app, so the database starts empty.
 */
package com.evnotix.fleet.data

import com.evnotix.fleet.AppRun
import com.evnotix.fleet.TestApp
import com.evnotix.fleet.catalog.CatalogSource
import com.evnotix.fleet.hub.HubSync
import com.evnotix.fleet.sdk.AircraftReading
import com.evnotix.fleet.sdk.BatteryReading
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var dao: MuninDao
    private lateinit var repo: MuninRepository
    private val catalog by lazy { runBlocking { CatalogSource.load(app, "DJI_MATRICE_4D_SERIES") }!! }
    /**
     * t0 is a fixed instant in epoch milliseconds, and h is one hour in milliseconds.
     */
    private val t0 = 1_700_000_000_000L
    private val h = 3_600_000L
    /**
     * One battery, BAT1, is reused in every reading.
     */
    private val bat = BatteryReading(0, "BAT1", 20, 6067, 25.0, 80, "{\"year\":2024,\"month\":3,\"day\":15}", 100)

    @Before
    fun setUp() {
        TestApp.reset()
        dao = MuninDatabase.get(app).dao()
        repo = MuninRepository(dao)
    }

    /**
     * Distance is ten times the seconds. For example, 3600 s more gives 36000 m more, which the
     * delta reports as 36.0.
     */
    private fun reading(at: Long, sec: Double?, flights: Int? = 10, sn: String? = SN) =
        AircraftReading(at, true, sn, "DJI_MATRICE_4D_SERIES", "01.00", null, sec, sec?.times(10), flights, listOf(bat))

    private fun record(r: AircraftReading) = runBlocking { repo.record(r, catalog) }

    /** Rules, health, delta and snapshot count; unchanged or incomplete readings add nothing. */
    @Test
    fun recordStoresChangedReadingsOnly() = runBlocking {
        val first = record(reading(t0, 3600.0))!!
        assertEquals(setOf("HELICES", "INSPECCION-GENERAL", "MOTORES"), first.aircraftRules.map { it.def.code }.toSet())
        assertEquals(setOf("BAT-INSPECCION", "BAT-CICLOS", "BAT-SALUD"), first.batteryRules.map { it.def.code }.toSet())
        assertNull(first.delta)
        assertEquals(1, first.totalSnapshots)
        assertEquals(90.0, first.batteryHealthPct.getValue("BAT1"), 0.01)
        // From 3600 s to 7200 s is 1.0 h, the distance rises by 36.0, flights go from 10 to 12 for
        // 2 more, and the delta measures from t0.
        val second = record(reading(t0 + h, 7200.0, 12))!!
        assertEquals(Delta(t0, 1.0, 36.0, 2), second.delta)
        assertEquals(2, second.totalSnapshots)
        // Same counters as the previous reading: a result comes back, but no snapshot is added, so
        // the count stays 2.
        assertEquals(2, record(reading(t0 + 2 * h, 7200.0, 12))!!.totalSnapshots)
        // A reading without a serial or without counters returns null and stores nothing, not even
        // the aircraft row.
        assertNull(record(reading(t0 + 3 * h, 9000.0, sn = null)))
        assertNull(record(reading(t0 + 3 * h, null, null, sn = "SN2")))
        assertNull(dao.aircraft("SN2"))
        assertEquals(2, dao.pendingCount())
        // Each of the two stored snapshots carries its one battery row.
        assertEquals(2, dao.batteriesOfSnapshots(dao.pendingSnapshots(10).map { it.id }).size)
    }

    /** Marking sets a baseline and a log entry, locked and LIMIT rules refused; logbook newest first. */
    @Test
    fun markServicedAndLogbook() = runBlocking {
        // 36000 s is 10 h and 39600 s is 11 h, so the second reading is 1 h after the first.
        record(reading(t0, 36000.0))
        val r = reading(t0 + h, 39600.0)
        val rules = record(r)!!
        val helices = rules.aircraftRules.first { it.def.code == "HELICES" }
        // MOTORES is locked, so the mark is refused. The LIMIT rule is refused even with its lock
        // cleared.
        assertFalse(repo.markServiced(rules.aircraftRules.first { it.def.code == "MOTORES" }, r, t0 + 2 * h))
        val limit = rules.batteryRules.first { it.def.code == "BAT-CICLOS" }
        assertFalse(repo.markServiced(limit.copy(def = limit.def.copy(locked = false)), r, t0 + 2 * h))
        // The refusals wrote no service state and no log row.
        assertTrue(dao.serviceStates(listOf(SN, "BAT1")).isEmpty() && dao.recentServiceLog(SN, 10).isEmpty())
        assertTrue(repo.markServiced(helices, r, t0 + 2 * h))
        // 46800 s is 13 h. HELICES was reset at 11 h, so 2 h are used and 198 of its 200 h remain.
        val after = record(reading(t0 + 3 * h, 46800.0))!!
        assertEquals(198.0, after.aircraftRules.first { it.def.code == "HELICES" }.remaining, 1e-9)
        val log = repo.logbook(SN)
        assertEquals(listOf(t0 + 3 * h, t0 + 2 * h, t0 + h, t0), log.map { it.at })
        assertEquals("Cambio de hélices", (log[1] as LogEntry.Service).ruleName)
        // Readings carry their delta: 13 − 11 = 2, 11 − 10 = 1, and none for the first.
        assertEquals(listOf(2.0, 1.0, null), log.filterIsInstance<LogEntry.Reading>().map { it.deltaHours })
    }

    /** Pending rows reach the Hub and are marked synced, old events pruned; a down Hub leaves them pending. */
    @Test
    fun hubSyncUploadsOrKeepsPending() = runBlocking {
        val hub = AppRun.startHub()
        try {
            val now = System.currentTimeMillis()
            record(reading(now - h, 3600.0))
            // This event is 31 days old and is pruned after a successful sync; the event 1 h old
            // is kept.
            dao.insertReadEvent(ReadEventEntity(atMillis = now - 31 * 24 * h, outcome = "OK"))
            dao.insertReadEvent(ReadEventEntity(atMillis = now - h, outcome = "NO_SERIAL"))
            val (ok, _) = HubSync(app, dao, "1.0.0").run(SN)
            assertEquals(0, ok.pending)
            assertNotNull(ok.lastSyncAt)
            assertEquals(1, hub.snapshotCount())
            assertEquals(listOf("OK", "NO_SERIAL"), hub.readEventOutcomes())
            assertTrue(dao.pendingReadEvents(10).isEmpty())
            // Reads the table directly, because pendingReadEvents cannot show synced rows that
            // were kept.
            val left = MuninDatabase.get(app).openHelper.readableDatabase.query("SELECT atMillis FROM read_events")
                .use { c -> List(c.count) { c.moveToNext(); c.getLong(0) } }
            assertEquals(listOf(now - h), left)
            record(reading(now, 7200.0))
            dao.insertReadEvent(ReadEventEntity(atMillis = now, outcome = "OK"))
            AppRun.stopHub()
            // With the Hub down, the new snapshot and read event stay pending and no sync time is
            // set.
            val (down, _) = HubSync(app, dao, "1.0.0").run(SN)
            assertEquals(1, down.pending)
            assertNull(down.lastSyncAt)
            assertEquals(1, dao.pendingReadEvents(10).size)
        } finally {
            // Restarts the Hub even if an assertion failed, so later tests find it running.
            AppRun.startHub()
        }
    }

    private companion object {
        const val SN = "1581F8HGX24B500Q"
    }
}
