package com.evnotix.fleet.rules

import com.evnotix.fleet.catalog.RuleBase
import com.evnotix.fleet.catalog.RuleDef
import com.evnotix.fleet.catalog.Trigger

/**
 * Evalúa reglas de mantenimiento ([RuleDef]) contra las acumulaciones de un sujeto.
 *
 * **Tiempo antes del límite.** Para cada trigger:
 *  - Con interval: `usado = medida actual − medida al último servicio` (o cero si no hay
 *    medida en el baseline). En días: `now − atMillis`.
 *  - Con limit: `usado = medida actual` (p. ej. el voltaje de celda comparado con el tope).
 *  - Tiempo restante (en la unidad de la base) = `umbral − usado`. <= 0 ⇒ vencido.
 *  - Progreso = `usado / umbral` (para la base de salud se mide hacia abajo desde 100 %).
 *  - Salud (limit con base BATTERY_HEALTH_PCT): el "umbral" es `100 − limit` — la capacidad máxima que
 *    puede perderse antes de tocar el límite; el progreso es la fracción ya perdida.
 *
 * Estado por regla: vencido si alguno de sus triggers ya cruzó su límite; "por vencer" si el trigger
 * de mayor progreso está dentro de [RuleDef.warnFraction]; si no, OK.
 */
object RuleEngine {

    private const val MS_PER_DAY = 86_400_000.0

    /** Evalúa [def] para el sujeto. Devuelve null si ningún trigger es aplicable. */
    fun evaluate(
        def: RuleDef,
        subjectId: String,
        subjectLabel: String,
        measures: Measures,
        baseline: ServiceBaseline?,
        now: Long,
    ): RuleEval? {
        // Evalúa cada trigger y queda con el de mayor progreso (lo más cargado = lo que manda).
        val outcomes = def.triggers.mapNotNull { evaluateTrigger(def, it, measures, baseline, now) }
        if (outcomes.isEmpty()) return null
        val worst = outcomes.maxByOrNull { it.progress } ?: return null
        val status = when {
            // Any crossed trigger makes the rule overdue, even when it is not the leading one.
            outcomes.any { it.remaining <= 0.0 } -> RuleStatus.OVERDUE
            // With warnFraction 0.1, progress of 0.9 or more counts as due soon.
            worst.progress >= 1.0 - def.warnFraction -> RuleStatus.DUE_SOON
            else -> RuleStatus.OK
        }
        // Progress is clamped to 0..1, but remaining keeps its sign, so overdue amounts show as
        // negative values.
        return RuleEval(
            def = def,
            subjectId = subjectId,
            subjectLabel = subjectLabel,
            leading = worst.trigger,
            remaining = worst.remaining,
            status = status,
            progress = worst.progress.coerceIn(0.0, 1.0).toFloat(),
        )
    }

    private fun evaluateTrigger(
        def: RuleDef,
        trigger: Trigger,
        measures: Measures,
        baseline: ServiceBaseline?,
        now: Long,
    ): Outcome? {
        // Monitores por umbral (precondición de seguridad).
        trigger.limit?.let { limit ->
            if (limit <= 0.0) return null
            // A trigger with a limit is judged only against that limit, and its interval is
            // ignored. A missing measure skips the trigger.
            val used = measures.of(trigger.base) ?: return null
            return if (trigger.base == RuleBase.BATTERY_HEALTH_PCT) {
                // La salud compara hacia abajo desde 100 %: margen = salud actual − límite; progreso =
                // pérdida ya incurrida frente a la pérdida admisible (100 − limit).
                val loss = 100.0 - used
                val budget = 100.0 - limit
                // Example: health 85 %, limit 80 %. Remaining is 5, and a loss of 15 against a
                // budget of 20 gives progress 0.75.
                Outcome(trigger, remaining = used - limit, progress = (loss / budget).coerceAtLeast(0.0))
            } else {
                Outcome(trigger, remaining = limit - used, progress = used / limit)
            }
        }
        // Servicios periódicos por delta desde el último baseline.
        val interval = trigger.interval ?: return null
        if (interval <= 0.0) return null
        val used = when (trigger.base) {
            RuleBase.DAYS -> {
                baseline ?: return null // sin baseline no hay "cuándo se hizo" -> no se puede juzgar
                (now - baseline.atMillis) / MS_PER_DAY
            }
            else -> {
                val current = measures.of(trigger.base) ?: return null
                val atService = baseline?.of(trigger.base)
                // With no baseline value for this base, used is zero, so counting starts from the
                // current reading. For example, 120 h with no baseline and a 50 h interval leaves
                // 50 h.
                current - (atService ?: current)
            }
        }
        // A negative delta, from a reading below the baseline or a baseline time after now, skips
        // the trigger.
        if (used < 0.0) return null
        return Outcome(trigger, remaining = interval - used, progress = used / interval)
    }

    /**
     * Construye [Measures] de batería. La deriva de celdas solo cuenta con carga ≥ 95 %; la salud es
     * la capacidad real frente a la nominal. Cualquiera null = esa regla aún no aplica.
     */
    fun batteryMeasures(
        cycles: Int?,
        ageDays: Double?,
        idleDays: Double?,
        daysSinceFullCharge: Double?,
        cellDeltaV: Double?,
        chargePct: Int?,
        fullChargeMah: Int?,
        nominalMah: Int?,
    ): Measures = Measures(
        cycles = cycles?.toDouble(),
        ageDays = ageDays,
        idleDays = idleDays,
        daysSinceFullCharge = daysSinceFullCharge,
        cellDeltaV = if (chargePct != null && chargePct >= 95) cellDeltaV else null,
        healthPct = if (fullChargeMah != null && nominalMah != null && nominalMah > 0)
            fullChargeMah * 100.0 / nominalMah else null,
    )

    private data class Outcome(val trigger: Trigger, val remaining: Double, val progress: Double)
}
