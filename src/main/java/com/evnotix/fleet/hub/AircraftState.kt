/*
 * Holds per-aircraft values, all of which are null unless given.
 */
package com.evnotix.fleet.hub

data class AircraftState(
    val serviceCenter: String? = null,
    val pendingClaimFrom: String? = null,
    val alias: String? = null,
)
