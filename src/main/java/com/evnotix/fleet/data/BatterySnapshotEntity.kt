package com.evnotix.fleet.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** Телеметрия одного аккумулятора в составе снимка. */
@Entity(
    tableName = "battery_snapshots",
    foreignKeys = [ForeignKey(
        entity = SnapshotEntity::class,
        parentColumns = ["id"],
        childColumns = ["snapshotId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("snapshotId")],
)
/**
 * One row per bay within a snapshot; deleting the parent snapshot cascades here. Leave id at 0L so
 * Room generates it. Null fields mean the value was not reported.
 */
data class BatterySnapshotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val snapshotId: Long,
    /** Слот аккумулятора. */
    val bay: Int,
    val batterySn: String?,
    val cycles: Int?,
    /** Полная ёмкость, mAh. */
    val fullChargeMah: Int?,
    /** Температура батареи, °C. */
    val temperatureC: Double?,
    val chargePct: Int?,
    val manufacturedRaw: String?,
    /** Накопленное время под высоким напряжением, сек. */
    val highVoltageSec: Long?,
    /** Разброс напряжения ячеек, В. */
    val cellDeltaV: Double?,
)
