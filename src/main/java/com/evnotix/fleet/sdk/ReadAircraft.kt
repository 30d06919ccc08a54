/*
 * Reads a snapshot of the aircraft's connection, identity, firmware, lifetime flight totals and up
 * to two battery readings by starting every Msdk.get read concurrently, then waits for them all
 * and assembles one AircraftReading. The public wrapper opens its own scope for callers that have
 * none.
 */
package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.product.ProductType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Every async starts at once and is awaited only while building the result, so the reads overlap
 * rather than run one after another.
 */
internal suspend fun CoroutineScope.readAircraft(): AircraftReading {
    val connected = async { Msdk.get<Boolean>(KeyTools.createKey(FlightControllerKey.KeyConnection)) }
    val serial = async { Msdk.get<String>(KeyTools.createKey(FlightControllerKey.KeySerialNumber)) }
    val product = async { Msdk.get<ProductType>(KeyTools.createKey(ProductKey.KeyProductType)) }
    val firmware = async { Msdk.get<String>(KeyTools.createKey(FlightControllerKey.KeyFirmwareVersion)) }
    val productFirmware = async { Msdk.get<String>(KeyTools.createKey(ProductKey.KeyFirmwareVersion)) }
    val duration = async { Msdk.get<Double>(KeyTools.createKey(FlightControllerKey.KeyAircraftTotalFlightDuration)) }
    val distance = async { Msdk.get<Double>(KeyTools.createKey(FlightControllerKey.KeyAircraftTotalFlightDistance)) }
    val flights = async { Msdk.get<Int>(KeyTools.createKey(FlightControllerKey.KeyAircraftTotalFlightTimes)) }
    // Bays 0 and 1 are read in parallel, and filterNotNull drops any null result, so batteries
    // holds zero, one or two entries.
    val bays = (0 until 2).map { index -> async { readBatteryReading(index) } }
    // This timestamp is taken after the reads are launched but before any is awaited, so it marks
    // their start, not their completion.
    val readAt = System.currentTimeMillis()
    return AircraftReading(
        readAt = readAt,
        connected = connected.await() ?: false,
        serialNumber = serial.await(),
        productType = product.await()?.toString(),
        firmware = firmware.await(),
        productFirmware = productFirmware.await(),
        totalDurationSec = duration.await(),
        totalDistanceM = distance.await(),
        totalFlights = flights.await(),
        batteries = bays.awaitAll().filterNotNull(),
    )
}

/**
 * Reads the aircraft block inside its own [coroutineScope].
 */
suspend fun readAircraft(): AircraftReading = coroutineScope {
    // The explicit receiver selects the CoroutineScope extension, so this call does not recurse
    // into the wrapper.
    this.readAircraft()
}
