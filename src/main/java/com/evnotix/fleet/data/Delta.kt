package com.evnotix.fleet.data

/** Изменение с предыдущего захвата данного борта. */
data class Delta(val sinceAt: Long, val hours: Double?, val km: Double?, val flights: Int?)
