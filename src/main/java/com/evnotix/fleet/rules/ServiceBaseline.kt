package com.evnotix.fleet.rules

import com.evnotix.fleet.catalog.RuleBase

/**
 * Valores acumulados (horas, vuelos, distancia, ciclos) registrados en el instante [atMillis].
 */
data class ServiceBaseline(
    val atMillis: Long,
    val hours: Double? = null,
    val flights: Double? = null,
    val distanceKm: Double? = null,
    val cycles: Double? = null,
) {
    /** Tu valor acumulado en [base], o null si esta línea base no lo tiene. */
    fun of(base: RuleBase): Double? = when (base) {
        // Bases not listed here fall to the else branch and give null, the same as an unrecorded
        // value.
        RuleBase.HOURS -> hours
        RuleBase.FLIGHTS -> flights
        RuleBase.DISTANCE_KM -> distanceKm
        RuleBase.BATTERY_CYCLES -> cycles
        else -> null
    }
}
