package com.evnotix.fleet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Un evento de lectura, exitoso o no.
 */
@Entity(tableName = "read_events")
data class ReadEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** Momento de la lectura (epoch millis). */
    val atMillis: Long,
    /** Resultado: OK, TIMEOUT, NO_COUNTERS, NO_CATALOG, DISCONNECTED, NO_SERIAL. */
    val outcome: String,
    /** Tipo de producto identificado, si lo hay. */
    val productType: String? = null,
    /** Cantidad de intentos de lectura. */
    val attempts: Int? = null,
    /** Momento de sincronización (epoch millis); null = pendiente. */
    val syncedAt: Long? = null,
) {
    /**
     * Allowed values for outcome. The column is a plain String, so the type itself accepts any
     * text. These strings are stored as written, so renaming one leaves older rows with the old
     * spelling.
     */
    companion object {
        const val OUTCOME_OK = "OK"
        const val OUTCOME_TIMEOUT = "TIMEOUT"
        const val OUTCOME_NO_COUNTERS = "NO_COUNTERS"
        const val OUTCOME_NO_CATALOG = "NO_CATALOG"
        const val OUTCOME_DISCONNECTED = "DISCONNECTED"
        const val OUTCOME_NO_SERIAL = "NO_SERIAL"
    }
}
