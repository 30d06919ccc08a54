/*
 * Snapshot of SDK registration, error text and product link; defaults mean unregistered and
 * disconnected.
 */
package com.evnotix.fleet.sdk

data class SdkState(

    val registered: Boolean = false,

    val error: String? = null,

    val productConnected: Boolean = false,
)
