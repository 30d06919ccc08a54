/*
 * Holds one crash record with a timestamp, a kind, a summary and the full detail.
 */
package com.evnotix.fleet.hub

data class CrashReport(
    val at: Long,
    val kind: String,
    val summary: String,
    val detail: String,
)
