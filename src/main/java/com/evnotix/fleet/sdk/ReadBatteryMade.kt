package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools

/**
 * Reads the manufactured date of battery [bay] as a string; `null` if unknown.
 */
suspend fun readBatteryMade(bay: Int): String? =
    Msdk.get(KeyTools.createKey(BatteryKey.KeyBatteryManufacturedDate, bay))?.toString()
