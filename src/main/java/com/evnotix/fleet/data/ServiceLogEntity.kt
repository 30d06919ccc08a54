package com.evnotix.fleet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Una entrada del hojario de servicios de un sujeto: qué mantenimiento se hizo
 * y cuándo se hizo.
 *
 * El registro guarda los contadores al momento del servicio
 * ([atHours]/[atFlights]/[atCycles]).
 */
@Entity(tableName = "service_log")
data class ServiceLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** Identificador canónico del sujeto. */
    val subjectId: String,
    /** Código de la regla del catálogo. */
    val ruleCode: String,
    /** Nombre de la regla tal como se veía al registrar. */
    val ruleName: String,
    /** Fecha del servicio (epoch millis). */
    val atMillis: Long,
    /** Horas de vuelo al servicio; null si no se conocen. */
    val atHours: Double?,
    /** Cantidad de aterrizajes al servicio; null si no se conoce. */
    val atFlights: Double?,
    /** Cantidad de ciclos al servicio; null si no se conoce. */
    val atCycles: Double?,
    /** Nota libre. */
    val note: String?,
    /** De dónde vino: ORIGIN_* — registro local o del Centro de Servicios. */
    val origin: String = ORIGIN_LOCAL,
    /** Id del registro en el Centro de Servicios. */
    val remoteId: String? = null,
    /** Técnico que hizo el servicio. */
    val technician: String? = null,
    /** Repuestos cambiados. */
    val parts: String? = null,
) {
    /**
     * Values for origin; new entries default to ORIGIN_LOCAL. These strings are written into
     * stored rows, so changing one stops existing rows from matching it.
     */
    companion object {
        const val ORIGIN_LOCAL = "LOCAL"
        /**
         * Pairs with remoteId, which holds the Service Center's own record id and otherwise
         * defaults to null.
         */
        const val ORIGIN_SERVICE = "SERVICE_CENTER"
    }
}
