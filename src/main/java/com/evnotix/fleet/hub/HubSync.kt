package com.evnotix.fleet.hub

import android.content.Context
import android.util.Log
import com.evnotix.fleet.data.MuninDao

/**
 * Sincroniza el snapshot de Room contra el Hub y devuelve el estado del
 * catálogo para las etiquetas locales.
 *
 * El flujo combina caché local con red directa del teléfono:
 *   1. subida oportunista de snapshots pendientes
 *   2. lookup explícito del avión filtrado cuando no hay snapshots pendientes
 */
class HubSync(
    private val context: Context,
    private val dao: MuninDao,
    private val appVersion: String,
) {
    suspend fun run(watchedAircraft: String? = null): Pair<SyncStatus, Map<String, AircraftState>> {
        // 1) Registro en el Hub (no-op si ya existe).
        if (!HubClient.ensureRegistered(context, appVersion)) {
            return status(registered = false) to emptyMap()
        }

        // 1.5) Informe de crash (si lo hubo) y telemetría de lecturas (cola Room).
        runCatching { CrashReporter.flush(context) }
        // Each step is wrapped separately so a crash-report or telemetry failure never blocks
        // snapshot sync.
        runCatching { subirEventos() }

        // 2) Snapshots pendientes.
        val snaps = dao.pendingSnapshots(BATCH)
        // With nothing pending, only the watched aircraft's state is fetched; with no watched
        // aircraft the map is empty.
        if (snaps.isEmpty()) {
            val watched = watchedAircraft?.let { HubClient.fetchState(context, it) }
            val estados = buildMap { if (watched != null && watchedAircraft != null) put(watchedAircraft, watched) }
            return status(registered = true) to estados
        }
        val aircraft = dao.allAircraft()

        // Keyed by serial number; if two aircraft share one, toMap keeps the last.
        val modelos = aircraft.mapNotNull { a -> a.productType?.takeIf(::isUsableModel)?.let { a.serialNumber to it } }.toMap()
        // Subida al Hub.

        val batt = dao.batteriesOfSnapshots(snaps.map { it.id }).groupBy { it.snapshotId }
        // A null upload result returns before markSynced, so these snapshots stay pending and are
        // sent again next cycle.
        val r = HubClient.upload(context, snaps, batt, modelos) ?: return status(registered = true) to emptyMap()

        val ts = System.currentTimeMillis()
        // Marked synced only after the Hub answered, and with the same timestamp reported as
        // lastSyncAt.
        dao.markSynced(snaps.map { it.id }, ts)
        Log.w(TAG, "Sincronizado: ${r.accepted} nuevas, ${r.duplicates} ya estaban")

        return status(registered = true, lastSyncAt = ts) to r.states
    }

    /**
     * Sube los eventos de telemetría de lecturas pendientes.
     * Best-effort: si falla, quedan en Room y se reintenta en el siguiente ciclo.
     */
    private suspend fun subirEventos() {
        val eventos = dao.pendingReadEvents(BATCH)
        if (eventos.isEmpty()) return
        if (!HubClient.reportReadEvents(context, eventos)) return
        val ts = System.currentTimeMillis()
        // Pruning only runs after a successful send.
        dao.markReadEventsSynced(eventos.map { it.id }, ts)
        // Retención básica: poda los eventos de más de 30 días.
        dao.pruneReadEvents(ts - RETENCION_EVENTOS_MS)
        Log.i(TAG, "Telemetría: ${eventos.size} eventos de lectura enviados")
    }

    suspend fun decideClaim(serialNumber: String, accept: Boolean): AircraftState? =
        HubClient.decideClaim(context, serialNumber, accept)

    /** Modelo válido: no vacío ni UNRECOGNIZED. */
    private fun isUsableModel(model: String): Boolean =
        !model.isBlank() && !model.equals("UNRECOGNIZED", ignoreCase = true)

    private suspend fun status(registered: Boolean, lastSyncAt: Long? = null): SyncStatus =
        SyncStatus(pending = dao.pendingCount(), lastSyncAt = lastSyncAt, registered = registered, neverReached = !registered)

    private companion object {
        const val TAG = "VDW-Munin"
        const val BATCH = 100
        // 30 × 86,400,000 = 2,592,000,000 ms, above Int range, hence the Long.
        const val RETENCION_EVENTOS_MS = 30L * 24 * 60 * 60 * 1000 // 30 días
    }
}
