package com.evnotix.fleet.hub

/**
 * Duplicates are counted separately from accepted flights.
 */
data class UploadResult(
    /** Vuelos nuevos insertados. */
    val accepted: Int,
    /** Vuelos ya conocidos (ignorados). */
    val duplicates: Int,
    /** Estado operativo tras la subida. */
    val states: Map<String, AircraftState>,
)
