/*
 * Bundles one fleet evaluation: aircraft and battery rule results, delta, snapshot total and
 * per-battery pack health.
 */
package com.evnotix.fleet.data

import com.evnotix.fleet.rules.RuleEval

data class FleetState(
    val aircraftRules: List<RuleEval>,
    val batteryRules: List<RuleEval>,
    val delta: Delta?,
    val totalSnapshots: Int,
    /** Saúde do pack por bateria. */
    val batteryHealthPct: Map<String, Double>,
)
