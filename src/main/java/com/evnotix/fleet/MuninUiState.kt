package com.evnotix.fleet

import com.evnotix.fleet.catalog.MaintenanceCatalog
import com.evnotix.fleet.data.Delta
import com.evnotix.fleet.data.LogEntry
import com.evnotix.fleet.hub.SyncStatus
import com.evnotix.fleet.rules.RuleEval
import com.evnotix.fleet.sdk.AircraftReading
import com.evnotix.fleet.sdk.SdkState
import com.evnotix.fleet.update.UpdateInfo

/** Single UI state snapshot for the horometer screen. */
data class MuninUiState(
    val sdk: SdkState = SdkState(),
    val busy: Boolean = false,
    val reading: AircraftReading? = null,
    val aircraftRules: List<RuleEval> = emptyList(),
    val batteryRules: List<RuleEval> = emptyList(),
    val batteryHealth: Map<String, Double> = emptyMap(),
    val catalog: MaintenanceCatalog? = null,
    val delta: Delta? = null,
    val snapshots: Int = 0,
    val notice: String? = null,
    val appKeyStatus: String = "",
    val version: String = "",
    val update: UpdateInfo? = null,
    val updating: Boolean = false,
    val showLogbook: Boolean = false,
    val logbook: List<LogEntry> = emptyList(),
    val serviceCenter: String? = null,
    val pendingClaimFrom: String? = null,
    val sync: SyncStatus = SyncStatus(),
)
