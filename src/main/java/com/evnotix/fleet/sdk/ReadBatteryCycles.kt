package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools

/**
 * Reads the number of discharges of battery [bay].
 */
suspend fun readBatteryCycles(bay: Int): Int? =
    Msdk.get(KeyTools.createKey(BatteryKey.KeyNumberOfDischarges, bay))
