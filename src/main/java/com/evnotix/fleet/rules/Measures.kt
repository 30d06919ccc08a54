package com.evnotix.fleet.rules

import com.evnotix.fleet.catalog.RuleBase

/**
 * Estado actual de las magnitudes acumuladas de un sujeto (aeronave o batería), en la unidad base de
 * cada [RuleBase].
 */
data class Measures(
    /** Horas de vuelo totales. */
    val hours: Double? = null,
    /** Número de vuelos. */
    val flights: Double? = null,
    /** Distancia acumulada, en km. */
    val distanceKm: Double? = null,
    /** Ciclos de carga de la batería. */
    val cycles: Double? = null,
    /** Antigüedad de la batería, en días. */
    val ageDays: Double? = null,
    /** Días de inactividad. */
    val idleDays: Double? = null,
    /** Días desde la última carga completa. */
    val daysSinceFullCharge: Double? = null,
    /** Deriva de voltaje entre celdas, en voltios. */
    val cellDeltaV: Double? = null,
    /** Salud relativa de la capacidad real frente a la nominal, en %. */
    val healthPct: Double? = null,
) {
    /** Valor de [base] en estos datos, o null si esa magnitud no está disponible. */
    fun of(base: RuleBase): Double? = when (base) {
        // Each base maps to its own field. A null field means that measure is unknown, and
        // evaluation skips any trigger that depends on it. DAYS always yields null here.
        RuleBase.HOURS -> hours
        RuleBase.FLIGHTS -> flights
        RuleBase.DISTANCE_KM -> distanceKm
        RuleBase.BATTERY_CYCLES -> cycles
        RuleBase.BATTERY_AGE_DAYS -> ageDays
        RuleBase.BATTERY_IDLE_DAYS -> idleDays
        RuleBase.BATTERY_DAYS_SINCE_FULL_CHARGE -> daysSinceFullCharge
        RuleBase.BATTERY_CELL_DELTA_V -> cellDeltaV
        RuleBase.BATTERY_HEALTH_PCT -> healthPct
        RuleBase.DAYS -> null // resuelto contra el calendario, no contra las mediciones
    }
}
