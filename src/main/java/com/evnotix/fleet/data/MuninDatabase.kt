/*
 * Room database holding seven entity tables at schema version 5. get() lazily builds one cached
 * instance for the process. An older installed schema is brought forward by chained migrations,
 * each of which edits the schema in place so existing rows survive. Room checks the migrated
 * schema against the entities when it opens the database, so every table and index created here
 * has to match them.
 */
package com.evnotix.fleet.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Banco local do Munin.
 *
 * Mudanças de tabela usam Migration, nunca fallbackToDestructiveMigration —
 * isso apagaria o histórico dos usuários.
 */
@Database(
    entities = [
        AircraftEntity::class,
        SnapshotEntity::class,
        BatteryEntity::class,
        BatterySnapshotEntity::class,
        ServiceStateEntity::class,
        ServiceLogEntity::class,
        ReadEventEntity::class,
    ],
    version = 5,
    exportSchema = false,
)
/**
 * Room generates the concrete class; get() builds and caches it.
 */
abstract class MuninDatabase : RoomDatabase() {
    abstract fun dao(): MuninDao

    companion object {

        /**
         * Migrações são cumulativas: toda nova versão adiciona uma MIGRATION_x_y
         * à lista do get(), nunca substitui as anteriores — assim, qualquer salto
         * de versão aplica tudo em cadeia.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Runs on databases still at version 1 and leaves them at version 2.
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF EXISTS keeps the drop from failing when the rules table is already absent.
                db.execSQL("DROP TABLE IF EXISTS `rules`")
                // The composite key allows one row per subject and rule, which upsertServiceState
                // relies on to overwrite.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `service_state` (
                        `subjectId` TEXT NOT NULL,
                        `ruleCode` TEXT NOT NULL,
                        `atMillis` INTEGER NOT NULL,
                        `atHours` REAL,
                        `atFlights` REAL,
                        `atDistanceKm` REAL,
                        `atCycles` REAL,
                        PRIMARY KEY(`subjectId`, `ruleCode`)
                    )
                    """.trimIndent()
                )
                // Nullable columns let a battery be stored before its aircraft, cycles or charge
                // times are known.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `batteries` (
                        `serialNumber` TEXT NOT NULL,
                        `aircraftSn` TEXT,
                        `firstSeenAt` INTEGER NOT NULL,
                        `lastSeenAt` INTEGER NOT NULL,
                        `lastCycles` INTEGER,
                        `lastCycleChangeAt` INTEGER,
                        `lastFullChargeAt` INTEGER,
                        `manufacturedRaw` TEXT,
                        PRIMARY KEY(`serialNumber`)
                    )
                    """.trimIndent()
                )
                // Index name and column must match the entity declaration, or Room's schema check
                // fails on open.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_aircraftSn` ON `batteries` (`aircraftSn`)")
                // Existing battery_snapshots rows get NULL in the new column.
                db.execSQL("ALTER TABLE `battery_snapshots` ADD COLUMN `cellDeltaV` REAL")
            }
        }

        /** Versão 2→3: tabela service_log e seus índices. */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // origin defaults to 'LOCAL', so inserts that leave it out still satisfy NOT NULL.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `service_log` (
                        `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        `subjectId` TEXT NOT NULL,
                        `ruleCode` TEXT NOT NULL,
                        `ruleName` TEXT NOT NULL,
                        `atMillis` INTEGER NOT NULL,
                        `atHours` REAL,
                        `atFlights` REAL,
                        `atCycles` REAL,
                        `note` TEXT,
                        `origin` TEXT NOT NULL DEFAULT 'LOCAL',
                        `remoteId` TEXT,
                        `technician` TEXT,
                        `parts` TEXT
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_service_log_subjectId` ON `service_log` (`subjectId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_service_log_atMillis` ON `service_log` (`atMillis`)")
                // SQLite treats NULLs as distinct in a unique index, so many entries without
                // remoteId can coexist, while a second row with the same non-null remoteId is
                // rejected.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_service_log_remoteId` ON `service_log` (`remoteId`)")
            }
        }

        /** Versão 3→4: índice em syncedAt, firmware e sync em snapshots. */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Added columns are NULL on existing rows, so after this upgrade every older
                // snapshot counts as pending and enters the outbox.
                db.execSQL("ALTER TABLE `snapshots` ADD COLUMN `productFirmware` TEXT")
                db.execSQL("ALTER TABLE `snapshots` ADD COLUMN `syncedAt` INTEGER")
                // Indexes the syncedAt IS NULL lookups used by pendingCount and pendingSnapshots.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_snapshots_syncedAt` ON `snapshots` (`syncedAt`)")
            }
        }

        /** Versão 4→5: eventos de leitura (read_events). */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `read_events` (
                        `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        `atMillis` INTEGER NOT NULL,
                        `outcome` TEXT NOT NULL,
                        `productType` TEXT,
                        `attempts` INTEGER,
                        `syncedAt` INTEGER
                    )
                    """.trimIndent()
                )
                // Speeds up the pending and prune queries that filter on syncedAt.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_read_events_syncedAt` ON `read_events` (`syncedAt`)")
            }
        }

        /**
         * Volatile makes the instance set inside the lock visible to threads that read it without
         * locking.
         */
        @Volatile
        private var instance: MuninDatabase? = null

        /**
         * Double-checked locking: the outer check skips the lock once the instance is built, and
         * the inner check stops a second build when two threads race. applicationContext keeps the
         * cached instance from holding an Activity.
         */
        fun get(context: Context): MuninDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                MuninDatabase::class.java,
                "munin.db",
            )
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                .build()
                .also { instance = it }
        }
    }
}
