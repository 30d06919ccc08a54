package com.evnotix.fleet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnotix.fleet.MuninUiState
import com.evnotix.fleet.MuninViewModel
import com.evnotix.fleet.catalog.RuleBase
import com.evnotix.fleet.data.Delta
import com.evnotix.fleet.hub.SyncStatus
import com.evnotix.fleet.rules.RuleEval
import com.evnotix.fleet.rules.RuleStatus
import com.evnotix.fleet.sdk.BatteryReading
import com.evnotix.fleet.sdk.SdkState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/** Numbers and dates on this screen follow es-MX, not the device locale. */
private val HORO_ES = Locale("es", "MX")

/** Status colours outside the gold palette: OK and overdue must read apart from "por vencer". */
private val OK_GREEN = Color(0xFF6FBF73)
private val OVERDUE_RED = Color(0xFFE5534B)

@Composable
fun HorometerScreen(vm: MuninViewModel) {
    val ui by vm.ui.collectAsState()

    // The logbook replaces the whole screen while open.
    if (ui.showLogbook) {
        LogbookScreen(ui, onClose = vm::closeLogbook)
    } else {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Header(ui, onLogbook = { vm.openLogbook() })
            ui.notice?.let { Notice(it, onDismiss = { vm.dismissNotice() }) }
            SdkLine(ui.sdk, onRetry = { vm.retryRegistration() })
            UpdateOffer(ui, onUpdate = { vm.startUpdate() })
            ReadButton(ui.busy, onRead = { vm.refresh() })
            ReadingPanel(ui)
            RulesPanel("MANTENIMIENTO · AERONAVE", ui.aircraftRules, onServiced = vm::markServiced)
            RulesPanel("MANTENIMIENTO · BATERÍAS", ui.batteryRules, onServiced = vm::markServiced)
            ServiceCenterPanel(
                ui.serviceCenter, ui.pendingClaimFrom,
                onDecide = { accept -> vm.decideClaim(accept) },
            )
            SyncLine(ui.sync)
        }
    }
}

/** The framed card every section sits in; [edge] is the border colour. */
private fun Modifier.panel(edge: Color = Vdw.stroke): Modifier = this
    .fillMaxWidth()
    .clip(RoundedCornerShape(8.dp))
    .background(Vdw.surface)
    .border(1.dp, edge, RoundedCornerShape(8.dp))
    .padding(horizontal = 12.dp, vertical = 10.dp)

@Composable
private fun SectionTitle(text: String) {
    Text(
        text, color = Vdw.gold, fontSize = 12.sp,
        fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp,
    )
}

/** A label on the left, its value on the right; a missing value shows as a dash. */
@Composable
private fun Field(label: String, value: String?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = Vdw.gray, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value ?: "—", color = Vdw.white, fontSize = 13.sp)
    }
}

@Composable
private fun Header(ui: MuninUiState, onLogbook: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                "HORÓMETRO", color = Vdw.goldBright, fontSize = 17.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
            )
            Text("v${ui.version}", color = Vdw.gray, fontSize = 11.sp)
            Text(ui.appKeyStatus, color = Vdw.gray, fontSize = 11.sp)
        }
        // The logbook is keyed by serial, so the button only appears once a reading has one.
        if (ui.reading?.serialNumber != null) {
            TextButton(onLogbook, content = HorometerScreenLabels.logbook)
        }
    }
}

@Composable
private fun Notice(text: String, onDismiss: () -> Unit) {
    Row(
        Modifier.panel(edge = Vdw.gold.copy(alpha = 0.5f)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, color = Vdw.white, fontSize = 13.sp, modifier = Modifier.weight(1f))
        TextButton(onDismiss, content = HorometerScreenLabels.close)
    }
}

@Composable
private fun SdkLine(sdk: SdkState, onRetry: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        val status = when {
            sdk.registered -> "SDK registrado"
            sdk.error != null -> "SDK: ${sdk.error}"
            else -> "SDK sin registrar"
        }
        Column(Modifier.weight(1f)) {
            Text(status, color = if (sdk.registered) Vdw.white else Vdw.goldBright, fontSize = 12.sp)
            Text(
                if (sdk.productConnected) "Aeronave conectada" else "Sin aeronave conectada",
                color = Vdw.gray, fontSize = 12.sp,
            )
        }
        TextButton(onRetry, content = HorometerScreenLabels.retry)
    }
}

@Composable
private fun UpdateOffer(ui: MuninUiState, onUpdate: () -> Unit) {
    val update = ui.update ?: return
    Column(Modifier.panel(edge = Vdw.gold.copy(alpha = 0.5f))) {
        Text(
            "Actualización disponible: v${update.versionName}", color = Vdw.goldLight,
            fontSize = 14.sp, fontWeight = FontWeight.Medium,
        )
        update.notes?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = Vdw.gray, fontSize = 12.sp)
        }
        Spacer(Modifier.height(8.dp))
        Button(onUpdate, enabled = !ui.updating) {
            Text(if (ui.updating) "Descargando…" else "Actualizar")
        }
    }
}

@Composable
private fun ReadButton(busy: Boolean, onRead: () -> Unit) {
    Button(onRead, Modifier.fillMaxWidth(), enabled = !busy) {
        Text(if (busy) "Leyendo…" else "Leer aeronave", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun ReadingPanel(ui: MuninUiState) {
    Column(Modifier.panel()) {
        SectionTitle("AERONAVE")
        val reading = ui.reading
        if (reading == null) {
            Text("Sin lectura todavía.", color = Vdw.gray, fontSize = 13.sp)
        } else {
            Field("Leído", HORO_DATE.format(Date(reading.readAt)))
            Field("Número de serie", reading.serialNumber)
            Field("Modelo", reading.productType)
            Field("Firmware", reading.firmware)
            Field("Firmware del producto", reading.productFirmware)
            Field("Horas", reading.totalHours?.let { "${"%.1f".format(HORO_ES, it)} h" })
            Field("Distancia", reading.totalKm?.let { "${"%,.1f".format(HORO_ES, it)} km" })
            Field("Vuelos", reading.totalFlights?.let { "%,d".format(HORO_ES, it) })
            reading.batteries.forEach { battery ->
                HorizontalDivider(Modifier.padding(vertical = 6.dp), color = Vdw.stroke)
                BatteryBlock(battery, battery.serialNumber?.let { ui.batteryHealth[it] })
            }
        }
        ui.delta?.let { DeltaLine(it) }
        Text("${ui.snapshots} lecturas guardadas", color = Vdw.gray, fontSize = 11.sp)
        HorizontalDivider(Modifier.padding(vertical = 6.dp), color = Vdw.stroke)
        Text(
            ui.catalog?.let { "Catálogo: ${it.modelName} · v${it.catalogVersion}" }
                ?: "Sin catálogo de mantenimiento para este modelo",
            color = Vdw.gray, fontSize = 12.sp,
        )
    }
}

@Composable
private fun BatteryBlock(battery: BatteryReading, healthPct: Double?) {
    Text("Batería ${battery.bay}", color = Vdw.goldLight, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    Field("Número de serie", battery.serialNumber)
    Field("Carga", battery.chargePct?.let { "$it %" })
    Field("Ciclos", battery.cycles?.toString())
    Field("Temperatura", battery.temperatureC?.let { "${"%.1f".format(HORO_ES, it)} °C" })
    Field("Delta de celdas", battery.cellDeltaV?.let { "${"%.3f".format(HORO_ES, it)} V" })
    Field("Salud", healthPct?.let { "${"%.0f".format(HORO_ES, it)} %" })
}

@Composable
private fun DeltaLine(delta: Delta) {
    val parts = buildList {
        delta.hours?.let { add("${"%+.1f".format(HORO_ES, it)} h") }
        delta.km?.let { add("${"%+.1f".format(HORO_ES, it)} km") }
        delta.flights?.let { add("${"%+d".format(HORO_ES, it)} vuelos") }
    }.ifEmpty { listOf("Sin cambios") }
    Text(
        "${parts.joinToString(" · ")} desde ${HORO_DATE.format(Date(delta.sinceAt))}",
        color = Vdw.goldLight, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp),
    )
}

@Composable
private fun RulesPanel(title: String, rules: List<RuleEval>, onServiced: (RuleEval) -> Unit) {
    Column(Modifier.panel(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle(title)
        if (rules.isEmpty()) Text("Sin reglas que evaluar.", color = Vdw.gray, fontSize = 13.sp)
        rules.forEach { RuleRow(it, onServiced) }
    }
}

@Composable
private fun RuleRow(eval: RuleEval, onServiced: (RuleEval) -> Unit) {
    val (label, color) = when (eval.status) {
        RuleStatus.OK -> "OK" to OK_GREEN
        RuleStatus.DUE_SOON -> "Por vencer" to Vdw.goldBright
        RuleStatus.OVERDUE -> "Vencido" to OVERDUE_RED
    }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                eval.def.name, color = Vdw.white, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            Text(label, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                eval.subjectLabel, color = Vdw.gray, fontSize = 11.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
            Text(remainingText(eval), color = color, fontSize = 11.sp)
        }
        Spacer(Modifier.height(4.dp))
        LinearProgressIndicator(
            progress = { eval.progress },
            modifier = Modifier.fillMaxWidth(),
            color = color,
            trackColor = Vdw.stroke,
        )
        TextButton(
            onClick = { onServiced(eval) },
            modifier = Modifier.align(Alignment.End),
            content = HorometerScreenLabels.markServiced,
        )
    }
}

/** "Restan 12.5 h", or "Excedido por 3 ciclos" once the threshold is passed. */
private fun remainingText(eval: RuleEval): String {
    val value = abs(eval.remaining)
    val amount = when (eval.leading.base) {
        RuleBase.HOURS -> "${"%.1f".format(HORO_ES, value)} h"
        RuleBase.DISTANCE_KM -> "${"%,.1f".format(HORO_ES, value)} km"
        RuleBase.FLIGHTS -> "${"%,.0f".format(HORO_ES, value)} vuelos"
        RuleBase.BATTERY_CYCLES -> "${"%,.0f".format(HORO_ES, value)} ciclos"
        RuleBase.DAYS, RuleBase.BATTERY_AGE_DAYS, RuleBase.BATTERY_IDLE_DAYS,
        RuleBase.BATTERY_DAYS_SINCE_FULL_CHARGE -> "${"%,.0f".format(HORO_ES, value)} días"
        RuleBase.BATTERY_HEALTH_PCT -> "${"%.0f".format(HORO_ES, value)} %"
        RuleBase.BATTERY_CELL_DELTA_V -> "${"%.3f".format(HORO_ES, value)} V"
    }
    return if (eval.remaining > 0) "Restan $amount" else "Excedido por $amount"
}

@Composable
private fun ServiceCenterPanel(center: String?, claimFrom: String?, onDecide: (Boolean) -> Unit) {
    Column(Modifier.panel()) {
        SectionTitle("CENTRO DE SERVICIO")
        Text(
            center ?: "Sin centro de servicio asignado",
            color = if (center != null) Vdw.white else Vdw.gray, fontSize = 14.sp,
        )
        claimFrom?.let { from ->
            Spacer(Modifier.height(8.dp))
            Text("$from solicita ser tu centro de servicio", color = Vdw.goldLight, fontSize = 13.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                OutlinedButton(
                    onClick = { onDecide(false) },
                    content = HorometerScreenLabels.reject,
                )
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = { onDecide(true) },
                    content = HorometerScreenLabels.accept,
                )
            }
        }
    }
}

@Composable
private fun SyncLine(sync: SyncStatus) {
    val last = sync.lastSyncAt?.let { HORO_DATE.format(Date(it)) } ?: "nunca"
    Text(
        "Sincronización: ${sync.pending} pendientes · última: $last · " +
            (if (sync.registered) "registrado en el Hub" else "sin registrar en el Hub"),
        color = Vdw.gray, fontSize = 11.sp,
    )
}

/** Same pattern as the logbook; only used from composition, so never off the main thread. */
private val HORO_DATE = SimpleDateFormat("d MMM yyyy · HH:mm", HORO_ES)
