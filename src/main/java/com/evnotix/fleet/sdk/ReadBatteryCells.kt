package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools

/**
 * Reads the cell voltages of battery [bay].
 */
suspend fun readBatteryCells(bay: Int): List<Int>? =
    Msdk.get(KeyTools.createKey(BatteryKey.KeyCellVoltages, bay))
