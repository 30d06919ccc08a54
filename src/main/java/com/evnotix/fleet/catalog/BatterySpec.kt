package com.evnotix.fleet.catalog

/**
 * Spec de uma bateria.
 */
data class BatterySpec(
    val model: String?,
    val nominalCapacityMah: Int?,
    val cells: Int?,
    val healthWarnPct: Double?,
    /** (carga%, dias) — armazenagem por faixa de nível. */
    val storageDaysByChargePct: List<Pair<Int, Int>> = emptyList(),
    /** true enquanto a tabela de armazenagem não for verificada. */
    val storageUnverified: Boolean = true,
)
