package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools

/**
 * Reads the high-voltage storage time of battery [bay].
 */
suspend fun readBatteryHighVoltage(bay: Int): Long? =
    Msdk.get(KeyTools.createKey(BatteryKey.KeyBatteryHighVoltageStorageTime, bay))
