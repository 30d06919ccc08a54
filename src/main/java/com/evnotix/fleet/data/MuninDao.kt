/*
 * Room data access for the local store, all as suspend calls. It covers aircraft and their
 * snapshots, batteries and per-snapshot battery rows, service state and the service log, plus two
 * upload outboxes. A snapshot or read event is pending while its syncedAt is NULL. The pending
 * queries return such rows oldest first, and the mark calls stamp syncedAt on the ids that were
 * uploaded. Pruning removes read events only after they have been stamped.
 */
package com.evnotix.fleet.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface MuninDao {

    // ---- Aeronaves ----
    @Insert
    suspend fun insertSnapshot(snapshot: SnapshotEntity): Long

    /**
     * Room's upsert inserts the row, or updates the existing row with the same primary key.
     */
    @Upsert
    suspend fun upsertAircraft(aircraft: AircraftEntity)

    @Query("SELECT * FROM aircraft WHERE serialNumber = :sn")
    suspend fun aircraft(sn: String): AircraftEntity?

    @Query("SELECT * FROM aircraft ORDER BY lastSeenAt DESC")
    suspend fun allAircraft(): List<AircraftEntity>

    /** Contagem real, independente do limite da consulta recente. */
    @Query("SELECT COUNT(*) FROM snapshots WHERE aircraftSn = :sn")
    suspend fun snapshotCount(sn: String): Int

    /** Os [limit] snapshots mais recentes, do mais novo ao mais antigo. */
    @Query("SELECT * FROM snapshots WHERE aircraftSn = :sn ORDER BY readAt DESC LIMIT :limit")
    suspend fun recentSnapshots(sn: String, limit: Int): List<SnapshotEntity>

    /**
     * Returns at most two rows, newest first; an aircraft with zero or one snapshot yields a
     * shorter list, so callers must check the size before comparing.
     */
    @Query(
        """
        SELECT * FROM snapshots
        WHERE aircraftSn = :sn
        ORDER BY readAt DESC
        LIMIT 2
        """
    )
    suspend fun lastTwoSnapshots(sn: String): List<SnapshotEntity>

    // ---- Baterias ----
    @Query("SELECT * FROM batteries WHERE serialNumber = :sn")
    suspend fun battery(sn: String): BatteryEntity?

    @Upsert
    suspend fun upsertBattery(battery: BatteryEntity)

    /**
     * A list insert runs as one transaction in Room, so either every row is written or none is.
     */
    @Insert
    suspend fun insertBatteries(batteries: List<BatterySnapshotEntity>)

    /**
     * Room expands the list into the IN clause; an empty list matches no rows.
     */
    @Query("SELECT * FROM battery_snapshots WHERE snapshotId IN (:snapshotIds)")
    suspend fun batteriesOfSnapshots(snapshotIds: List<Long>): List<BatterySnapshotEntity>

    // ---- Estado de serviço ----
    @Query("SELECT * FROM service_state WHERE subjectId IN (:subjectIds)")
    suspend fun serviceStates(subjectIds: List<String>): List<ServiceStateEntity>

    /**
     * service_state is keyed by (subjectId, ruleCode), so a second record for the same subject and
     * rule replaces the first one.
     */
    @Upsert
    suspend fun upsertServiceState(state: ServiceStateEntity)

    // ---- Log ----
    @Insert
    suspend fun insertServiceLog(entry: ServiceLogEntity)

    /**
     * Newest entries first; limit caps how many are read.
     */
    @Query("SELECT * FROM service_log WHERE subjectId = :sn ORDER BY atMillis DESC LIMIT :limit")
    suspend fun recentServiceLog(sn: String, limit: Int): List<ServiceLogEntity>

    // ---- Sync (outbox) ----
    @Query("SELECT COUNT(*) FROM snapshots WHERE syncedAt IS NULL")
    suspend fun pendingCount(): Int

    /**
     * Oldest readings come first so uploads follow reading order; limit sets the batch size.
     */
    @Query("SELECT * FROM snapshots WHERE syncedAt IS NULL ORDER BY readAt ASC LIMIT :limit")
    suspend fun pendingSnapshots(limit: Int): List<SnapshotEntity>

    /**
     * Stamped rows drop out of pendingSnapshots and pendingCount; ids not present are ignored.
     */
    @Query("UPDATE snapshots SET syncedAt = :at WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<Long>, at: Long)

    // ---- Sync de eventos de leitura ----
    @Insert
    suspend fun insertReadEvent(event: ReadEventEntity)

    @Query("SELECT * FROM read_events WHERE syncedAt IS NULL ORDER BY atMillis ASC LIMIT :limit")
    suspend fun pendingReadEvents(limit: Int): List<ReadEventEntity>

    @Query("UPDATE read_events SET syncedAt = :at WHERE id IN (:ids)")
    suspend fun markReadEventsSynced(ids: List<Long>, at: Long)

    /**
     * Only stamped events are deleted; unsynced events stay whatever their age.
     */
    @Query("DELETE FROM read_events WHERE syncedAt IS NOT NULL AND atMillis < :before")
    suspend fun pruneReadEvents(before: Long)
}
