package com.evnotix.fleet.sdk

import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.KeyTools

/**
 * Reads the charge remaining in battery [bay], in percent.
 */
suspend fun readBatteryCharge(bay: Int): Int? =
    Msdk.get(KeyTools.createKey(BatteryKey.KeyChargeRemainingInPercent, bay))
