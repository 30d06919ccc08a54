/*
 * Holds one aircraft telemetry reading with its batteries, and turns the raw second and metre
 * totals into hours and kilometres.
 */
package com.evnotix.fleet.sdk

/**
 * Snapshot consolidado de una lectura de telemetría del aircraft.
 */
data class AircraftReading(
    val readAt: Long,
    val connected: Boolean,
    val serialNumber: String?,
    val productType: String?,
    val firmware: String?,
    /** Firmware del producto. */
    val productFirmware: String? = null,
    val totalDurationSec: Double?,
    val totalDistanceM: Double?,
    val totalFlights: Int?,
    val batteries: List<BatteryReading>,
) {
    /**
     * For example, 7200 seconds gives 2.0 hours; a null duration stays null.
     */
    val totalHours: Double? get() = totalDurationSec?.let { it / 3600.0 }
    val totalKm: Double? get() = totalDistanceM?.let { it / 1000.0 }

    /**
     * True if at least one of the three lifetime counters was read.
     */
    val hasCounters: Boolean
        get() = totalDurationSec != null || totalDistanceM != null || totalFlights != null
}
