package com.evnotix.fleet.hub

import android.content.Context
import android.os.Build
import android.util.Log
import com.evnotix.fleet.data.BatterySnapshotEntity
import com.evnotix.fleet.data.ReadEventEntity
import com.evnotix.fleet.data.SnapshotEntity
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente HTTPS del hub. Un solo endpoint base. Sin credenciales fijas: el token de
 * control se autoprovisiona al registrar el control.
 *
 * Toda funcion es suspend y corre en IO; las llamadas de red son best-effort: un fallo
 * devuelve null y el llamador decide.
 */
object HubClient {

    private const val TAG = "VDW-Munin"
    private val BASE = System.getProperty("munin.hub.base") ?: "https://hub.example/v1"
    private const val TIMEOUT_MS = 15_000

    /**
     * Times are formatted in UTC with a literal Z; for example, epoch millis 0 becomes
     * "1970-01-01T00:00:00Z".
     */
    private val ISO get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Registra el control si aun no tiene token. true si hay token (ya existia o se
     * registro).
     */
    suspend fun ensureRegistered(context: Context, appVersion: String): Boolean = withContext(Dispatchers.IO) {
        // With a token already stored, no request is made.
        if (DeviceIdentity.token(context) != null) return@withContext true
        val body = JSONObject().apply {
            put("install_id", DeviceIdentity.installId(context))
            put("app_version", appVersion)
            // trim drops the stray space when MANUFACTURER or MODEL is empty.
            put("device_model", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            put("android_version", Build.VERSION.RELEASE)
        }
        val res = post(context, "$BASE/devices/register", body, token = null) ?: return@withContext false
        // A missing or blank token counts as a failed registration, and nothing is stored.
        val tk = res.optString("device_token").takeIf { it.isNotBlank() } ?: return@withContext false
        DeviceIdentity.saveToken(context, tk)
        Log.w(TAG, "Control registrado en el hub")
        true
    }

    /**
     * Sube un lote de snapshots. [productTypes] mapea aircraft_sn -> tipo de producto;
     * los drones sin tipo conocido lo omiten. Devuelve accepted/duplicates y el estado
     * por dron, o null si no hay token o el envio fallo.
     */
    suspend fun upload(
        context: Context,
        snapshots: List<SnapshotEntity>,
        batteriesBySnapshot: Map<Long, List<BatterySnapshotEntity>>,
        productTypes: Map<String, String>,
    ): UploadResult? = withContext(Dispatchers.IO) {
        val tok = DeviceIdentity.token(context) ?: return@withContext null
        // The token check comes first, so with no token even an empty list gives null; with a
        // token, an empty list gives zero counts and no request.
        if (snapshots.isEmpty()) return@withContext UploadResult(0, 0, emptyMap())
        val arr = JSONArray()
        snapshots.forEach { s ->
            arr.put(JSONObject().apply {
                put("aircraft_sn", s.aircraftSn)
                // Drones without a known type are sent without product_type rather than with an
                // empty value.
                productTypes[s.aircraftSn]?.let { put("product_type", it) }
                put("read_at", ISO.format(Date(s.readAt)))
                s.durationSec?.let { put("duration_sec", it) }
                s.distanceM?.let { put("distance_m", it) }
                s.flights?.let { put("flights", it) }
                s.firmware?.let { put("firmware", it) }
                s.productFirmware?.let { put("product_firmware", it) }
                // A snapshot with no battery rows is sent with an empty batteries array.
                put("batteries", batteriesJson(batteriesBySnapshot[s.id].orEmpty()))
            })
        }
        // On failure this returns null; a 401 has also cleared the token by this point.
        val res = post(context, "$BASE/snapshots", JSONObject().put("snapshots", arr), tok)
            ?: return@withContext null
        UploadResult(
            accepted = res.optInt("accepted", 0),
            duplicates = res.optInt("duplicates", 0),
            states = parseStates(res.optJSONObject("aircraft")),
        )
    }

    /** Estado de pertenencia de un dron (claim / service_center). null si falla. */
    suspend fun fetchState(context: Context, serialNumber: String): AircraftState? = withContext(Dispatchers.IO) {
        val tok = DeviceIdentity.token(context) ?: return@withContext null
        get(context, "$BASE/aircraft/$serialNumber/state", tok)?.let { parseState(it) }
    }

    /** Reporta un crash al hub. best-effort. */
    suspend fun reportCrash(context: Context, report: CrashReport): Boolean = withContext(Dispatchers.IO) {
        val tok = DeviceIdentity.token(context) ?: return@withContext false
        post(context, "$BASE/crashes", JSONObject().apply {
            put("at", ISO.format(Date(report.at)))
            put("kind", report.kind)
            put("summary", report.summary)
            put("detail", report.detail)
        }, tok) != null
    }

    /** Reporta eventos de lectura. true si no hay eventos o el hub los acepto. */
    suspend fun reportReadEvents(context: Context, events: List<ReadEventEntity>): Boolean =
        withContext(Dispatchers.IO) {
            // Unlike upload, an empty list succeeds before the token check, so it returns true
            // even without a token.
            if (events.isEmpty()) return@withContext true
            val tok = DeviceIdentity.token(context) ?: return@withContext false
            val arr = JSONArray()
            events.forEach {
                arr.put(JSONObject().apply {
                    put("at", ISO.format(Date(it.atMillis)))
                    put("outcome", it.outcome)
                    put("product_type", it.productType)
                    put("attempts", it.attempts)
                })
            }
            // true only if the hub answered 2xx with a JSON object body.
            post(context, "$BASE/read-events", JSONObject().put("events", arr), tok) != null
        }

    /**
     * Decide el claim pendiente de un dron ([accept] lo acepta o lo rechaza).
     * Devuelve el estado resultante o null si falla.
     */
    suspend fun decideClaim(context: Context, serialNumber: String, accept: Boolean): AircraftState? =
        withContext(Dispatchers.IO) {
            val tok = DeviceIdentity.token(context) ?: return@withContext null
            val res = post(context, "$BASE/aircraft/$serialNumber/claim-decision",
                JSONObject().put("accept", accept), tok) ?: return@withContext null
            parseState(res)
        }

    // --- JSON --------------------------------------------------------------------

    private fun batteriesJson(batteries: List<BatterySnapshotEntity>): JSONArray {
        val arr = JSONArray()
        batteries.forEach { b ->
            arr.put(JSONObject().apply {
                put("bay", b.bay)
                b.batterySn?.let { put("serial_number", it) }
                b.cycles?.let { put("cycles", it) }
                b.fullChargeMah?.let { put("full_charge_mah", it) }
                b.temperatureC?.let { put("temperature_c", it) }
                b.chargePct?.let { put("charge_pct", it) }
                b.cellDeltaV?.let { put("cell_delta_v", it) }
                b.highVoltageSec?.let { put("high_voltage_sec", it) }
                b.manufacturedRaw?.let { put("manufactured_raw", it) }
            })
        }
        return arr
    }

    private fun parseStates(json: JSONObject?): Map<String, AircraftState> {
        if (json == null) return emptyMap()
        // LinkedHashMap keeps the hub's key order. Keys whose value is not an object are skipped.
        val out = LinkedHashMap<String, AircraftState>()
        json.keys().forEach { key ->
            json.optJSONObject(key)?.let { out[key] = parseState(it) }
        }
        return out
    }

    /**
     * optString gives "" for a missing key and "null" for a JSON null; both are treated as no
     * value.
     */
    private fun parseState(json: JSONObject) = AircraftState(
        serviceCenter = json.optString("service_center").takeIf { it.isNotBlank() && it != "null" },
        pendingClaimFrom = json.optString("pending_claim_from").takeIf { it.isNotBlank() && it != "null" },
        alias = json.optString("alias").takeIf { it.isNotBlank() && it != "null" },
    )

    // --- transporte --------------------------------------------------------------

    /** POST JSON. Devuelve el cuerpo parseado, o null ante cualquier fallo (no rompe). */
    private fun post(ctx: Context, url: String, body: JSONObject, token: String?): JSONObject? =
        runCatching {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                if (token != null) setRequestProperty("Authorization", "Bearer $token")
            }
            try {
                // The body is written before responseCode is read, because reading the code sends
                // the request and ends the output.
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                if (code !in 200..299) {
                    // A 401 gets its own exception type so the failure handler can tell it apart
                    // and drop the stored token; the next ensureRegistered call then finds no
                    // token and registers again.
                    if (code == 401) throw Unauthorized()
                    // Only the first 200 characters of the error body go into the message, which
                    // is only logged.
                    throw java.io.IOException("HTTP $code ${conn.errorStream?.bufferedReader()?.readText().orEmpty().take(200)}")
                }
                // A 2xx reply whose body is empty or not a JSON object throws here, so the caller
                // sees it as a failed call.
                JSONObject(conn.inputStream.bufferedReader().readText())
            } finally {
                // The connection is released in every case, including the 401 and error paths that
                // throw above.
                conn.disconnect()
            }
        }.onFailure {
            // 401: se olvida el token para que el control vuelva a registrarse;
            // cualquier otro fallo solo se anota en el log
            if (it is Unauthorized) {
                Log.w(TAG, "El hub no reconoce este control; se olvida el token")
                DeviceIdentity.forgetToken(ctx)
            } else {
                Log.i(TAG, "Hub no disponible: ${it.message}")
            }
        }.getOrNull()

    /** GET JSON. null ante 404 o cualquier fallo. */
    private fun get(ctx: Context, url: String, token: String): JSONObject? = runCatching {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            setRequestProperty("Authorization", "Bearer $token")
        }
        try {
            val code = conn.responseCode
            if (code !in 200..299) {
                if (code == 401) throw Unauthorized()
                // A 404 is not a failure. The block returns null normally, so nothing is logged
                // and the token is kept.
                if (code == 404) return@runCatching null
                throw java.io.IOException("HTTP $code")
            }
            JSONObject(conn.inputStream.bufferedReader().readText())
        } finally {
            conn.disconnect()
        }
    }.onFailure {
        if (it is Unauthorized) {
            Log.w(TAG, "El hub no reconoce este control; se olvida el token")
            DeviceIdentity.forgetToken(ctx)
        } else {
            Log.i(TAG, "Hub no disponible: ${it.message}")
        }
    }.getOrNull()

    /** El hub rechazo el token (401). */
    private class Unauthorized : java.io.IOException("no autorizado")
}
