package com.evnotix.fleet.data

/**
 * Entrada do log de uma aeronave: leitura de telemetria ([Reading]) ou
 * registro de serviço ([Service]).
 */
sealed interface LogEntry {
    val at: Long

    data class Reading(
        override val at: Long,
        val hours: Double?,
        val km: Double?,
        val flights: Int?,
        val deltaHours: Double?,
        val deltaFlights: Int?,
    ) : LogEntry {
        /**
         * Null deltas count as zero, so a reading is idle unless hours or flights went up. For
         * example, deltaHours 0.0 with deltaFlights null is idle, and a negative delta is also
         * idle.
         */
        val idle: Boolean get() = (deltaHours ?: 0.0) <= 0.0 && (deltaFlights ?: 0) <= 0
    }

    data class Service(
        override val at: Long,
        val ruleName: String,
        val hours: Double?,
        val flights: Int?,
        val cycles: Int?,
        val onBattery: Boolean,
        val certified: Boolean,
        val technician: String?,
        val parts: String?,
    ) : LogEntry
}
