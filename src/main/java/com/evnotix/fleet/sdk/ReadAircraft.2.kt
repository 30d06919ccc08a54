package com.evnotix.fleet.sdk

import kotlinx.coroutines.coroutineScope

/**
 * Reads the aircraft block inside its own [coroutineScope].
 */
suspend fun readAircraft(): AircraftReading = coroutineScope {
    // The scope returns only once any children started here finish; one failure cancels the rest.
    AircraftSection.readBlock()
}
