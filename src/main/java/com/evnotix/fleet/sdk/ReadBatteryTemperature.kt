package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools

/**
 * Reads the temperature of battery [bay].
 */
suspend fun readBatteryTemperature(bay: Int): Double? =
    Msdk.get(KeyTools.createKey(BatteryKey.KeyBatteryTemperature, bay))
