/*
 * Names the domain a rule belongs to, which rulesFor filters on.
 */
package com.evnotix.fleet.catalog

enum class RuleScope { AIRCRAFT, BATTERY }
