package com.evnotix.fleet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Персистентная карточка борта — переживает перезапуск приложения. */
@Entity(tableName = "aircraft")
data class AircraftEntity(
    @PrimaryKey val serialNumber: String,
    val alias: String?,
    val productType: String?,
    val firstSeenAt: Long,
    val lastSeenAt: Long,
)
