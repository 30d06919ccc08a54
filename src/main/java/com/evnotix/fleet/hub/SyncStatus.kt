/*
 * Carries one sync outcome; HubSync.status sets neverReached to the opposite of registered.
 */
package com.evnotix.fleet.hub

/**
 * Defaults describe an unregistered, never-synced state with nothing pending.
 */
data class SyncStatus(
    val pending: Int = 0,
    val lastSyncAt: Long? = null,
    val registered: Boolean = false,
    val neverReached: Boolean = true,
)
