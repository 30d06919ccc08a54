/*
 * Records aircraft readings, keeping one aircraft row, a snapshot history that grows only when
 * counters move, and one tracking row per battery, then evaluates maintenance rules against stored
 * service baselines. The record method upserts the aircraft, may insert a snapshot with its
 * battery rows, runs trackBattery for each battery and only then calls evaluate, which reads back
 * the battery rows just written. markServiced stores a service state that later evaluations turn
 * into a ServiceBaseline through baselineFor, and it appends a log row. The logbook method merges
 * those log rows with snapshots into one timeline. All persistence goes through the single
 * MuninDao.
 */
package com.evnotix.fleet.data

import com.evnotix.fleet.catalog.MaintenanceCatalog
import com.evnotix.fleet.catalog.RuleScope
import com.evnotix.fleet.rules.Measures
import com.evnotix.fleet.rules.RuleEngine
import com.evnotix.fleet.rules.RuleEval
import com.evnotix.fleet.rules.ServiceBaseline
import com.evnotix.fleet.sdk.AircraftReading
import com.evnotix.fleet.sdk.BatteryReading
import java.util.Calendar

/**
 * Orquesta la persistencia de lecturas, el seguimiento de baterías y la evaluación
 * de reglas de mantenimiento.
 */
class MuninRepository(private val dao: MuninDao) {

    /**
     * Registra una lectura y devuelve el estado actualizado (reglas, delta, salud de baterías).
     * Devuelve null si faltan datos suficientes (sin número de serie o sin contadores).
     * El catálogo es opcional: si es null solo se acumulan las lecturas, sin mantenimiento.
     */
    suspend fun record(reading: AircraftReading, catalog: MaintenanceCatalog?): FleetState? {
        // A missing serial number or missing counters returns null before anything is written.
        val aircraftSn = reading.serialNumber ?: return null
        if (!reading.hasCounters) return null
        val now = reading.readAt

        // The previous row is read before the upsert so that alias, productType and firstSeenAt
        // carry over. When there is no previous row, firstSeenAt becomes this reading's time.
        val previous = dao.aircraft(aircraftSn)
        dao.upsertAircraft(
            AircraftEntity(
                serialNumber = aircraftSn,
                alias = previous?.alias,
                productType = reading.productType ?: previous?.productType,
                firstSeenAt = previous?.firstSeenAt ?: now,
                lastSeenAt = now,
            )
        )

        // -- Historial: solo si los contadores cambiaron (o es la primera lectura) --
        val lastSnapshot = dao.lastTwoSnapshots(aircraftSn).firstOrNull()
        // A reading with the same duration, distance and flights as the stored snapshot writes no
        // history at all, and that includes its battery snapshots even when battery values differ.
        val changed = lastSnapshot == null || countersChanged(lastSnapshot, reading)
        if (changed) {
            // The returned id becomes the snapshotId that links each battery snapshot to this
            // aircraft snapshot.
            val snapshotId = dao.insertSnapshot(
                SnapshotEntity(
                    aircraftSn = aircraftSn,
                    readAt = now,
                    durationSec = reading.totalDurationSec,
                    distanceM = reading.totalDistanceM,
                    flights = reading.totalFlights,
                    firmware = reading.firmware,
                    productFirmware = reading.productFirmware,
                )
            )
            if (reading.batteries.isNotEmpty()) {
                dao.insertBatteries(reading.batteries.map { b ->
                    BatterySnapshotEntity(
                        snapshotId = snapshotId,
                        bay = b.bay,
                        batterySn = b.serialNumber,
                        cycles = b.cycles,
                        fullChargeMah = b.fullChargeMah,
                        temperatureC = b.temperatureC,
                        chargePct = b.chargePct,
                        manufacturedRaw = b.manufacturedRaw,
                        highVoltageSec = b.highVoltageSec,
                        cellDeltaV = b.cellDeltaV,
                    )
                })
            }
        }

        // -- Seguimiento por batería (ciclos, carga plena, fabricación) --
        reading.batteries.forEach { trackBattery(it, aircraftSn, now) }

        // -- Reglas, delta y estado --
        val (aircraftEvals, batteryEvals) = evaluate(reading, catalog, now)
        // The delta is measured against the snapshot captured before this call's insert, and it is
        // null on the first reading. snapshotCount runs after the insert, so it includes a
        // snapshot written by this call.
        return FleetState(
            aircraftRules = aircraftEvals,
            batteryRules = batteryEvals,
            delta = if (lastSnapshot != null) deltaBetween(lastSnapshot, reading) else null,
            totalSnapshots = dao.snapshotCount(aircraftSn),
            batteryHealthPct = healthByBattery(reading, catalog),
        )
    }

    /**
     * "Anotar como hecho hoy": captura el mantenimiento con la métrica actual (horas,
     * vuelos, km del equipo y, para baterías, ciclos) y lo anota en el registro de servicios.
     * No toca los contadores del SDK — solo fija la línea base de la regla. Devuelve false
     * si la regla está bloqueada o es terminal.
     */
    suspend fun markServiced(eval: RuleEval, reading: AircraftReading, now: Long): Boolean {
        // A locked or terminal rule returns false and writes nothing.
        if (eval.locked || eval.terminal) return false
        // For battery-scoped rules, the cycles come from the battery in this reading whose serial
        // equals subjectId. If no such battery exists, or it reports no cycles, atCycles is null.
        // Aircraft rules always store null here.
        val cyclesAtMark = if (eval.def.scope == RuleScope.BATTERY) {
            reading.batteries.firstOrNull { it.serialNumber == eval.subjectId }?.cycles?.toDouble()
        } else null

        // This state is what evaluate later reads back as the rule's baseline for this subject and
        // rule code, so it sets the point from which the next interval is counted.
        dao.upsertServiceState(
            ServiceStateEntity(
                subjectId = eval.subjectId,
                ruleCode = eval.def.code,
                atMillis = now,
                atHours = reading.totalHours,
                atFlights = reading.totalFlights?.toDouble(),
                atDistanceKm = reading.totalKm,
                atCycles = cyclesAtMark,
            )
        )
        // The log row keeps the rule name as it is at marking time and has no note. This is the
        // entry logbook shows as a service.
        dao.insertServiceLog(
            ServiceLogEntity(
                subjectId = eval.subjectId,
                ruleCode = eval.def.code,
                ruleName = eval.def.name,
                atMillis = now,
                atHours = reading.totalHours,
                atFlights = reading.totalFlights?.toDouble(),
                atCycles = cyclesAtMark,
                note = null,
            )
        )
        return true
    }

    /** Línea de tiempo unificada (lecturas + servicios), más reciente primero. */
    suspend fun logbook(aircraftSn: String, limit: Int = 200): List<LogEntry> {
        val snapshots = dao.recentSnapshots(aircraftSn, limit)
        // Each entry is diffed against the entry at i + 1. The last entry has no neighbour, so its
        // deltas are null. Example: 7200 s against 3600 s gives deltaHours 1.0.
        val readings: List<LogEntry> = snapshots.mapIndexed { i, s ->
            val older = snapshots.getOrNull(i + 1)
            // Seconds become hours and metres become kilometres, so 5400 s and 12500 m give 1.5 h
            // and 12.5 km.
            LogEntry.Reading(
                at = s.readAt,
                hours = s.durationSec?.let { it / 3600.0 },
                km = s.distanceM?.let { it / 1000.0 },
                flights = s.flights,
                deltaHours = if (older?.durationSec != null && s.durationSec != null)
                    (s.durationSec - older.durationSec) / 3600.0 else null,
                deltaFlights = if (older?.flights != null && s.flights != null)
                    s.flights - older.flights else null,
            )
        }
        // onBattery is true whenever the subject is not the aircraft serial. certified is true
        // only for rows whose origin is ORIGIN_SERVICE.
        val services: List<LogEntry> = dao.recentServiceLog(aircraftSn, limit).map { e ->
            LogEntry.Service(
                at = e.atMillis,
                ruleName = e.ruleName,
                hours = e.atHours,
                flights = e.atFlights?.toInt(),
                cycles = e.atCycles?.toInt(),
                onBattery = e.subjectId != aircraftSn,
                certified = e.origin == ServiceLogEntity.ORIGIN_SERVICE,
                technician = e.technician,
                parts = e.parts,
            )
        }
        // Each source is capped at limit separately, so the merged list can hold up to twice limit
        // entries.
        return (readings + services).sortedByDescending { it.at }
    }

    /**
     * Both lists are empty when there is no catalog or no aircraft serial. Otherwise each list is
     * sorted by status, then by progress.
     */
    private suspend fun evaluate(
        reading: AircraftReading,
        catalog: MaintenanceCatalog?,
        now: Long,
    ): Pair<List<RuleEval>, List<RuleEval>> {
        if (catalog == null) return emptyList<RuleEval>() to emptyList()
        val aircraftKey = reading.serialNumber ?: return emptyList<RuleEval>() to emptyList()

        // Mapa {(subjectId, ruleCode) -> estado de servicio} de los servicios registrados.
        val subjects = buildList {
            // The aircraft serial and every battery serial present in the reading are the subjects
            // whose service states are loaded. Batteries without a serial are left out.
            add(aircraftKey)
            reading.batteries.forEach { b -> b.serialNumber?.let(::add) }
        }
        // If two states share a subject and rule code, associateBy keeps the last one.
        val states = dao.serviceStates(subjects)
            .associateBy { it.subjectId to it.ruleCode }

        // A single Measures value is shared by every aircraft-scoped rule.
        val m = Measures(reading.totalHours, reading.totalFlights?.toDouble(), reading.totalKm)

        // Rules for which RuleEngine.evaluate returns null are dropped.
        val aircraftEvals = catalog.rulesFor(RuleScope.AIRCRAFT).mapNotNull { def ->
            RuleEngine.evaluate(def, aircraftKey, catalog.modelName, m,
                baselineFor(states, aircraftKey, def.code), now)
        }

        val batteryEvals = buildList {
            reading.batteries.forEach { b ->
                val key = b.serialNumber ?: return@forEach
                // trackBattery has already stored this reading, so a cycle increase or a charge of
                // at least 95 % seen now makes idleDays or daysSinceFullCharge 0.
                val tracked = dao.battery(key)
                // Day counts are fractional because MS_PER_DAY is a Double. For example, a cycle
                // change 36 hours ago gives an idleDays of 1.5.
                val measures = RuleEngine.batteryMeasures(
                    cycles = b.cycles,
                    ageDays = ageDaysOf(b, now),
                    idleDays = tracked?.lastCycleChangeAt?.let { (now - it) / MS_PER_DAY },
                    daysSinceFullCharge = tracked?.lastFullChargeAt?.let { (now - it) / MS_PER_DAY },
                    cellDeltaV = b.cellDeltaV,
                    chargePct = b.chargePct,
                    fullChargeMah = b.fullChargeMah,
                    nominalMah = catalog.battery?.nominalCapacityMah,
                )
                // The label uses the last four characters of the serial, so "ABC12345" becomes
                // "Batería …2345".
                val label = "Batería …${key.takeLast(4)}"
                catalog.rulesFor(RuleScope.BATTERY).forEach { def ->
                    RuleEngine.evaluate(def, key, label, measures,
                        baselineFor(states, key, def.code), now)?.let { add(it) }
                }
            }
        }

        // A higher status ordinal sorts first. Among equal statuses, greater progress comes first.
        val byStatusThenProgress = compareByDescending<RuleEval> { it.status.ordinal }
            .thenByDescending { it.progress }
        return aircraftEvals.sortedWith(byStatusThenProgress) to
                batteryEvals.sortedWith(byStatusThenProgress)
    }

    /** Salud (%) por batería = full-charge actual / capacidad de catálogo. */
    private fun healthByBattery(
        reading: AircraftReading,
        catalog: MaintenanceCatalog?,
    ): Map<String, Double> {
        // A missing catalog, battery spec or nominal capacity gives an empty map. A non-positive
        // nominal also returns early, which avoids dividing by zero.
        val nominal = catalog?.battery?.nominalCapacityMah ?: return emptyMap()
        if (nominal <= 0) return emptyMap()
        return reading.batteries.mapNotNull { b ->
            val sn = b.serialNumber ?: return@mapNotNull null
            val full = b.fullChargeMah ?: return@mapNotNull null
            // For example, 4500 mAh measured against a nominal 5000 mAh gives 90.0.
            sn to full * 100.0 / nominal
        }.toMap()
    }

    private suspend fun trackBattery(
        battery: BatteryReading,
        aircraftSn: String,
        now: Long,
    ) {
        val key = battery.serialNumber ?: return
        val previous = dao.battery(key)

        // When the reading has no cycle count, the previously stored count is kept.
        val cycles = battery.cycles ?: previous?.lastCycles
        // Only a strict increase counts as a change. An equal or lower count keeps the old
        // timestamp.
        val cycleChanged = previous != null && battery.cycles != null
                && previous.lastCycles != null && battery.cycles > previous.lastCycles
        val lastCycleChangeAt = when {
            cycleChanged -> now
            else -> previous?.lastCycleChangeAt ?: now // primera vez: ancla al "ahora" (conservador)
        }
        // A null charge is treated as 0. A charge of 95 % or more stamps now; anything lower keeps
        // the previous stamp, which may be null.
        val lastFullChargeAt = if ((battery.chargePct ?: 0) >= 95) now else previous?.lastFullChargeAt

        dao.upsertBattery(
            BatteryEntity(
                serialNumber = key,
                aircraftSn = aircraftSn,
                firstSeenAt = previous?.firstSeenAt ?: now,
                lastSeenAt = now,
                lastCycles = cycles,
                lastCycleChangeAt = lastCycleChangeAt,
                lastFullChargeAt = lastFullChargeAt,
                manufacturedRaw = battery.manufacturedRaw ?: previous?.manufacturedRaw,
            )
        )
    }

    /**
     * The manufacture date arrives with a 1-based month, which is shifted to Calendar's 0-based
     * month.
     */
    private fun ageDaysOf(b: BatteryReading, now: Long): Double? {
        val (y, mo, d) = b.manufacturedYmd ?: return null
        val cal = Calendar.getInstance().apply {
            // clear resets the time fields, so the date resolves to midnight in the default time
            // zone.
            clear()
            set(y, mo - 1, d)
        }
        val ageMs = now - cal.timeInMillis
        // A manufacture date later than now yields a negative age and therefore null.
        return (ageMs / MS_PER_DAY).takeIf { it >= 0 }
    }

    /** True si cualquier métrica del equipo difiere de la última guardada. */
    private fun countersChanged(previous: SnapshotEntity, current: AircraftReading): Boolean =
        previous.durationSec != current.totalDurationSec ||
            previous.distanceM != current.totalDistanceM ||
            previous.flights != current.totalFlights

    /**
     * Hours and km are set only when both sides are known. For example, 3600 s followed by 10800 s
     * gives 2.0 hours.
     */
    private fun deltaBetween(previous: SnapshotEntity, current: AircraftReading): Delta =
        Delta(
            sinceAt = previous.readAt,
            hours = diff(previous.durationSec, current.totalDurationSec)?.div(3600.0),
            km = diff(previous.distanceM, current.totalDistanceM)?.div(1000.0),
            flights = if (previous.flights != null && current.totalFlights != null)
                current.totalFlights - previous.flights else null,
        )

    /**
     * Returns current minus previous, or null if either value is missing.
     */
    private fun diff(a: Double?, b: Double?): Double? = if (a == null || b == null) null else b - a

    companion object {
        private const val MS_PER_DAY = 86_400_000.0

        /**
         * Returns null when the subject has never been marked as serviced for this rule.
         */
        private fun baselineFor(
            states: Map<Pair<String, String>, ServiceStateEntity>,
            subjectId: String,
            ruleCode: String,
        ): ServiceBaseline? = states[subjectId to ruleCode]?.let {
            ServiceBaseline(
                atMillis = it.atMillis,
                hours = it.atHours,
                flights = it.atFlights,
                distanceKm = it.atDistanceKm,
                cycles = it.atCycles,
            )
        }
    }
}
