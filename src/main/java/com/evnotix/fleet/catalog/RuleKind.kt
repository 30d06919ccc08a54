/*
 * Names the three kinds a maintenance rule can be.
 */
package com.evnotix.fleet.catalog

enum class RuleKind { INTERVAL, LIMIT, CHECK }
