/*
 * Defines, creates, checks and empties a seven-table SQLite schema through Room, and hands out a
 * single data-access object bound to it. Room calls createOpenHelper to get a helper whose
 * RoomOpenHelper delegate creates the tables on a fresh file, drops them on destructive migration,
 * and validates the live schema against the expected columns and indexes.
 * createInvalidationTracker registers the same seven table names so observers hear about writes to
 * them. onOpen stores the opened database before starting that tracker. dao lazily builds one
 * MuninDao_Impl shared by all callers, and clearAllTables wipes every row in one transaction
 * before compacting the file.
 */
package com.evnotix.fleet.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MuninDatabase_Impl extends MuninDatabase {
  // Holds the one MuninDao_Impl created by dao(); it stays null until the first call. It is
  // volatile so a thread that reads it without the lock sees a fully built object.
  private volatile MuninDao _muninDao;

  // Wraps the schema delegate in a RoomOpenHelper callback and asks the configured factory for the
  // real helper. The database file is not opened here; Room opens it later through the returned
  // helper.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 5 passed here is the schema version. RoomOpenHelper compares the first hex string passed
    // after the delegate with the hash stored in room_master_table to decide whether the file
    // matches this schema. Changing any table here without also changing the version and that hash
    // makes Room reject the file on open or run migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // serialNumber is the primary key, so writing a second aircraft with the same serial
        // conflicts with the existing row instead of adding a new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `aircraft` (`serialNumber` TEXT NOT NULL, `alias` TEXT, `productType` TEXT, `firstSeenAt` INTEGER NOT NULL, `lastSeenAt` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`))");
        // aircraftSn links a snapshot to an aircraft only by value. No foreign key is declared, so
        // SQLite neither checks the link nor cascades deletes; the code that writes rows must keep
        // them consistent.
        db.execSQL("CREATE TABLE IF NOT EXISTS `snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `aircraftSn` TEXT NOT NULL, `readAt` INTEGER NOT NULL, `durationSec` REAL, `distanceM` REAL, `flights` INTEGER, `firmware` TEXT, `productFirmware` TEXT, `syncedAt` INTEGER)");
        // These three index names and columns must match the index set built in onValidateSchema
        // exactly, or validation fails with a mismatch.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_snapshots_aircraftSn` ON `snapshots` (`aircraftSn`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_snapshots_readAt` ON `snapshots` (`readAt`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_snapshots_syncedAt` ON `snapshots` (`syncedAt`)");
        // Each row ties a battery reading to a snapshot through snapshotId and a bay number, both
        // required. batterySn may be null, so a reading can be stored without a known battery
        // serial.
        db.execSQL("CREATE TABLE IF NOT EXISTS `battery_snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `snapshotId` INTEGER NOT NULL, `bay` INTEGER NOT NULL, `batterySn` TEXT, `cycles` INTEGER, `fullChargeMah` INTEGER, `temperatureC` REAL, `chargePct` INTEGER, `manufacturedRaw` TEXT, `highVoltageSec` INTEGER, `cellDeltaV` REAL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_battery_snapshots_snapshotId` ON `battery_snapshots` (`snapshotId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_battery_snapshots_batterySn` ON `battery_snapshots` (`batterySn`)");
        // Battery state is keyed by serialNumber, one row per battery. aircraftSn is nullable, so
        // a battery can exist without an assigned aircraft.
        db.execSQL("CREATE TABLE IF NOT EXISTS `batteries` (`serialNumber` TEXT NOT NULL, `aircraftSn` TEXT, `firstSeenAt` INTEGER NOT NULL, `lastSeenAt` INTEGER NOT NULL, `lastCycles` INTEGER, `lastCycleChangeAt` INTEGER, `lastFullChargeAt` INTEGER, `manufacturedRaw` TEXT, PRIMARY KEY(`serialNumber`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_aircraftSn` ON `batteries` (`aircraftSn`)");
        // The composite key allows exactly one row per (subjectId, ruleCode) pair. A second write
        // of the same pair conflicts with the first rather than adding history; service_log below
        // holds the history.
        db.execSQL("CREATE TABLE IF NOT EXISTS `service_state` (`subjectId` TEXT NOT NULL, `ruleCode` TEXT NOT NULL, `atMillis` INTEGER NOT NULL, `atHours` REAL, `atFlights` REAL, `atDistanceKm` REAL, `atCycles` REAL, PRIMARY KEY(`subjectId`, `ruleCode`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `service_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectId` TEXT NOT NULL, `ruleCode` TEXT NOT NULL, `ruleName` TEXT NOT NULL, `atMillis` INTEGER NOT NULL, `atHours` REAL, `atFlights` REAL, `atCycles` REAL, `note` TEXT, `origin` TEXT NOT NULL, `remoteId` TEXT, `technician` TEXT, `parts` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_service_log_subjectId` ON `service_log` (`subjectId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_service_log_atMillis` ON `service_log` (`atMillis`)");
        // The unique index rejects a second row with the same non-null remoteId. SQLite treats
        // NULLs as distinct in unique indexes, so any number of rows may have a null remoteId.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_service_log_remoteId` ON `service_log` (`remoteId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `read_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `atMillis` INTEGER NOT NULL, `outcome` TEXT NOT NULL, `productType` TEXT, `attempts` INTEGER, `syncedAt` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_read_events_syncedAt` ON `read_events` (`syncedAt`)");
        // room_master_table is Room's own bookkeeping table, not one of the seven data tables. It
        // is not dropped or cleared by the methods below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on fixed id 42 keeps a single row. The stored hash must equal the
        // identity hash passed to RoomOpenHelper, otherwise Room treats the file as belonging to a
        // different schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '33be360db3333421d2b1d954a53057c9')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `aircraft`");
        db.execSQL("DROP TABLE IF EXISTS `snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `battery_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `batteries`");
        db.execSQL("DROP TABLE IF EXISTS `service_state`");
        db.execSQL("DROP TABLE IF EXISTS `service_log`");
        db.execSQL("DROP TABLE IF EXISTS `read_events`");
        // mCallbacks is null when the builder registered no callbacks, so each loop is guarded
        // before use.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAircraft = new HashMap<String, TableInfo.Column>(5);
        // The fourth argument is the column's position in the primary key: 1 for a single-column
        // key, 0 for a column outside the key. The null is the expected default value; no column
        // here declares a default.
        _columnsAircraft.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAircraft.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAircraft.put("productType", new TableInfo.Column("productType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAircraft.put("firstSeenAt", new TableInfo.Column("firstSeenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAircraft.put("lastSeenAt", new TableInfo.Column("lastSeenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAircraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAircraft = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAircraft = new TableInfo("aircraft", _columnsAircraft, _foreignKeysAircraft, _indicesAircraft);
        // TableInfo.read reads the live table's column, index and foreign-key details from SQLite.
        // If the table is missing, the read info has no columns and cannot equal the expected
        // value.
        final TableInfo _existingAircraft = TableInfo.read(db, "aircraft");
        if (!_infoAircraft.equals(_existingAircraft)) {
          // The message names the table and its entity class and prints both the expected and the
          // found definitions, so a failed migration shows exactly which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "aircraft(com.evnotix.fleet.data.AircraftEntity).\n"
                  + " Expected:\n" + _infoAircraft + "\n"
                  + " Found:\n" + _existingAircraft);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshots = new HashMap<String, TableInfo.Column>(9);
        _columnsSnapshots.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("aircraftSn", new TableInfo.Column("aircraftSn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("readAt", new TableInfo.Column("readAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("durationSec", new TableInfo.Column("durationSec", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("distanceM", new TableInfo.Column("distanceM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("flights", new TableInfo.Column("flights", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("firmware", new TableInfo.Column("firmware", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("productFirmware", new TableInfo.Column("productFirmware", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("syncedAt", new TableInfo.Column("syncedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshots = new HashSet<TableInfo.Index>(3);
        // Each index records its name, a uniqueness flag, its column list and sort orders. All
        // three must mirror the CREATE INDEX statements, including the default ASC order.
        _indicesSnapshots.add(new TableInfo.Index("index_snapshots_aircraftSn", false, Arrays.asList("aircraftSn"), Arrays.asList("ASC")));
        _indicesSnapshots.add(new TableInfo.Index("index_snapshots_readAt", false, Arrays.asList("readAt"), Arrays.asList("ASC")));
        _indicesSnapshots.add(new TableInfo.Index("index_snapshots_syncedAt", false, Arrays.asList("syncedAt"), Arrays.asList("ASC")));
        final TableInfo _infoSnapshots = new TableInfo("snapshots", _columnsSnapshots, _foreignKeysSnapshots, _indicesSnapshots);
        final TableInfo _existingSnapshots = TableInfo.read(db, "snapshots");
        if (!_infoSnapshots.equals(_existingSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshots(com.evnotix.fleet.data.SnapshotEntity).\n"
                  + " Expected:\n" + _infoSnapshots + "\n"
                  + " Found:\n" + _existingSnapshots);
        }
        // The initial capacity of 11 matches the eleven columns declared for battery_snapshots.
        final HashMap<String, TableInfo.Column> _columnsBatterySnapshots = new HashMap<String, TableInfo.Column>(11);
        _columnsBatterySnapshots.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("snapshotId", new TableInfo.Column("snapshotId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("bay", new TableInfo.Column("bay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("batterySn", new TableInfo.Column("batterySn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("cycles", new TableInfo.Column("cycles", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("fullChargeMah", new TableInfo.Column("fullChargeMah", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("temperatureC", new TableInfo.Column("temperatureC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("chargePct", new TableInfo.Column("chargePct", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("manufacturedRaw", new TableInfo.Column("manufacturedRaw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("highVoltageSec", new TableInfo.Column("highVoltageSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatterySnapshots.put("cellDeltaV", new TableInfo.Column("cellDeltaV", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatterySnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatterySnapshots = new HashSet<TableInfo.Index>(2);
        // These two indexes pair with the two CREATE INDEX statements for battery_snapshots;
        // adding an index in one place but not the other fails validation.
        _indicesBatterySnapshots.add(new TableInfo.Index("index_battery_snapshots_snapshotId", false, Arrays.asList("snapshotId"), Arrays.asList("ASC")));
        _indicesBatterySnapshots.add(new TableInfo.Index("index_battery_snapshots_batterySn", false, Arrays.asList("batterySn"), Arrays.asList("ASC")));
        final TableInfo _infoBatterySnapshots = new TableInfo("battery_snapshots", _columnsBatterySnapshots, _foreignKeysBatterySnapshots, _indicesBatterySnapshots);
        final TableInfo _existingBatterySnapshots = TableInfo.read(db, "battery_snapshots");
        if (!_infoBatterySnapshots.equals(_existingBatterySnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "battery_snapshots(com.evnotix.fleet.data.BatterySnapshotEntity).\n"
                  + " Expected:\n" + _infoBatterySnapshots + "\n"
                  + " Found:\n" + _existingBatterySnapshots);
        }
        final HashMap<String, TableInfo.Column> _columnsBatteries = new HashMap<String, TableInfo.Column>(8);
        _columnsBatteries.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteries.put("aircraftSn", new TableInfo.Column("aircraftSn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteries.put("firstSeenAt", new TableInfo.Column("firstSeenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteries.put("lastSeenAt", new TableInfo.Column("lastSeenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteries.put("lastCycles", new TableInfo.Column("lastCycles", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteries.put("lastCycleChangeAt", new TableInfo.Column("lastCycleChangeAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteries.put("lastFullChargeAt", new TableInfo.Column("lastFullChargeAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatteries.put("manufacturedRaw", new TableInfo.Column("manufacturedRaw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatteries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatteries = new HashSet<TableInfo.Index>(1);
        // batteries has one non-unique index, on aircraftSn, and no others.
        _indicesBatteries.add(new TableInfo.Index("index_batteries_aircraftSn", false, Arrays.asList("aircraftSn"), Arrays.asList("ASC")));
        final TableInfo _infoBatteries = new TableInfo("batteries", _columnsBatteries, _foreignKeysBatteries, _indicesBatteries);
        final TableInfo _existingBatteries = TableInfo.read(db, "batteries");
        if (!_infoBatteries.equals(_existingBatteries)) {
          return new RoomOpenHelper.ValidationResult(false, "batteries(com.evnotix.fleet.data.BatteryEntity).\n"
                  + " Expected:\n" + _infoBatteries + "\n"
                  + " Found:\n" + _existingBatteries);
        }
        final HashMap<String, TableInfo.Column> _columnsServiceState = new HashMap<String, TableInfo.Column>(7);
        _columnsServiceState.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Positions 1 and 2 mirror the order in PRIMARY KEY(subjectId, ruleCode). For example,
        // swapping that order in the CREATE statement while keeping these positions would make
        // validation fail.
        _columnsServiceState.put("ruleCode", new TableInfo.Column("ruleCode", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceState.put("atMillis", new TableInfo.Column("atMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceState.put("atHours", new TableInfo.Column("atHours", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceState.put("atFlights", new TableInfo.Column("atFlights", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceState.put("atDistanceKm", new TableInfo.Column("atDistanceKm", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceState.put("atCycles", new TableInfo.Column("atCycles", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceState = new HashSet<TableInfo.ForeignKey>(0);
        // service_state declares no secondary indexes; lookups by subjectId alone use the leading
        // column of its composite primary key.
        final HashSet<TableInfo.Index> _indicesServiceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceState = new TableInfo("service_state", _columnsServiceState, _foreignKeysServiceState, _indicesServiceState);
        final TableInfo _existingServiceState = TableInfo.read(db, "service_state");
        if (!_infoServiceState.equals(_existingServiceState)) {
          return new RoomOpenHelper.ValidationResult(false, "service_state(com.evnotix.fleet.data.ServiceStateEntity).\n"
                  + " Expected:\n" + _infoServiceState + "\n"
                  + " Found:\n" + _existingServiceState);
        }
        final HashMap<String, TableInfo.Column> _columnsServiceLog = new HashMap<String, TableInfo.Column>(13);
        _columnsServiceLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("ruleCode", new TableInfo.Column("ruleCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("ruleName", new TableInfo.Column("ruleName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("atMillis", new TableInfo.Column("atMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("atHours", new TableInfo.Column("atHours", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("atFlights", new TableInfo.Column("atFlights", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("atCycles", new TableInfo.Column("atCycles", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("remoteId", new TableInfo.Column("remoteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("technician", new TableInfo.Column("technician", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceLog.put("parts", new TableInfo.Column("parts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceLog = new HashSet<TableInfo.Index>(3);
        _indicesServiceLog.add(new TableInfo.Index("index_service_log_subjectId", false, Arrays.asList("subjectId"), Arrays.asList("ASC")));
        _indicesServiceLog.add(new TableInfo.Index("index_service_log_atMillis", false, Arrays.asList("atMillis"), Arrays.asList("ASC")));
        // The true flag marks this index as unique, matching CREATE UNIQUE INDEX; a plain index on
        // remoteId would not compare equal.
        _indicesServiceLog.add(new TableInfo.Index("index_service_log_remoteId", true, Arrays.asList("remoteId"), Arrays.asList("ASC")));
        final TableInfo _infoServiceLog = new TableInfo("service_log", _columnsServiceLog, _foreignKeysServiceLog, _indicesServiceLog);
        final TableInfo _existingServiceLog = TableInfo.read(db, "service_log");
        if (!_infoServiceLog.equals(_existingServiceLog)) {
          return new RoomOpenHelper.ValidationResult(false, "service_log(com.evnotix.fleet.data.ServiceLogEntity).\n"
                  + " Expected:\n" + _infoServiceLog + "\n"
                  + " Found:\n" + _existingServiceLog);
        }
        final HashMap<String, TableInfo.Column> _columnsReadEvents = new HashMap<String, TableInfo.Column>(6);
        _columnsReadEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEvents.put("atMillis", new TableInfo.Column("atMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEvents.put("outcome", new TableInfo.Column("outcome", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEvents.put("productType", new TableInfo.Column("productType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEvents.put("attempts", new TableInfo.Column("attempts", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEvents.put("syncedAt", new TableInfo.Column("syncedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadEvents = new HashSet<TableInfo.Index>(1);
        // read_events has a single index, on syncedAt, which matches its one CREATE INDEX
        // statement.
        _indicesReadEvents.add(new TableInfo.Index("index_read_events_syncedAt", false, Arrays.asList("syncedAt"), Arrays.asList("ASC")));
        final TableInfo _infoReadEvents = new TableInfo("read_events", _columnsReadEvents, _foreignKeysReadEvents, _indicesReadEvents);
        final TableInfo _existingReadEvents = TableInfo.read(db, "read_events");
        if (!_infoReadEvents.equals(_existingReadEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "read_events(com.evnotix.fleet.data.ReadEventEntity).\n"
                  + " Expected:\n" + _infoReadEvents + "\n"
                  + " Found:\n" + _existingReadEvents);
        }
        // Reached only when all seven tables matched; the null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "33be360db3333421d2b1d954a53057c9", "2b44a4a521d968ddc23fba5a4791036f");
    // Passes the configured database name and the open callback to the helper configuration. A
    // null name gives an in-memory database on the framework helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the factory in the Room configuration, so a builder can supply another
    // SQLite open-helper implementation.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views to link to base
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tables named here notify observers of changes. A table added to the schema but left out
    // of this list would change silently for observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "aircraft","snapshots","battery_snapshots","batteries","service_state","service_log","read_events");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes and VACUUM can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes run in one transaction, so a failure partway leaves every table as it
      // was. No foreign keys exist, so the delete order carries no constraint.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `aircraft`");
      _db.execSQL("DELETE FROM `snapshots`");
      _db.execSQL("DELETE FROM `battery_snapshots`");
      _db.execSQL("DELETE FROM `batteries`");
      _db.execSQL("DELETE FROM `service_state`");
      _db.execSQL("DELETE FROM `service_log`");
      _db.execSQL("DELETE FROM `read_events`");
      super.setTransactionSuccessful();
    } finally {
      // Ending in finally commits when setTransactionSuccessful was reached, and otherwise rolls
      // the deletes back.
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes back into the main file before compaction.
      // The returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If a caller already had a transaction open,
      // endTransaction above ends only the inner one, inTransaction stays true, and compaction is
      // skipped while the deletes remain pending in the outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MuninDao.class, MuninDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MuninDao dao() {
    if (_muninDao != null) {
      return _muninDao;
    } else {
      synchronized(this) {
        if(_muninDao == null) {
          _muninDao = new MuninDao_Impl(this);
        }
        return _muninDao;
      }
    }
  }
}
