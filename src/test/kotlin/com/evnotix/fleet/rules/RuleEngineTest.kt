/*
 * Unit-tests RuleEngine with no Android runtime. evaluate takes a rule, the current measures and
 * an optional service baseline, and returns the remaining amount, the progress and a status. It
 * may also return null when a trigger has nothing to count from. batteryMeasures derives the cell
 * delta and the health percentage from raw battery values. Every case is traced with round
 * numbers, so each expected value can be checked by hand.
 */
package com.evnotix.fleet.rules

import com.evnotix.fleet.catalog.RuleBase.*
import com.evnotix.fleet.catalog.RuleDef
import com.evnotix.fleet.catalog.RuleKind
import com.evnotix.fleet.catalog.RuleKind.INTERVAL
import com.evnotix.fleet.catalog.RuleKind.LIMIT
import com.evnotix.fleet.catalog.RuleScope
import com.evnotix.fleet.catalog.Trigger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RuleEngineTest {
    private val now = 1_700_000_000_000L

    /**
     * The default warnFraction of 0.2 makes a rule DUE_SOON from 80 % progress.
     */
    private fun rule(kind: RuleKind, vararg t: Trigger, warn: Double = 0.2) =
        RuleDef("R", "Regla", RuleScope.AIRCRAFT, kind, t.toList(), warnFraction = warn)

    private fun eval(def: RuleDef, m: Measures, b: ServiceBaseline? = null) =
        RuleEngine.evaluate(def, "S", "Sujeto", m, b, now)

    private fun check(e: RuleEval?, remaining: Double, progress: Float, status: RuleStatus) {
        assertEquals(remaining, e!!.remaining, 1e-9)
        assertEquals(progress, e.progress, 1e-6f)
        assertEquals(status, e.status)
    }

    /** An interval counts from now without a baseline, from it with one; DAYS needs a baseline. */
    @Test
    fun intervalWithAndWithoutBaseline() {
        val hours = rule(INTERVAL, Trigger(HOURS, interval = 100.0))
        // With no baseline, counting starts now, so all 100 h remain at progress 0.
        check(eval(hours, Measures(hours = 120.0)), 100.0, 0f, RuleStatus.OK)
        // With a baseline at 50 h, 120 − 50 = 70 h are used, leaving 30 h at 0.7.
        check(eval(hours, Measures(hours = 120.0), ServiceBaseline(now, hours = 50.0)), 30.0, 0.7f, RuleStatus.OK)
        val days = rule(INTERVAL, Trigger(DAYS, interval = 180.0))
        // DAYS has nothing to count from without a baseline, so evaluate returns null.
        assertNull(eval(days, Measures()))
        // A baseline 90 days ago on a 180-day interval leaves 90 days at 0.5.
        check(eval(days, Measures(), ServiceBaseline(now - 90 * 86_400_000L)), 90.0, 0.5f, RuleStatus.OK)
    }

    /** DUE_SOON from 1 − warnFraction, OVERDUE at remaining ≤ 0; the trigger with most progress leads. */
    @Test
    fun statusAndLeadingTrigger() {
        val def = rule(INTERVAL, Trigger(HOURS, interval = 100.0), Trigger(FLIGHTS, interval = 1000.0), warn = 0.1)
        fun at(h: Double, f: Double) = eval(def, Measures(hours = h, flights = f), ServiceBaseline(now, 0.0, 0.0))
        // 0.85 is below 1 − 0.1 = 0.9, so OK; at exactly 0.9 the status becomes DUE_SOON.
        check(at(85.0, 500.0), 15.0, 0.85f, RuleStatus.OK)
        check(at(90.0, 500.0), 10.0, 0.9f, RuleStatus.DUE_SOON)
        // Hours are at 0.6 and flights at 0.95. FLIGHTS leads, so remaining is counted in flights:
        // 1000 − 950 = 50.
        val led = at(60.0, 950.0)
        assertEquals(FLIGHTS, led!!.leading.base)
        check(led, 50.0, 0.95f, RuleStatus.DUE_SOON)
        check(at(50.0, 1000.0), 0.0, 1f, RuleStatus.OVERDUE)
        // Remaining goes negative, to −50, while progress is capped at 1.
        check(at(150.0, 1000.0), -50.0, 1f, RuleStatus.OVERDUE)
    }

    /** LIMIT uses the measure itself (no baseline); health counts its loss against 100 − limit. */
    @Test
    fun limitAndHealth() {
        val cycles = rule(LIMIT, Trigger(BATTERY_CYCLES, limit = 400.0))
        // The baseline at 250 cycles is ignored: 400 − 300 leaves 100, and 300/400 = 0.75.
        check(eval(cycles, Measures(cycles = 300.0), ServiceBaseline(now, cycles = 250.0)), 100.0, 0.75f, RuleStatus.OK)
        val health = rule(LIMIT, Trigger(BATTERY_HEALTH_PCT, limit = 80.0))
        // Health 85 against a limit of 80: 15 lost of the 20 allowed gives 0.75, with 5 points
        // left.
        check(eval(health, Measures(healthPct = 85.0)), 5.0, 0.75f, RuleStatus.OK)
        check(eval(health, Measures(healthPct = 70.0)), -10.0, 1f, RuleStatus.OVERDUE)
    }

    /** The cell delta only counts at charge ≥ 95 %; health = full / nominal capacity. */
    @Test
    fun batteryMeasures() {
        fun m(charge: Int?, full: Int?, nominal: Int?) =
            RuleEngine.batteryMeasures(148, null, null, null, 0.03, charge, full, nominal)
        assertEquals(0.03, m(95, 5100, 6000).cellDeltaV!!, 0.0)
        // 5100 / 6000 mAh = 85 % health.
        assertEquals(85.0, m(95, 5100, 6000).healthPct!!, 1e-9)
        // At 94 % charge, below 95, no cell delta is reported.
        assertNull(m(94, 5100, 0).cellDeltaV)
        // With nominal capacity 0 and no charge, no health is given.
        assertNull(m(null, 5100, 0).healthPct)
    }
}
