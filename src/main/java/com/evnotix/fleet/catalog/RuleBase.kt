/*
 * Lists the measures a rule trigger can be based on.
 */
package com.evnotix.fleet.catalog

enum class RuleBase {
    // Aircraft (airframe)
    HOURS, FLIGHTS, DISTANCE_KM, DAYS,
    // Battery
    BATTERY_CYCLES, BATTERY_AGE_DAYS, BATTERY_IDLE_DAYS,
    BATTERY_DAYS_SINCE_FULL_CHARGE, BATTERY_CELL_DELTA_V, BATTERY_HEALTH_PCT;

    /**
     * True only for names that start with BATTERY_.
     */
    val isBatteryBase: Boolean get() = name.startsWith("BATTERY_")
}
