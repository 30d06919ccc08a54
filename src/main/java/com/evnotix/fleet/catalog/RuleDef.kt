/*
 * Describes one maintenance rule with its domain, kind and triggers; warnFraction defaults to 0.2
 * and locked to true.
 */
package com.evnotix.fleet.catalog

data class RuleDef(
    val code: String,
    val name: String,
    val scope: RuleScope,
    val kind: RuleKind,
    val triggers: List<Trigger>,
    val warnFraction: Double = 0.2,
    val locked: Boolean = true,
    val quantity: Int? = null,
    val notes: String? = null,
    val source: String? = null
)
