package com.evnotix.fleet.sdk

/**
 * Snapshot de una batería.
 */
data class BatteryReading(
    val bay: Int,
    val serialNumber: String?,
    val cycles: Int?,
    val fullChargeMah: Int?,
    val temperatureC: Double?,
    val chargePct: Int?,
    val manufacturedRaw: String?,
    val highVoltageSec: Long?,
    /** Voltaje por celda en V (orden de celdas). */
    val cellVoltages: List<Double>? = null,
) {
    /** Delta entre celda más alta y más baja, en V. Null si hay menos de dos celdas. */
    val cellDeltaV: Double?
        get() = cellVoltages?.takeIf { it.size >= 2 }?.let { it.max() - it.min() }

    /**
     * Fecha de fabricación parseada de [manufacturedRaw]: extrae por regex los pares
     * "year"/"month"/"day" con valor numérico. Mes y día valen 1 si faltan.
     * Null si no hay año.
     */
    val manufacturedYmd: Triple<Int, Int, Int>?
        get() {
            val raw = manufacturedRaw ?: return null
            // Only quoted keys with plain digit values match, so signed or quoted numbers are
            // skipped. If a key repeats, associate keeps the last match.
            val fields = Regex("\"(year|month|day)\"\\s*:\\s*(\\d+)")
                .findAll(raw)
                .associate { it.groupValues[1] to it.groupValues[2].toInt() }
            // Year is required. Only a year Y gives (Y, 1, 1).
            val y = fields["year"] ?: return null
            val m = fields["month"] ?: 1
            val d = fields["day"] ?: 1
            return Triple(y, m, d)
        }
}
