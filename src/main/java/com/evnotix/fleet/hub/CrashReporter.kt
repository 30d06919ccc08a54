package com.evnotix.fleet.hub

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Crónica de Munin: recoge los fallos de Dvalin y los envía al Hub. Cubre
 * dos casos:
 *
 *  · EXCEPCIONES de Kotlin que provocan el cierre de la app — se capturan en
 *    el momento y se guardan en disco ANTES de morir, para enviarlas luego
 *    con flush() (el envío nunca ocurre dentro del proceso moribundo).
 *
 *  · MUERTES a nivel de sistema (fallo, fallo nativo, ANR) — el sistema
 *    guarda el informe solo; se recogen con getHistoricalProcessExitReasons()
 *    en el siguiente arranque.
 *
 * Los reportes pendientes viven en disco. Si no se pueden enviar, quedan
 * encolados y se reintentan en el siguiente flush().
 */
object CrashReporter {

    private const val TAG = "VDW-Munin"
    private const val DIR = "crashes"
    private const val MAX_PENDING = 20   // tope de la cola en disco

    /**
     * Instala el vigilante de excepciones no capturadas.
     */
    fun install(context: Context, appVersion: String) {
        // The handler lives as long as the process, so it keeps the application context rather
        // than the caller's.
        val app = context.applicationContext
        // Captured before replacing it, so the crash still reaches the previous handler and the
        // process ends as usual.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val detail = StringWriter()
                throwable.printStackTrace(PrintWriter(detail))
                write(app, CrashReport(
                    at = System.currentTimeMillis(),
                    kind = "KOTLIN",
                    summary = ("${throwable.javaClass.simpleName}: " +
                            (throwable.message ?: "")).take(300),
                    detail = "hilo=${thread.name}\nversión=$appVersion\n\n$detail",
                ))
            } catch (ignored: Throwable) {
                // Si Munin falla aquí, no se arrastra al crash que ya toca.
            }
            // Entrega el fallo al vigilante anterior: el cierre sigue su curso.
            previous?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Recoge las muertes a nivel de sistema que ocurrieron desde la última
     * vez que se miró (guarda la marca de tiempo de la última leída en
     * preferencias).
     */
    fun collectSystemExits(context: Context, appVersion: String) {
        if (Build.VERSION.SDK_INT < 30) return   // la API de registro es de Android 11
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val lastSeen = lastSeenExit(context)
            var newest = lastSeen
            // Package 0 means any process of the package. At most 10 records are returned, so
            // older unseen exits beyond them are never read.
            val exits = am.getHistoricalProcessExitReasons(context.packageName, 0, 10)
            for (exit in exits) {
                // lastSeen starts at 0, so on first run every returned exit counts as new.
                if (exit.timestamp <= lastSeen) continue   // ya vista
                newest = maxOf(newest, exit.timestamp)
                val kind = when (exit.reason) {
                    ApplicationExitInfo.REASON_CRASH -> "KOTLIN"
                    ApplicationExitInfo.REASON_CRASH_NATIVE -> "NATIVE"
                    ApplicationExitInfo.REASON_ANR -> "ANR"
                    else -> continue   // el resto de cierres no se reporta
                }
                write(context, CrashReport(
                    at = exit.timestamp,
                    kind = kind,
                    summary = exit.description?.take(300).orEmpty().ifBlank { "sin descripción" },
                    detail = buildString {
                        append("versión=$appVersion\n")
                        append("importancia=${exit.importance}\n")
                        append("estado=${exit.status}\n")
                        append(exit.traceInputStream?.reader()?.use { it.readText() }.orEmpty())
                    },
                ))
                Log.w(TAG, "Fallo detectado por el sistema: $kind ${exit.description}")
            }
            // newest also advances for exits of kinds that are not reported, so those are not
            // checked again on the next start.
            markSeenExit(context, newest)
        } catch (ignored: Throwable) {
            // Nunca tumbar el arranque por la crónica.
        }
    }

    /**
     * Envía todos los reportes pendientes al Hub. Los que el Hub acepta se
     * borran; los que no se pudieron enviar quedan para el siguiente intento.
     */
    suspend fun flush(context: Context) {
        // Oldest first. A null listing returns without sending anything.
        val files = dir(context).listFiles()?.sortedBy { it.name } ?: return
        if (files.isEmpty()) return
        for (file in files) {
            val report = try {
                parse(file.readText())
            } catch (ignored: Throwable) {
                // Reporte corrupto: no es enviable, se descarta.
                file.delete()
                continue
            }
            // Files the Hub did not accept stay on disk and are sent again on the next flush().
            if (HubClient.reportCrash(context, report)) {
                file.delete()
            }
        }
    }

    // ── Cola en disco ──────────────────────────────────────────────────

    private val STAMP = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)

    private fun dir(context: Context): File =
        File(context.filesDir, DIR).apply { mkdirs() }

    private fun write(context: Context, report: CrashReport) {
        val folder = dir(context)
        // Conserva solo los más recientes si la cola se llena.
        val existing = folder.listFiles()?.sortedBy { it.name } ?: emptyList()
        if (existing.size >= MAX_PENDING) {
            // Drops the oldest files so the folder holds MAX_PENDING after this write. With 20
            // files, 20 - 20 + 1 = 1 is deleted, leaving 19 plus the new one. Sorting by name is
            // chronological because the stamp runs from year down to milliseconds.
            existing.take(existing.size - MAX_PENDING + 1).forEach { it.delete() }
        }
        // Two reports with the same millisecond and kind get the same name, and the later one
        // overwrites the earlier.
        val name = STAMP.format(Date(report.at)) + "_${report.kind}.txt"
        File(folder, name).writeText(
            // Cabecera: tres líneas (at, kind, summary) y el resto es el detalle.
            buildString {
                append(report.at).append('\n')
                append(report.kind).append('\n')
                // parse() reads the summary from line index 2, so a newline inside it would shift
                // the header. The detail may hold any number of lines.
                append(report.summary.replace('\n', ' ')).append('\n')
                append(report.detail)
            },
        )
    }

    private fun parse(raw: String): CrashReport {
        val lines = raw.split('\n')
        return CrashReport(
            at = lines[0].trim().toLong(),
            kind = lines[1].trim(),
            summary = lines[2].trim(),
            detail = lines.drop(3).joinToString("\n").take(8_000),
        )
    }

    // ── Última muerte del sistema ya vista ────────────────────────────

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("munin_crash", Context.MODE_PRIVATE)

    private fun lastSeenExit(context: Context): Long =
        prefs(context).getLong("last_exit", 0L)

    private fun markSeenExit(context: Context, at: Long) {
        prefs(context).edit().putLong("last_exit", at).apply()
    }
}
