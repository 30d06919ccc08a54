package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools

/**
 * Reads the full-charge capacity of battery [bay].
 */
suspend fun readBatteryCapacity(bay: Int): Int? =
    Msdk.get(KeyTools.createKey(BatteryKey.KeyFullChargeCapacity, bay))
