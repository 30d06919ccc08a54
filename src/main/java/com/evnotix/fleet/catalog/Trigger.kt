/*
 * Ties a rule to one base, with an optional interval and limit.
 */
package com.evnotix.fleet.catalog

data class Trigger(
    val base: RuleBase,
    val interval: Double? = null,
    val limit: Double? = null
)
