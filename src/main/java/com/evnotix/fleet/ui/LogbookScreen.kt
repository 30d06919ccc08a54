/*
 * Renders the aircraft logbook screen in Compose from a MuninUiState. A header row shows a back
 * button, the title, an optional serial number and the entry count. Below it, exactly one body is
 * chosen in order: a placeholder panel when no service center is assigned, a centered message when
 * the logbook is empty, or a lazy list. The list sends each LogEntry to ServiceRow or ReadingRow.
 * Both rows format numbers and dates with the shared Mexican Spanish locale and the shared
 * FULL_DATE formatter.
 */
package com.evnotix.fleet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnotix.fleet.MuninUiState
import com.evnotix.fleet.data.LogEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One locale is used for every number and date format in the file, so separators and month names
 * match across rows and captions.
 */
private val LOG_ES = Locale("es", "MX")

/**
 * The bitácora: the aircraft's service entries (certified when signed) and the readings
 * around them, in one list.
 *
 * When no service center is assigned there is no record yet; the screen says so instead of
 * showing an empty list.
 */
@Composable
fun LogbookScreen(
    ui: MuninUiState,
    onClose: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClose, content = LogbookScreenLabels.back)
            Spacer(Modifier.width(8.dp))
            Text(
                "BITÁCORA", color = Vdw.goldBright, fontSize = 17.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
            )
            Spacer(Modifier.width(14.dp))
            // The serial number text appears only when both the reading and its serialNumber are
            // non-null. The spacer before it is drawn either way.
            ui.reading?.serialNumber?.let {
                Text(
                    "S/N $it", color = Vdw.gray, fontSize = 12.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            // This weighted spacer takes the leftover width and pushes the count to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // The count is the raw logbook size, service and reading entries together. It shows
            // even when the no-service-center panel replaces the list.
            Text(
                "${ui.logbook.size} registros", color = Vdw.gray, fontSize = 12.sp,
            )
        }

        Spacer(Modifier.height(12.dp))

        // The service-center check runs first, so a missing center shows the explanatory panel
        // even when the logbook has entries.
        when {
            ui.serviceCenter == null -> NoServiceCenter()

            ui.logbook.isEmpty() -> Box(
                Modifier.fillMaxSize(), contentAlignment = Alignment.Center,
            ) {
                Text(
                    "Todavía no hay registros para esta aeronave.",
                    color = Vdw.gray, fontSize = 14.sp,
                )
            }

            else -> LazyColumn(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // No key is passed, so list position identifies each item across recompositions.
                // Service and Reading entries each get their own row composable.
                items(ui.logbook) { entry ->
                    when (entry) {
                        is LogEntry.Service -> ServiceRow(entry)
                        is LogEntry.Reading -> ReadingRow(entry)
                    }
                }
            }
        }
    }
}

/**
 * This placeholder panel replaces the list when no service center is assigned. It takes no inputs
 * and shows only fixed text.
 */
@Composable
private fun NoServiceCenter() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(Vdw.surface)
                .border(1.dp, Vdw.gold.copy(alpha = 0.35f), RoundedCornerShape(8.dp))
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "SIN CENTRO DE SERVICIO ASIGNADO", color = Vdw.gold, fontSize = 12.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "Aquí aparece el expediente de mantenimiento de tu aeronave:",
                color = Vdw.white, fontSize = 14.sp,
            )
            Spacer(Modifier.height(10.dp))
            // The three bullet lines come from iterating a fixed list, and each gets a gold dot
            // prefix.
            listOf(
                "Cada intervención, con fecha y horas de vuelo del momento",
                "Qué se cambió y quién lo firmó",
                "Un registro que no se puede alterar después",
            ).forEach {
                Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
                    Text("·  ", color = Vdw.gold, fontSize = 13.sp)
                    Text(it, color = Vdw.gray, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(
                "Lo mantiene el centro de servicio que gestione tu equipo.",
                color = Vdw.gray, fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun ServiceRow(entry: LogEntry.Service) {
    // The certified flag sets the accent used for the dot and the 40% alpha border. It also
    // switches the background between a 10% gold tint and the plain surface color.
    val accent = if (entry.certified) Vdw.gold else Vdw.gray
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(7.dp))
            .background(if (entry.certified) Vdw.gold.copy(alpha = 0.10f) else Vdw.surface)
            .border(1.dp, accent.copy(alpha = 0.4f), RoundedCornerShape(7.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 999.dp corner radius on an 8dp box clips it to a full circle.
        Box(Modifier.size(8.dp).clip(RoundedCornerShape(999.dp)).background(accent))
        Spacer(Modifier.width(12.dp))

        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    entry.ruleName, color = Vdw.white, fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                if (entry.onBattery) {
                    Spacer(Modifier.width(8.dp))
                    Text("batería", color = Vdw.gray, fontSize = 11.sp)
                }
            }
            // The caption starts with the certification status, then appends technician and parts
            // only when they are non-null, each after " · ". For example, a certified entry with
            // no technician but with parts gives "Intervención certificada · " followed by the
            // parts text.
            val who = buildString {
                append(if (entry.certified) "Intervención certificada" else "Anotado por el operador")
                entry.technician?.let { append(" · $it") }
                entry.parts?.let { append(" · $it") }
            }
            Text(
                who, color = Vdw.gray, fontSize = 11.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }

        // The right column shows the entry time, with entry.at passed to Date as epoch
        // milliseconds, above the hours and cycles caption.
        Column(horizontalAlignment = Alignment.End) {
            Text(
                FULL_DATE.format(Date(entry.at)), color = Vdw.white, fontSize = 12.sp,
            )
            Text(
                countersCaption(entry), color = Vdw.gray, fontSize = 11.sp,
            )
        }
    }
}

@Composable
private fun ReadingRow(entry: LogEntry.Reading) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).clip(RoundedCornerShape(999.dp)).background(Vdw.stroke))
        Spacer(Modifier.width(14.dp))

        // The counters text uses whichever of hours, km and flights are non-null. " · " is added
        // only when something precedes the piece. Hours are rounded to one decimal and km to whole
        // units with grouping. If all three are null, the empty result falls back to "Lectura sin
        // contadores".
        val counters = buildString {
            entry.hours?.let { append("${"%.1f".format(LOG_ES, it)} h") }
            entry.km?.let { if (isNotEmpty()) append(" · "); append("${"%,.0f".format(LOG_ES, it)} km") }
            entry.flights?.let { if (isNotEmpty()) append(" · "); append("$it vuelos") }
        }.ifBlank { "Lectura sin contadores" }

        Text(counters, color = Vdw.gray, fontSize = 12.sp, modifier = Modifier.weight(1f))
        // A delta is kept only when it is strictly positive, so zero or negative changes are
        // dropped. If none remain, the gold text and its trailing spacer are both left out. For
        // example, deltaHours 0.0 with deltaFlights 2 shows just "+2 vuelos".
        val delta = buildList {
            entry.deltaHours?.takeIf { it > 0 }?.let { add("+${"%.1f".format(LOG_ES, it)} h") }
            entry.deltaFlights?.takeIf { it > 0 }?.let { add("+$it vuelos") }
        }
        if (delta.isNotEmpty()) {
            Text(
                delta.joinToString(" · "), color = Vdw.goldLight, fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.width(12.dp))
        }
        // Reading rows use the same formatter as service rows but in smaller gray text.
        Text(FULL_DATE.format(Date(entry.at)), color = Vdw.gray, fontSize = 11.sp)
    }
}

/**
 * Hours get an "a las" prefix and one decimal, and cycles are appended after " · " only when hours
 * were written. With hours null and cycles 40, the result is "40 ciclos". With both null, it is
 * "sin contadores".
 */
private fun countersCaption(entry: LogEntry.Service): String = buildString {
    entry.hours?.let { append("a las ${"%.1f".format(LOG_ES, it)} h") }
    entry.cycles?.let { if (isNotEmpty()) append(" · "); append("$it ciclos") }
    if (isEmpty()) append("sin contadores")
}

/**
 * The pattern gives day, abbreviated Spanish month, year and 24-hour time. No time zone is set, so
 * the device's default zone applies.
 */
private val FULL_DATE = SimpleDateFormat("d MMM yyyy · HH:mm", LOG_ES)
