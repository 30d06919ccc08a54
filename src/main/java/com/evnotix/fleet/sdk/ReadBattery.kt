/*
 * Builds one BatteryReading for a bay from a serial-number lookup followed by seven independent
 * reads started as child coroutines of the caller's scope, with cell voltages passed through Msdk
 * normalization.
 */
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
    // The serial read runs alone first, so a bay that yields no serial costs one lookup and starts
    // no child coroutines.
    val serial = Msdk.get(KeyTools.createKey(BatteryKey.KeySerialNumber, bay)) ?: return null

    // All seven async blocks are launched before the first await, so the reads overlap instead of
    // running one after another.
    val cyclesDeferred = async { readBatteryCycles(bay) }
    val capacityDeferred = async { readBatteryCapacity(bay) }
    val temperatureDeferred = async { readBatteryTemperature(bay) }
    val chargeDeferred = async { readBatteryCharge(bay) }
    val madeDeferred = async { readBatteryMade(bay) }
    val highVoltageDeferred = async { readBatteryHighVoltage(bay) }
    val cellsDeferred = async { readBatteryCells(bay) }

    // Awaiting each result in turn still takes only about as long as the slowest read.
    return BatteryReading(
        bay = bay,
        serialNumber = serial,
        cycles = cyclesDeferred.await(),
        fullChargeMah = capacityDeferred.await(),
        temperatureC = temperatureDeferred.await(),
        chargePct = chargeDeferred.await(),
        manufacturedRaw = madeDeferred.await(),
        highVoltageSec = highVoltageDeferred.await(),
        cellVoltages = Msdk.normalizeCellVoltages(cellsDeferred.await()),
    )
}
