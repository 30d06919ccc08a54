package com.evnotix.fleet.rules

import com.evnotix.fleet.catalog.RuleDef
import com.evnotix.fleet.catalog.RuleKind
import com.evnotix.fleet.catalog.Trigger

/** Evaluación de una regla para un sujeto concreto (una aeronave o una batería). */
data class RuleEval(
    val def: RuleDef,
    val subjectId: String,
    /** Nombre legible del sujeto. */
    val subjectLabel: String,
    /** Trigger que manda el estado: el de mayor progreso. */
    val leading: Trigger,
    /** Tiempo restante en [leading].base hasta su umbral; <= 0 ⇒ vencido. */
    val remaining: Double,
    val status: RuleStatus,
    /** Progreso del trigger que manda, acotado a 0..1. */
    val progress: Float,
) {
    /** Indica si la regla está bloqueada ([RuleDef.locked]). */
    val locked: Boolean get() = def.locked

    /** Verdadero para reglas de tipo [RuleKind.LIMIT]. */
    val terminal: Boolean get() = def.kind == RuleKind.LIMIT
}
