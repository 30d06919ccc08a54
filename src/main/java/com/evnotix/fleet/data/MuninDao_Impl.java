/*
 * Stores and reads the fleet records kept in SQLite: aircraft, batteries, snapshots taken at each
 * read with their battery rows, service state, service log entries and read events. Writes run
 * prepared insert, upsert and update statements inside a transaction, with CoroutinesRoom.execute
 * called with inTransaction true. Reads bind their arguments to a pooled query and map each cursor
 * row back into an entity by column name. Snapshots and read events keep syncedAt NULL until
 * markSynced or markReadEventsSynced stamps it, so the pending methods see only unstamped rows,
 * oldest first. pruneReadEvents deletes only stamped events.
 */
package com.evnotix.fleet.data;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implementation of MuninDao over the tables created by MuninDatabase_Impl. Table and column names
 * here must match that schema, not the tableName values in the entity annotations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MuninDao_Impl implements MuninDao {
  // The database every statement in this class is compiled on. Its beginTransaction and
  // endTransaction calls bracket each write, and DBUtil.query runs each read against it.
  private final RoomDatabase __db;

  // Statement holders for the four insert-only tables. Each one compiles its SQL once and rebinds
  // it per entity, so the bind order in each adapter is the only link between entity fields and
  // columns.
  private final EntityInsertionAdapter<SnapshotEntity> __insertionAdapterOfSnapshotEntity;

  private final EntityInsertionAdapter<BatterySnapshotEntity> __insertionAdapterOfBatterySnapshotEntity;

  private final EntityInsertionAdapter<ServiceLogEntity> __insertionAdapterOfServiceLogEntity;

  private final EntityInsertionAdapter<ReadEventEntity> __insertionAdapterOfReadEventEntity;

  // Upsert holders pair a plain INSERT with an UPDATE on the table key. The same entity is bound
  // to both, so both bind methods must list the columns in the same order as their SQL.
  private final EntityUpsertionAdapter<AircraftEntity> __upsertionAdapterOfAircraftEntity;

  private final EntityUpsertionAdapter<BatteryEntity> __upsertionAdapterOfBatteryEntity;

  private final EntityUpsertionAdapter<ServiceStateEntity> __upsertionAdapterOfServiceStateEntity;

  // Builds all seven adapters at construction against the one database. Each placeholder index in
  // a bind method must match the position of its column in the SQL from createQuery. SQLite
  // accepts most values in most columns, so a shifted index can store a value in the wrong column
  // without raising an error.
  public MuninDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns the default id of 0 into NULL, so SQLite assigns the next
    // AUTOINCREMENT value. A non-zero id is inserted as given.
    this.__insertionAdapterOfSnapshotEntity = new EntityInsertionAdapter<SnapshotEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint failure, such as a non-zero id that already exists, undo
        // this statement and throw. The exception leaves insertSnapshot without marking success,
        // so its transaction rolls back.
        return "INSERT OR ABORT INTO `snapshots` (`id`,`aircraftSn`,`readAt`,`durationSec`,`distanceM`,`flights`,`firmware`,`productFirmware`,`syncedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SnapshotEntity entity) {
        // The raw id is bound and the nullif in the SQL does the mapping. Example: id 0 binds 0,
        // nullif(0, 0) gives NULL and SQLite picks the key; id 17 binds 17 and is stored as 17.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getAircraftSn());
        statement.bindLong(3, entity.getReadAt());
        // Each nullable field binds SQL NULL when absent, so an unknown value is stored as NULL
        // rather than 0. It reads back as null in recentSnapshots, lastTwoSnapshots and
        // pendingSnapshots, which check isNull before reading.
        if (entity.getDurationSec() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.getDurationSec());
        }
        if (entity.getDistanceM() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getDistanceM());
        }
        if (entity.getFlights() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getFlights());
        }
        if (entity.getFirmware() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFirmware());
        }
        if (entity.getProductFirmware() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getProductFirmware());
        }
        // A null syncedAt is what puts a new snapshot into the set read by pendingCount and
        // pendingSnapshots. A non-null value here stores the row as already synced, and those
        // methods never return it.
        if (entity.getSyncedAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getSyncedAt());
        }
      }
    };
    this.__insertionAdapterOfBatterySnapshotEntity = new EntityInsertionAdapter<BatterySnapshotEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Battery rows are inserted with the same nullif rule on id. Only snapshotId and bay are
        // bound without a null check.
        return "INSERT OR ABORT INTO `battery_snapshots` (`id`,`snapshotId`,`bay`,`batterySn`,`cycles`,`fullChargeMah`,`temperatureC`,`chargePct`,`manufacturedRaw`,`highVoltageSec`,`cellDeltaV`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BatterySnapshotEntity entity) {
        statement.bindLong(1, entity.getId());
        // batteriesOfSnapshots finds these rows by snapshotId, so this value must be the id of the
        // snapshots row the battery was read with, such as the value insertSnapshot returned.
        statement.bindLong(2, entity.getSnapshotId());
        statement.bindLong(3, entity.getBay());
        if (entity.getBatterySn() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getBatterySn());
        }
        if (entity.getCycles() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getCycles());
        }
        if (entity.getFullChargeMah() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getFullChargeMah());
        }
        if (entity.getTemperatureC() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getTemperatureC());
        }
        if (entity.getChargePct() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getChargePct());
        }
        if (entity.getManufacturedRaw() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getManufacturedRaw());
        }
        if (entity.getHighVoltageSec() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getHighVoltageSec());
        }
        if (entity.getCellDeltaV() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getCellDeltaV());
        }
      }
    };
    this.__insertionAdapterOfServiceLogEntity = new EntityInsertionAdapter<ServiceLogEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Appends a log entry keyed by its own id. Repeated entries for the same subjectId and
        // ruleCode accumulate here, while service_state keeps one row per pair; recentServiceLog
        // returns the log newest first.
        return "INSERT OR ABORT INTO `service_log` (`id`,`subjectId`,`ruleCode`,`ruleName`,`atMillis`,`atHours`,`atFlights`,`atCycles`,`note`,`origin`,`remoteId`,`technician`,`parts`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ServiceLogEntity entity) {
        statement.bindLong(1, entity.getId());
        // subjectId, ruleCode, ruleName and origin are bound with bindString and no null check, so
        // these fields must be non-null; bindString throws on a null value.
        statement.bindString(2, entity.getSubjectId());
        statement.bindString(3, entity.getRuleCode());
        statement.bindString(4, entity.getRuleName());
        statement.bindLong(5, entity.getAtMillis());
        if (entity.getAtHours() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getAtHours());
        }
        // atFlights and atCycles are bound as doubles here, while snapshots bind flights as a
        // long. recentServiceLog reads them back with getDouble, so they round-trip as Double.
        if (entity.getAtFlights() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getAtFlights());
        }
        if (entity.getAtCycles() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getAtCycles());
        }
        if (entity.getNote() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getNote());
        }
        statement.bindString(10, entity.getOrigin());
        if (entity.getRemoteId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getRemoteId());
        }
        if (entity.getTechnician() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getTechnician());
        }
        if (entity.getParts() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getParts());
        }
      }
    };
    this.__insertionAdapterOfReadEventEntity = new EntityInsertionAdapter<ReadEventEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Read events use the same nullif id rule. outcome is the only text column bound without a
        // null check.
        return "INSERT OR ABORT INTO `read_events` (`id`,`atMillis`,`outcome`,`productType`,`attempts`,`syncedAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ReadEventEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAtMillis());
        statement.bindString(3, entity.getOutcome());
        if (entity.getProductType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProductType());
        }
        // A missing attempts count is stored as NULL, not 0, so pendingReadEvents can tell an
        // unknown count from zero attempts.
        if (entity.getAttempts() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getAttempts());
        }
        if (entity.getSyncedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getSyncedAt());
        }
      }
    };
    // Upsert tries the plain INSERT first. EntityUpsertionAdapter catches a unique or primary key
    // constraint failure and runs the UPDATE on the same key instead; any other error propagates.
    this.__upsertionAdapterOfAircraftEntity = new EntityUpsertionAdapter<AircraftEntity>(new EntityInsertionAdapter<AircraftEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT with no conflict clause. A second row with an existing serialNumber raises
        // the key failure that the upsertion adapter answers with the UPDATE below.
        return "INSERT INTO `aircraft` (`serialNumber`,`alias`,`productType`,`firstSeenAt`,`lastSeenAt`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AircraftEntity entity) {
        statement.bindString(1, entity.getSerialNumber());
        if (entity.getAlias() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAlias());
        }
        if (entity.getProductType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getProductType());
        }
        // firstSeenAt and lastSeenAt are primitive longs and always bound. The entity carries no
        // null for them, so upserts always write both.
        statement.bindLong(4, entity.getFirstSeenAt());
        statement.bindLong(5, entity.getLastSeenAt());
      }
    }, new EntityDeletionOrUpdateAdapter<AircraftEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The SET list writes every column from the entity, firstSeenAt included. A caller that
        // wants to keep the stored first-seen time must load the row with aircraft and pass that
        // value back. If no row matches, the UPDATE changes nothing.
        return "UPDATE OR ABORT `aircraft` SET `serialNumber` = ?,`alias` = ?,`productType` = ?,`firstSeenAt` = ?,`lastSeenAt` = ? WHERE `serialNumber` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AircraftEntity entity) {
        statement.bindString(1, entity.getSerialNumber());
        if (entity.getAlias() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAlias());
        }
        if (entity.getProductType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getProductType());
        }
        statement.bindLong(4, entity.getFirstSeenAt());
        statement.bindLong(5, entity.getLastSeenAt());
        // Index 6 is the WHERE key and repeats the serial bound at index 1. An entity therefore
        // updates only the row with its own serial and cannot rename another.
        statement.bindString(6, entity.getSerialNumber());
      }
    });
    this.__upsertionAdapterOfBatteryEntity = new EntityUpsertionAdapter<BatteryEntity>(new EntityInsertionAdapter<BatteryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Battery insert keyed by serialNumber. aircraftSn may be NULL, which stores a battery
        // with no linked aircraft.
        return "INSERT INTO `batteries` (`serialNumber`,`aircraftSn`,`firstSeenAt`,`lastSeenAt`,`lastCycles`,`lastCycleChangeAt`,`lastFullChargeAt`,`manufacturedRaw`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BatteryEntity entity) {
        statement.bindString(1, entity.getSerialNumber());
        if (entity.getAircraftSn() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAircraftSn());
        }
        statement.bindLong(3, entity.getFirstSeenAt());
        statement.bindLong(4, entity.getLastSeenAt());
        if (entity.getLastCycles() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getLastCycles());
        }
        if (entity.getLastCycleChangeAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getLastCycleChangeAt());
        }
        if (entity.getLastFullChargeAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getLastFullChargeAt());
        }
        if (entity.getManufacturedRaw() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getManufacturedRaw());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<BatteryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is overwritten, so a null lastCycles, lastCycleChangeAt, lastFullChargeAt
        // or manufacturedRaw in the entity clears the stored value. Example: stored lastCycles 120
        // and an upsert with lastCycles null leaves NULL in that column.
        return "UPDATE OR ABORT `batteries` SET `serialNumber` = ?,`aircraftSn` = ?,`firstSeenAt` = ?,`lastSeenAt` = ?,`lastCycles` = ?,`lastCycleChangeAt` = ?,`lastFullChargeAt` = ?,`manufacturedRaw` = ? WHERE `serialNumber` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BatteryEntity entity) {
        statement.bindString(1, entity.getSerialNumber());
        if (entity.getAircraftSn() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAircraftSn());
        }
        statement.bindLong(3, entity.getFirstSeenAt());
        statement.bindLong(4, entity.getLastSeenAt());
        if (entity.getLastCycles() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getLastCycles());
        }
        if (entity.getLastCycleChangeAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getLastCycleChangeAt());
        }
        if (entity.getLastFullChargeAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getLastFullChargeAt());
        }
        if (entity.getManufacturedRaw() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getManufacturedRaw());
        }
        // Index 9 is the WHERE key. It is the same serial as index 1, so the SET of serialNumber
        // leaves the key unchanged.
        statement.bindString(9, entity.getSerialNumber());
      }
    });
    // The key of service_state is the pair (subjectId, ruleCode), so the update matches on both.
    this.__upsertionAdapterOfServiceStateEntity = new EntityUpsertionAdapter<ServiceStateEntity>(new EntityInsertionAdapter<ServiceStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Insert half of the service_state upsert. subjectId and ruleCode are bound without a null
        // check, since together they form the key.
        return "INSERT INTO `service_state` (`subjectId`,`ruleCode`,`atMillis`,`atHours`,`atFlights`,`atDistanceKm`,`atCycles`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ServiceStateEntity entity) {
        statement.bindString(1, entity.getSubjectId());
        statement.bindString(2, entity.getRuleCode());
        statement.bindLong(3, entity.getAtMillis());
        if (entity.getAtHours() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.getAtHours());
        }
        if (entity.getAtFlights() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getAtFlights());
        }
        if (entity.getAtDistanceKm() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getAtDistanceKm());
        }
        if (entity.getAtCycles() == null) {
          statement.bindNull(7);
        } else {
          // atCycles is bound as a double, the same as the other counters in this table.
          // serviceStates reads it back with getDouble.
          statement.bindDouble(7, entity.getAtCycles());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<ServiceStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Binds both key parts at 8 and 9 from the same entity that fills the SET list. An upsert
        // therefore replaces the counters of only the (subjectId, ruleCode) row it names, and
        // other rules for that subject keep their rows.
        return "UPDATE OR ABORT `service_state` SET `subjectId` = ?,`ruleCode` = ?,`atMillis` = ?,`atHours` = ?,`atFlights` = ?,`atDistanceKm` = ?,`atCycles` = ? WHERE `subjectId` = ? AND `ruleCode` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ServiceStateEntity entity) {
        statement.bindString(1, entity.getSubjectId());
        statement.bindString(2, entity.getRuleCode());
        statement.bindLong(3, entity.getAtMillis());
        if (entity.getAtHours() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.getAtHours());
        }
        if (entity.getAtFlights() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getAtFlights());
        }
        if (entity.getAtDistanceKm() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getAtDistanceKm());
        }
        if (entity.getAtCycles() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getAtCycles());
        }
        // Indexes 8 and 9 must come in the same order as the WHERE clause, subjectId then
        // ruleCode. Swapping them would match no row.
        statement.bindString(8, entity.getSubjectId());
        statement.bindString(9, entity.getRuleCode());
      }
    });
  }

  // Inserts one snapshot with inTransaction true and returns the rowid from insertAndReturnId.
  // With the default id 0 this is the key SQLite assigned, which becomes the snapshotId of the
  // rows passed to insertBatteries.
  @Override
  public Object insertSnapshot(final SnapshotEntity snapshot,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
        // finally rolls back. If the caller already holds a transaction, this one nests inside it
        // and commits only when the outer one does.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSnapshotEntity.insertAndReturnId(snapshot);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Both the INSERT attempt and any UPDATE that follows run inside this transaction. On Android,
  // beginTransaction takes an exclusive lock, so no other writer can add the same serial between
  // the two statements.
  @Override
  public Object upsertAircraft(final AircraftEntity aircraft,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfAircraftEntity.upsert(aircraft);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Upserts one battery by serialNumber. Example: stored battery B7 has lastSeenAt 1000; upserting
  // B7 with lastSeenAt 2000 fails the INSERT on the key, and the UPDATE sets lastSeenAt to 2000
  // and every other column to the entity's values.
  @Override
  public Object upsertBattery(final BatteryEntity battery,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfBatteryEntity.upsert(battery);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts each entity in list order through one reused statement. An empty list runs no INSERT
  // and commits an empty transaction. Ids are not returned, so callers that need them must read
  // the rows back with batteriesOfSnapshots.
  @Override
  public Object insertBatteries(final List<BatterySnapshotEntity> batteries,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // One transaction for the whole list: a failing row leaves none of them stored.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBatterySnapshotEntity.insert(batteries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Replaces or creates the state row for one (subjectId, ruleCode) pair through the
  // insert-then-update path.
  @Override
  public Object upsertServiceState(final ServiceStateEntity state,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfServiceStateEntity.upsert(state);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses insert rather than insertAndReturnId, so the assigned id is not returned.
  // recentServiceLog is the way to see it afterwards.
  @Override
  public Object insertServiceLog(final ServiceLogEntity entry,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfServiceLogEntity.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Stores one read event. Its syncedAt decides whether pendingReadEvents returns it and whether
  // pruneReadEvents may delete it.
  @Override
  public Object insertReadEvent(final ReadEventEntity event,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReadEventEntity.insert(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets syncedAt to at on each snapshot whose id is in ids. This removes those rows from
  // pendingCount and pendingSnapshots, which both filter on syncedAt IS NULL. Ids that match no
  // row are ignored, and a duplicate id only repeats a placeholder. ids.size() plus one must stay
  // within SQLite's limit on bound parameters per statement.
  @Override
  public Object markSynced(final List<Long> ids, final long at,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // One placeholder per id. An empty list gives "IN ()", which SQLite accepts and which
        // matches no row.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE snapshots SET syncedAt = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled for this call, because the placeholder count depends on ids.size().
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Index 1 is always at, so id placeholders start at 2. Example: ids [5, 7] with at 900
        // bind 900 at 1, 5 at 2 and 7 at 3 against IN (?,?).
        _stmt.bindLong(_argIndex, at);
        _argIndex = 2;
        for (Long _item : ids) {
          if (_item == null) {
            // A null element binds NULL. In SQL, id = NULL is never true, so that entry stamps no
            // row while the other ids still apply.
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          // The index advances for every element, null or not, so each id stays on its own
          // placeholder.
          _argIndex++;
        }
        // Only the execution runs inside the transaction; building and binding above change no
        // rows.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same steps as markSynced, applied to read_events. Stamping syncedAt takes events out of
  // pendingReadEvents and makes them deletable by pruneReadEvents once their atMillis is before
  // the cutoff.
  @Override
  public Object markReadEventsSynced(final List<Long> ids, final long at,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE read_events SET syncedAt = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Index 1 is the timestamp, and ids take indexes 2 through ids.size() plus one, as in
        // markSynced.
        _stmt.bindLong(_argIndex, at);
        _argIndex = 2;
        for (Long _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes read events that are both synced and older than before. An unsynced event is kept
  // however old it is, so nothing is removed before markReadEventsSynced has stamped it. The
  // comparison is strict: with before 500, an event at 499 is deleted and one at 500 is kept.
  @Override
  public Object pruneReadEvents(final long before, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final String _sql = "DELETE FROM read_events WHERE syncedAt IS NOT NULL AND atMillis < ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, before);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Looks up one aircraft by serial and returns null when none matches. The query and its argument
  // are bound on the calling thread. The Callable then runs through CoroutinesRoom.execute with
  // inTransaction false, so this read does not open a transaction.
  @Override
  public Object aircraft(final String sn, final Continuation<? super AircraftEntity> $completion) {
    final String _sql = "SELECT * FROM aircraft WHERE serialNumber = ?";
    // acquire takes a statement from Room's shared pool, sized for one argument. release in the
    // finally block returns it, so every exit from call must pass through that finally, including
    // an exception during mapping.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sn);
    // CoroutinesRoom.execute cancels this signal when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AircraftEntity>() {
      @Override
      @Nullable
      public AircraftEntity call() throws Exception {
        // maybeCopy false reads the cursor in place instead of copying it into memory first. The
        // cursor is closed in the same finally that releases the statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so SELECT * may return columns in any order. A
          // missing column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
          final int _cursorIndexOfFirstSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "firstSeenAt");
          final int _cursorIndexOfLastSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAt");
          final AircraftEntity _result;
          // Only the first row is mapped. An empty cursor yields null, which the @Nullable return
          // of call allows.
          if (_cursor.moveToFirst()) {
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            final String _tmpAlias;
            if (_cursor.isNull(_cursorIndexOfAlias)) {
              _tmpAlias = null;
            } else {
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            }
            final String _tmpProductType;
            if (_cursor.isNull(_cursorIndexOfProductType)) {
              _tmpProductType = null;
            } else {
              _tmpProductType = _cursor.getString(_cursorIndexOfProductType);
            }
            final long _tmpFirstSeenAt;
            // firstSeenAt and lastSeenAt are read as primitives with no isNull check; a NULL in
            // either would read as 0.
            _tmpFirstSeenAt = _cursor.getLong(_cursorIndexOfFirstSeenAt);
            final long _tmpLastSeenAt;
            _tmpLastSeenAt = _cursor.getLong(_cursorIndexOfLastSeenAt);
            _result = new AircraftEntity(_tmpSerialNumber,_tmpAlias,_tmpProductType,_tmpFirstSeenAt,_tmpLastSeenAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every aircraft, most recently seen first. An empty table gives an empty list, never
  // null. Rows with equal lastSeenAt come back in an order SQLite does not fix.
  @Override
  public Object allAircraft(final Continuation<? super List<AircraftEntity>> $completion) {
    final String _sql = "SELECT * FROM aircraft ORDER BY lastSeenAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AircraftEntity>>() {
      @Override
      @NonNull
      public List<AircraftEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
          final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
          final int _cursorIndexOfFirstSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "firstSeenAt");
          final int _cursorIndexOfLastSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAt");
          // getCount sizes the list up front, so adding rows never grows it.
          final List<AircraftEntity> _result = new ArrayList<AircraftEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AircraftEntity _item;
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            final String _tmpAlias;
            if (_cursor.isNull(_cursorIndexOfAlias)) {
              _tmpAlias = null;
            } else {
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            }
            final String _tmpProductType;
            if (_cursor.isNull(_cursorIndexOfProductType)) {
              _tmpProductType = null;
            } else {
              _tmpProductType = _cursor.getString(_cursorIndexOfProductType);
            }
            final long _tmpFirstSeenAt;
            _tmpFirstSeenAt = _cursor.getLong(_cursorIndexOfFirstSeenAt);
            final long _tmpLastSeenAt;
            _tmpLastSeenAt = _cursor.getLong(_cursorIndexOfLastSeenAt);
            _item = new AircraftEntity(_tmpSerialNumber,_tmpAlias,_tmpProductType,_tmpFirstSeenAt,_tmpLastSeenAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // COUNT(*) with no GROUP BY returns one row, read from column 0 because that column has no
  // stable name. An aircraft with no snapshots gets 0 from that row.
  @Override
  public Object snapshotCount(final String sn, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM snapshots WHERE aircraftSn = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sn);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns up to limit snapshots of one aircraft, newest readAt first. limit is bound as a
  // parameter: 0 yields an empty list, and SQLite treats a negative LIMIT as no limit. Example:
  // with 7 stored rows and limit 5 the five latest come back; with 3 rows all three do.
  @Override
  public Object recentSnapshots(final String sn, final int limit,
      final Continuation<? super List<SnapshotEntity>> $completion) {
    final String _sql = "SELECT * FROM snapshots WHERE aircraftSn = ? ORDER BY readAt DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sn);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SnapshotEntity>>() {
      @Override
      @NonNull
      public List<SnapshotEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAircraftSn = CursorUtil.getColumnIndexOrThrow(_cursor, "aircraftSn");
          final int _cursorIndexOfReadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "readAt");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfDistanceM = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceM");
          final int _cursorIndexOfFlights = CursorUtil.getColumnIndexOrThrow(_cursor, "flights");
          final int _cursorIndexOfFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware");
          final int _cursorIndexOfProductFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "productFirmware");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<SnapshotEntity> _result = new ArrayList<SnapshotEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SnapshotEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAircraftSn;
            _tmpAircraftSn = _cursor.getString(_cursorIndexOfAircraftSn);
            final long _tmpReadAt;
            _tmpReadAt = _cursor.getLong(_cursorIndexOfReadAt);
            final Double _tmpDurationSec;
            // isNull is checked before getDouble because getDouble reads NULL as 0.0. This keeps a
            // missing duration or distance as null rather than a measured zero.
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getDouble(_cursorIndexOfDurationSec);
            }
            final Double _tmpDistanceM;
            if (_cursor.isNull(_cursorIndexOfDistanceM)) {
              _tmpDistanceM = null;
            } else {
              _tmpDistanceM = _cursor.getDouble(_cursorIndexOfDistanceM);
            }
            final Integer _tmpFlights;
            // The same guard applies to getInt, so an unknown flight count stays null instead of
            // 0.
            if (_cursor.isNull(_cursorIndexOfFlights)) {
              _tmpFlights = null;
            } else {
              _tmpFlights = _cursor.getInt(_cursorIndexOfFlights);
            }
            final String _tmpFirmware;
            if (_cursor.isNull(_cursorIndexOfFirmware)) {
              _tmpFirmware = null;
            } else {
              _tmpFirmware = _cursor.getString(_cursorIndexOfFirmware);
            }
            final String _tmpProductFirmware;
            if (_cursor.isNull(_cursorIndexOfProductFirmware)) {
              _tmpProductFirmware = null;
            } else {
              _tmpProductFirmware = _cursor.getString(_cursorIndexOfProductFirmware);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            _item = new SnapshotEntity(_tmpId,_tmpAircraftSn,_tmpReadAt,_tmpDurationSec,_tmpDistanceM,_tmpFlights,_tmpFirmware,_tmpProductFirmware,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same mapping as recentSnapshots with the limit fixed at 2. The result holds zero, one or two
  // rows with the newest at index 0, so callers must handle lists shorter than two.
  @Override
  public Object lastTwoSnapshots(final String sn,
      final Continuation<? super List<SnapshotEntity>> $completion) {
    // The SQL keeps its line breaks and indentation; SQLite ignores the whitespace.
    final String _sql = "\n"
            + "        SELECT * FROM snapshots\n"
            + "        WHERE aircraftSn = ?\n"
            + "        ORDER BY readAt DESC\n"
            + "        LIMIT 2\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sn);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SnapshotEntity>>() {
      @Override
      @NonNull
      public List<SnapshotEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAircraftSn = CursorUtil.getColumnIndexOrThrow(_cursor, "aircraftSn");
          final int _cursorIndexOfReadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "readAt");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfDistanceM = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceM");
          final int _cursorIndexOfFlights = CursorUtil.getColumnIndexOrThrow(_cursor, "flights");
          final int _cursorIndexOfFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware");
          final int _cursorIndexOfProductFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "productFirmware");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<SnapshotEntity> _result = new ArrayList<SnapshotEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SnapshotEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAircraftSn;
            _tmpAircraftSn = _cursor.getString(_cursorIndexOfAircraftSn);
            final long _tmpReadAt;
            _tmpReadAt = _cursor.getLong(_cursorIndexOfReadAt);
            final Double _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getDouble(_cursorIndexOfDurationSec);
            }
            final Double _tmpDistanceM;
            if (_cursor.isNull(_cursorIndexOfDistanceM)) {
              _tmpDistanceM = null;
            } else {
              _tmpDistanceM = _cursor.getDouble(_cursorIndexOfDistanceM);
            }
            final Integer _tmpFlights;
            if (_cursor.isNull(_cursorIndexOfFlights)) {
              _tmpFlights = null;
            } else {
              _tmpFlights = _cursor.getInt(_cursorIndexOfFlights);
            }
            final String _tmpFirmware;
            if (_cursor.isNull(_cursorIndexOfFirmware)) {
              _tmpFirmware = null;
            } else {
              _tmpFirmware = _cursor.getString(_cursorIndexOfFirmware);
            }
            final String _tmpProductFirmware;
            if (_cursor.isNull(_cursorIndexOfProductFirmware)) {
              _tmpProductFirmware = null;
            } else {
              _tmpProductFirmware = _cursor.getString(_cursorIndexOfProductFirmware);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            _item = new SnapshotEntity(_tmpId,_tmpAircraftSn,_tmpReadAt,_tmpDurationSec,_tmpDistanceM,_tmpFlights,_tmpFirmware,_tmpProductFirmware,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one battery by serial and returns null when none matches. The binding, executor and
  // cleanup are the same as in aircraft.
  @Override
  public Object battery(final String sn, final Continuation<? super BatteryEntity> $completion) {
    final String _sql = "SELECT * FROM batteries WHERE serialNumber = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sn);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BatteryEntity>() {
      @Override
      @Nullable
      public BatteryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfAircraftSn = CursorUtil.getColumnIndexOrThrow(_cursor, "aircraftSn");
          final int _cursorIndexOfFirstSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "firstSeenAt");
          final int _cursorIndexOfLastSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAt");
          final int _cursorIndexOfLastCycles = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCycles");
          final int _cursorIndexOfLastCycleChangeAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCycleChangeAt");
          final int _cursorIndexOfLastFullChargeAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFullChargeAt");
          final int _cursorIndexOfManufacturedRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturedRaw");
          final BatteryEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            final String _tmpAircraftSn;
            if (_cursor.isNull(_cursorIndexOfAircraftSn)) {
              _tmpAircraftSn = null;
            } else {
              _tmpAircraftSn = _cursor.getString(_cursorIndexOfAircraftSn);
            }
            final long _tmpFirstSeenAt;
            _tmpFirstSeenAt = _cursor.getLong(_cursorIndexOfFirstSeenAt);
            final long _tmpLastSeenAt;
            _tmpLastSeenAt = _cursor.getLong(_cursorIndexOfLastSeenAt);
            final Integer _tmpLastCycles;
            // isNull comes first because getInt reads NULL as 0, which would turn an unknown cycle
            // count into a real zero. The two timestamp columns below are guarded for the same
            // reason.
            if (_cursor.isNull(_cursorIndexOfLastCycles)) {
              _tmpLastCycles = null;
            } else {
              _tmpLastCycles = _cursor.getInt(_cursorIndexOfLastCycles);
            }
            final Long _tmpLastCycleChangeAt;
            if (_cursor.isNull(_cursorIndexOfLastCycleChangeAt)) {
              _tmpLastCycleChangeAt = null;
            } else {
              _tmpLastCycleChangeAt = _cursor.getLong(_cursorIndexOfLastCycleChangeAt);
            }
            final Long _tmpLastFullChargeAt;
            if (_cursor.isNull(_cursorIndexOfLastFullChargeAt)) {
              _tmpLastFullChargeAt = null;
            } else {
              _tmpLastFullChargeAt = _cursor.getLong(_cursorIndexOfLastFullChargeAt);
            }
            final String _tmpManufacturedRaw;
            if (_cursor.isNull(_cursorIndexOfManufacturedRaw)) {
              _tmpManufacturedRaw = null;
            } else {
              _tmpManufacturedRaw = _cursor.getString(_cursorIndexOfManufacturedRaw);
            }
            _result = new BatteryEntity(_tmpSerialNumber,_tmpAircraftSn,_tmpFirstSeenAt,_tmpLastSeenAt,_tmpLastCycles,_tmpLastCycleChangeAt,_tmpLastFullChargeAt,_tmpManufacturedRaw);
          } else {
            // No matching serial gives null rather than an entity with empty fields.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fetches the battery rows of several snapshots in one query, building and binding the SQL on
  // the calling thread before execute. Example: ids [3, 4] give IN (?,?) with 3 at 1 and 4 at 2.
  // There is no ORDER BY, so rows must be grouped by snapshotId, not by position. An empty list
  // gives IN (), matches nothing and returns an empty list.
  @Override
  public Object batteriesOfSnapshots(final List<Long> snapshotIds,
      final Continuation<? super List<BatterySnapshotEntity>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM battery_snapshots WHERE snapshotId IN (");
    final int _inputSize = snapshotIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There are no fixed arguments, so the count is one per id, matching the placeholders appended
    // above. It sizes the pooled statement acquired next.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : snapshotIds) {
      // A null id binds NULL, which matches no snapshotId, while the other ids still apply.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BatterySnapshotEntity>>() {
      @Override
      @NonNull
      public List<BatterySnapshotEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSnapshotId = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotId");
          final int _cursorIndexOfBay = CursorUtil.getColumnIndexOrThrow(_cursor, "bay");
          final int _cursorIndexOfBatterySn = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySn");
          final int _cursorIndexOfCycles = CursorUtil.getColumnIndexOrThrow(_cursor, "cycles");
          final int _cursorIndexOfFullChargeMah = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeMah");
          final int _cursorIndexOfTemperatureC = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureC");
          final int _cursorIndexOfChargePct = CursorUtil.getColumnIndexOrThrow(_cursor, "chargePct");
          final int _cursorIndexOfManufacturedRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturedRaw");
          final int _cursorIndexOfHighVoltageSec = CursorUtil.getColumnIndexOrThrow(_cursor, "highVoltageSec");
          final int _cursorIndexOfCellDeltaV = CursorUtil.getColumnIndexOrThrow(_cursor, "cellDeltaV");
          final List<BatterySnapshotEntity> _result = new ArrayList<BatterySnapshotEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BatterySnapshotEntity _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSnapshotId;
            _tmpSnapshotId = _cursor.getLong(_cursorIndexOfSnapshotId);
            final int _tmpBay;
            // bay is read as a primitive int, mirroring the insert that binds it without a null
            // check.
            _tmpBay = _cursor.getInt(_cursorIndexOfBay);
            final String _tmpBatterySn;
            if (_cursor.isNull(_cursorIndexOfBatterySn)) {
              _tmpBatterySn = null;
            } else {
              _tmpBatterySn = _cursor.getString(_cursorIndexOfBatterySn);
            }
            final Integer _tmpCycles;
            if (_cursor.isNull(_cursorIndexOfCycles)) {
              _tmpCycles = null;
            } else {
              _tmpCycles = _cursor.getInt(_cursorIndexOfCycles);
            }
            final Integer _tmpFullChargeMah;
            if (_cursor.isNull(_cursorIndexOfFullChargeMah)) {
              _tmpFullChargeMah = null;
            } else {
              _tmpFullChargeMah = _cursor.getInt(_cursorIndexOfFullChargeMah);
            }
            final Double _tmpTemperatureC;
            if (_cursor.isNull(_cursorIndexOfTemperatureC)) {
              _tmpTemperatureC = null;
            } else {
              _tmpTemperatureC = _cursor.getDouble(_cursorIndexOfTemperatureC);
            }
            final Integer _tmpChargePct;
            if (_cursor.isNull(_cursorIndexOfChargePct)) {
              _tmpChargePct = null;
            } else {
              _tmpChargePct = _cursor.getInt(_cursorIndexOfChargePct);
            }
            final String _tmpManufacturedRaw;
            if (_cursor.isNull(_cursorIndexOfManufacturedRaw)) {
              _tmpManufacturedRaw = null;
            } else {
              _tmpManufacturedRaw = _cursor.getString(_cursorIndexOfManufacturedRaw);
            }
            // highVoltageSec is a Long and keeps NULL distinct from 0 through the isNull check.
            final Long _tmpHighVoltageSec;
            if (_cursor.isNull(_cursorIndexOfHighVoltageSec)) {
              _tmpHighVoltageSec = null;
            } else {
              _tmpHighVoltageSec = _cursor.getLong(_cursorIndexOfHighVoltageSec);
            }
            final Double _tmpCellDeltaV;
            if (_cursor.isNull(_cursorIndexOfCellDeltaV)) {
              _tmpCellDeltaV = null;
            } else {
              _tmpCellDeltaV = _cursor.getDouble(_cursorIndexOfCellDeltaV);
            }
            _item_1 = new BatterySnapshotEntity(_tmpId,_tmpSnapshotId,_tmpBay,_tmpBatterySn,_tmpCycles,_tmpFullChargeMah,_tmpTemperatureC,_tmpChargePct,_tmpManufacturedRaw,_tmpHighVoltageSec,_tmpCellDeltaV);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Loads every service_state row for the given subjects, across all rules, with one row per
  // (subjectId, ruleCode) pair. Example: subjects [A, B] where A has two rules and B has none
  // return A's two rows. An empty list returns an empty list. The order of rows is not fixed.
  @Override
  public Object serviceStates(final List<String> subjectIds,
      final Continuation<? super List<ServiceStateEntity>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM service_state WHERE subjectId IN (");
    final int _inputSize = subjectIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Subject ids are strings, so each one binds with bindString, and a null element binds NULL
    // and matches nothing.
    for (String _item : subjectIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ServiceStateEntity>>() {
      @Override
      @NonNull
      public List<ServiceStateEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectId");
          final int _cursorIndexOfRuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleCode");
          final int _cursorIndexOfAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "atMillis");
          final int _cursorIndexOfAtHours = CursorUtil.getColumnIndexOrThrow(_cursor, "atHours");
          final int _cursorIndexOfAtFlights = CursorUtil.getColumnIndexOrThrow(_cursor, "atFlights");
          final int _cursorIndexOfAtDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "atDistanceKm");
          final int _cursorIndexOfAtCycles = CursorUtil.getColumnIndexOrThrow(_cursor, "atCycles");
          final List<ServiceStateEntity> _result = new ArrayList<ServiceStateEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ServiceStateEntity _item_1;
            final String _tmpSubjectId;
            // subjectId, ruleCode and atMillis are read without isNull, matching the insert that
            // always binds them.
            _tmpSubjectId = _cursor.getString(_cursorIndexOfSubjectId);
            final String _tmpRuleCode;
            _tmpRuleCode = _cursor.getString(_cursorIndexOfRuleCode);
            final long _tmpAtMillis;
            _tmpAtMillis = _cursor.getLong(_cursorIndexOfAtMillis);
            final Double _tmpAtHours;
            if (_cursor.isNull(_cursorIndexOfAtHours)) {
              _tmpAtHours = null;
            } else {
              _tmpAtHours = _cursor.getDouble(_cursorIndexOfAtHours);
            }
            final Double _tmpAtFlights;
            if (_cursor.isNull(_cursorIndexOfAtFlights)) {
              _tmpAtFlights = null;
            } else {
              _tmpAtFlights = _cursor.getDouble(_cursorIndexOfAtFlights);
            }
            final Double _tmpAtDistanceKm;
            if (_cursor.isNull(_cursorIndexOfAtDistanceKm)) {
              _tmpAtDistanceKm = null;
            } else {
              _tmpAtDistanceKm = _cursor.getDouble(_cursorIndexOfAtDistanceKm);
            }
            final Double _tmpAtCycles;
            if (_cursor.isNull(_cursorIndexOfAtCycles)) {
              _tmpAtCycles = null;
            } else {
              _tmpAtCycles = _cursor.getDouble(_cursorIndexOfAtCycles);
            }
            _item_1 = new ServiceStateEntity(_tmpSubjectId,_tmpRuleCode,_tmpAtMillis,_tmpAtHours,_tmpAtFlights,_tmpAtDistanceKm,_tmpAtCycles);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The sn argument is matched against subjectId and returns up to limit entries, newest atMillis
  // first. limit follows the same rules as in recentSnapshots. Entries with equal atMillis come
  // back in no fixed order.
  @Override
  public Object recentServiceLog(final String sn, final int limit,
      final Continuation<? super List<ServiceLogEntity>> $completion) {
    final String _sql = "SELECT * FROM service_log WHERE subjectId = ? ORDER BY atMillis DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sn);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ServiceLogEntity>>() {
      @Override
      @NonNull
      public List<ServiceLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectId");
          final int _cursorIndexOfRuleCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleCode");
          final int _cursorIndexOfRuleName = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleName");
          final int _cursorIndexOfAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "atMillis");
          final int _cursorIndexOfAtHours = CursorUtil.getColumnIndexOrThrow(_cursor, "atHours");
          final int _cursorIndexOfAtFlights = CursorUtil.getColumnIndexOrThrow(_cursor, "atFlights");
          final int _cursorIndexOfAtCycles = CursorUtil.getColumnIndexOrThrow(_cursor, "atCycles");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfTechnician = CursorUtil.getColumnIndexOrThrow(_cursor, "technician");
          final int _cursorIndexOfParts = CursorUtil.getColumnIndexOrThrow(_cursor, "parts");
          final List<ServiceLogEntity> _result = new ArrayList<ServiceLogEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ServiceLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSubjectId;
            _tmpSubjectId = _cursor.getString(_cursorIndexOfSubjectId);
            final String _tmpRuleCode;
            _tmpRuleCode = _cursor.getString(_cursorIndexOfRuleCode);
            final String _tmpRuleName;
            _tmpRuleName = _cursor.getString(_cursorIndexOfRuleName);
            final long _tmpAtMillis;
            _tmpAtMillis = _cursor.getLong(_cursorIndexOfAtMillis);
            final Double _tmpAtHours;
            if (_cursor.isNull(_cursorIndexOfAtHours)) {
              _tmpAtHours = null;
            } else {
              _tmpAtHours = _cursor.getDouble(_cursorIndexOfAtHours);
            }
            final Double _tmpAtFlights;
            if (_cursor.isNull(_cursorIndexOfAtFlights)) {
              _tmpAtFlights = null;
            } else {
              _tmpAtFlights = _cursor.getDouble(_cursorIndexOfAtFlights);
            }
            final Double _tmpAtCycles;
            if (_cursor.isNull(_cursorIndexOfAtCycles)) {
              _tmpAtCycles = null;
            } else {
              _tmpAtCycles = _cursor.getDouble(_cursorIndexOfAtCycles);
            }
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            final String _tmpOrigin;
            // origin is read with no isNull check, matching the insert that binds it with
            // bindString.
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            final String _tmpTechnician;
            if (_cursor.isNull(_cursorIndexOfTechnician)) {
              _tmpTechnician = null;
            } else {
              _tmpTechnician = _cursor.getString(_cursorIndexOfTechnician);
            }
            final String _tmpParts;
            if (_cursor.isNull(_cursorIndexOfParts)) {
              _tmpParts = null;
            } else {
              _tmpParts = _cursor.getString(_cursorIndexOfParts);
            }
            _item = new ServiceLogEntity(_tmpId,_tmpSubjectId,_tmpRuleCode,_tmpRuleName,_tmpAtMillis,_tmpAtHours,_tmpAtFlights,_tmpAtCycles,_tmpNote,_tmpOrigin,_tmpRemoteId,_tmpTechnician,_tmpParts);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts the snapshots markSynced has not yet stamped. It runs as its own query, not in a
  // transaction with pendingSnapshots, so the two can differ if a write lands between the calls.
  @Override
  public Object pendingCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM snapshots WHERE syncedAt IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns at most limit unsynced snapshots, oldest readAt first. Calling it again before
  // markSynced returns the same rows, and marking a batch lets the next call reach the following
  // ones. Example: pending readAt 10, 20 and 30 with limit 2 return 10 and 20; after markSynced on
  // their ids the next call returns 30.
  @Override
  public Object pendingSnapshots(final int limit,
      final Continuation<? super List<SnapshotEntity>> $completion) {
    final String _sql = "SELECT * FROM snapshots WHERE syncedAt IS NULL ORDER BY readAt ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SnapshotEntity>>() {
      @Override
      @NonNull
      public List<SnapshotEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAircraftSn = CursorUtil.getColumnIndexOrThrow(_cursor, "aircraftSn");
          final int _cursorIndexOfReadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "readAt");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSec");
          final int _cursorIndexOfDistanceM = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceM");
          final int _cursorIndexOfFlights = CursorUtil.getColumnIndexOrThrow(_cursor, "flights");
          final int _cursorIndexOfFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware");
          final int _cursorIndexOfProductFirmware = CursorUtil.getColumnIndexOrThrow(_cursor, "productFirmware");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<SnapshotEntity> _result = new ArrayList<SnapshotEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SnapshotEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAircraftSn;
            _tmpAircraftSn = _cursor.getString(_cursorIndexOfAircraftSn);
            final long _tmpReadAt;
            _tmpReadAt = _cursor.getLong(_cursorIndexOfReadAt);
            final Double _tmpDurationSec;
            if (_cursor.isNull(_cursorIndexOfDurationSec)) {
              _tmpDurationSec = null;
            } else {
              _tmpDurationSec = _cursor.getDouble(_cursorIndexOfDurationSec);
            }
            final Double _tmpDistanceM;
            if (_cursor.isNull(_cursorIndexOfDistanceM)) {
              _tmpDistanceM = null;
            } else {
              _tmpDistanceM = _cursor.getDouble(_cursorIndexOfDistanceM);
            }
            final Integer _tmpFlights;
            if (_cursor.isNull(_cursorIndexOfFlights)) {
              _tmpFlights = null;
            } else {
              _tmpFlights = _cursor.getInt(_cursorIndexOfFlights);
            }
            final String _tmpFirmware;
            if (_cursor.isNull(_cursorIndexOfFirmware)) {
              _tmpFirmware = null;
            } else {
              _tmpFirmware = _cursor.getString(_cursorIndexOfFirmware);
            }
            final String _tmpProductFirmware;
            if (_cursor.isNull(_cursorIndexOfProductFirmware)) {
              _tmpProductFirmware = null;
            } else {
              _tmpProductFirmware = _cursor.getString(_cursorIndexOfProductFirmware);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            _item = new SnapshotEntity(_tmpId,_tmpAircraftSn,_tmpReadAt,_tmpDurationSec,_tmpDistanceM,_tmpFlights,_tmpFirmware,_tmpProductFirmware,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns at most limit unsynced read events, oldest atMillis first. Stamping them with
  // markReadEventsSynced moves the next call on to later events, the same as pendingSnapshots does
  // with markSynced.
  @Override
  public Object pendingReadEvents(final int limit,
      final Continuation<? super List<ReadEventEntity>> $completion) {
    final String _sql = "SELECT * FROM read_events WHERE syncedAt IS NULL ORDER BY atMillis ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReadEventEntity>>() {
      @Override
      @NonNull
      public List<ReadEventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "atMillis");
          final int _cursorIndexOfOutcome = CursorUtil.getColumnIndexOrThrow(_cursor, "outcome");
          final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<ReadEventEntity> _result = new ArrayList<ReadEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReadEventEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAtMillis;
            _tmpAtMillis = _cursor.getLong(_cursorIndexOfAtMillis);
            final String _tmpOutcome;
            _tmpOutcome = _cursor.getString(_cursorIndexOfOutcome);
            final String _tmpProductType;
            if (_cursor.isNull(_cursorIndexOfProductType)) {
              _tmpProductType = null;
            } else {
              _tmpProductType = _cursor.getString(_cursorIndexOfProductType);
            }
            final Integer _tmpAttempts;
            // attempts stays null when the column is NULL, so an unknown count is not reported as
            // 0.
            if (_cursor.isNull(_cursorIndexOfAttempts)) {
              _tmpAttempts = null;
            } else {
              _tmpAttempts = _cursor.getInt(_cursorIndexOfAttempts);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            _item = new ReadEventEntity(_tmpId,_tmpAtMillis,_tmpOutcome,_tmpProductType,_tmpAttempts,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every field mapped in this class is a primitive, a boxed number
  // or a String, so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
