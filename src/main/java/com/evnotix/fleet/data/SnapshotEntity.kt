package com.evnotix.fleet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Readings may be null; id defaults to 0, syncedAt and productFirmware to null.
 */
@Entity(tableName = "snapshots")
data class SnapshotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val aircraftSn: String,
    val readAt: Long,
    val durationSec: Double?,
    val distanceM: Double?,
    val flights: Int?,
    val firmware: String?,
    val productFirmware: String? = null,
    val syncedAt: Long? = null,
)
