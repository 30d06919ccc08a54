package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Reads the battery in [bay]. Returns null when no serial number can be read;
 * otherwise the remaining fields are fetched concurrently and awaited in order.
 */
internal suspend fun CoroutineScope.readBatteryReading(bay: Int): BatteryReading? {
    val serialKey = KeyTools.createKey(BatteryKey.KeySerialNumber, bay)
    // The serial read gates everything else: when it yields null, none of the other reads is
    // started.
    val serial = Msdk.get(serialKey) as String? ?: return null

    // All seven reads start before any is awaited, so total time tracks the slowest read rather
    // than their sum.
    val cyclesDeferred = async { Msdk.cycles(bay) }
    val capacityDeferred = async { Msdk.capacity(bay) }
    val temperatureDeferred = async { Msdk.temperature(bay) }
    val chargeDeferred = async { Msdk.charge(bay) }
    val madeDeferred = async { Msdk.made(bay) }
    val highVoltageDeferred = async { Msdk.highVoltage(bay) }
    val cellsDeferred = async { Msdk.cells(bay) }

    return BatteryReading(
        bay = bay,
        serial = serial,
        cycles = cyclesDeferred.await(),
        capacity = capacityDeferred.await(),
        temperature = temperatureDeferred.await(),
        charge = chargeDeferred.await(),
        made = madeDeferred.await(),
        highVoltage = highVoltageDeferred.await(),
        cells = Msdk.normalizeCellVoltages(cellsDeferred.await()),
    )
}
