package com.evnotix.fleet.data

import androidx.room.Entity

/**
 * Último servicio conocido por (sujeto, regla): los contadores al momento del
 * servicio.
 */
@Entity(tableName = "service_state", primaryKeys = ["subjectId", "ruleCode"])
data class ServiceStateEntity(
    val subjectId: String,
    val ruleCode: String,
    val atMillis: Long,
    val atHours: Double?,
    val atFlights: Double?,
    val atDistanceKm: Double?,
    val atCycles: Double?,
)
