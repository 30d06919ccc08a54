/*
 * Checks that a database written with the version-1 schema opens through MuninDatabase at version
 * 5 with its rows intact. The test creates the old tables and indexes with raw SQL and stamps
 * user_version 1. Room then has to migrate from there and validate the result against its current
 * schema before the DAO can be used.
 */
package com.evnotix.fleet.data

import android.database.sqlite.SQLiteDatabase
import com.evnotix.fleet.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    /** A version-1 database opens at version 5, passes Room's validation and keeps its rows. */
    @Test
    fun version1OpensAtVersion5WithRows() = runBlocking {
        // Clears the database singleton, so MuninDatabase.get opens this file instead of reusing
        // an instance from an earlier test.
        TestApp.reset()
        val app = RuntimeEnvironment.getApplication()
        // The databases directory may not exist yet in a fresh test Application.
        val file = app.getDatabasePath("munin.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(
                "CREATE TABLE `aircraft` (`serialNumber` TEXT NOT NULL, `alias` TEXT, `productType` TEXT, `firstSeenAt` INTEGER NOT NULL, `lastSeenAt` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`))",
                "CREATE TABLE `snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `aircraftSn` TEXT NOT NULL, `readAt` INTEGER NOT NULL, `durationSec` REAL, `distanceM` REAL, `flights` INTEGER, `firmware` TEXT)",
                "CREATE INDEX `index_snapshots_aircraftSn` ON `snapshots` (`aircraftSn`)",
                "CREATE INDEX `index_snapshots_readAt` ON `snapshots` (`readAt`)",
                "CREATE TABLE `battery_snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `snapshotId` INTEGER NOT NULL, `bay` INTEGER NOT NULL, `batterySn` TEXT, `cycles` INTEGER, `fullChargeMah` INTEGER, `temperatureC` REAL, `chargePct` INTEGER, `manufacturedRaw` TEXT, `highVoltageSec` INTEGER)",
                "CREATE INDEX `index_battery_snapshots_snapshotId` ON `battery_snapshots` (`snapshotId`)",
                "CREATE INDEX `index_battery_snapshots_batterySn` ON `battery_snapshots` (`batterySn`)",
                "CREATE TABLE `rules` (`code` TEXT NOT NULL PRIMARY KEY, `json` TEXT)",
                "INSERT INTO aircraft VALUES ('SN1', NULL, 'DJI_MATRICE_4D_SERIES', 1, 2)",
                "INSERT INTO snapshots (aircraftSn, readAt, durationSec, distanceM, flights, firmware) VALUES ('SN1', 2, 3600.0, 5000.0, 10, '01.00')",
            ).forEach(db::execSQL)
            // This sets SQLite's user_version, which Room reads to choose the migrations to run.
            db.version = 1
        }
        val room = MuninDatabase.get(app)
        val dao = room.dao()
        assertNotNull(dao.aircraft("SN1"))
        assertEquals(1, dao.snapshotCount("SN1"))
        // The one snapshot from version 1 counts as pending after migration.
        assertEquals(1, dao.pendingCount())
        // readableDatabase forces the open, and with it the migration, before the version is read.
        assertEquals(5, room.openHelper.readableDatabase.version)
    }
}
