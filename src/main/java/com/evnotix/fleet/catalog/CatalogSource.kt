package com.evnotix.fleet.catalog

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Origen del catálogo con tres capas:
 *   1. ASSET empaquetado (red de seguridad sin internet la primera vez).
 *   2. CACHÉ en filesDir/catalog/<slug>.json (último que bajó correctamente).
 *   3. REMOTO <BASE_URL>/<slug>.json (best-effort; solo reemplaza lo local si su versión es mayor).
 *
 * Un catálogo corrupto o un remoto caído no rompe Mantenimiento: la forma se valida, se conserva
 * la versión local y `reglas` se construye a mano, no se parsea a ciegas.
 */
object CatalogSource {

    private const val TAG = "VDW-Munin"
    private val BASE_URL = System.getProperty("munin.catalog.base") ?: "https://updates.example/munin/catalog"
    private const val TIMEOUT_MS = 8_000

    private val FILE_BY_PRODUCT = mapOf(
        "DJI_MATRICE_4D_SERIES" to "matrice-4d",
        "M4_ENTERPRISE_SERIES" to "matrice-4",
        "DJI_MATRICE_400" to "matrice-400",
    )

    /** Slug del archivo de catálogo para el productType; null si está vacío. Sin mapeo → productType en minúsculas. */
    internal fun slugFor(productType: String?): String? {
        if (productType.isNullOrBlank()) return null
        // Unmapped types fall back to a locale-invariant lowercase, so "DJI_MINI_4" becomes
        // "dji_mini_4".
        return FILE_BY_PRODUCT[productType] ?: productType.lowercase()
    }

    /**
     * Carga instantánea: la caché si existe y es legible, si no el asset empaquetado,
     * o null si no hay catálogo para este producto (Mantenimiento registra sin reglas).
     */
    suspend fun load(context: Context, productType: String?): MaintenanceCatalog? = withContext(Dispatchers.IO) {
        val slug = slugFor(productType) ?: return@withContext null
        readCache(context, slug) ?: readAsset(context, slug)
    }

    /**
     * Chequeo remoto best-effort: baja el catálogo del producto; si su versión es MAYOR a la local,
     * lo cachea y devuelve el nuevo. Cualquier fallo (sin red, 404, JSON roto) → devuelve lo local SIN romper.
     */
    suspend fun refresh(context: Context, productType: String?): MaintenanceCatalog? = withContext(Dispatchers.IO) {
        val slug = slugFor(productType) ?: return@withContext null
        // load prefers the cache over the asset, so the remote is compared against the cache when
        // it parses, otherwise against the bundled asset.
        val local = load(context, productType)
        val raw = runCatching { fetchText("$BASE_URL/$slug.json") }
            .onFailure { Log.i(TAG, "Catálogo remoto no disponible: ${it.message}") }
            .getOrNull() ?: return@withContext local
        val remote = runCatching { parse(raw) }
            .onFailure { Log.e(TAG, "Catálogo remoto ilegible, se conserva el local", it) }
            .getOrNull() ?: return@withContext local
        // Only a strictly higher version replaces the local catalog. Equal versions keep the local
        // one, and a missing catalogVersion reads as 0.
        if (local == null || remote.catalogVersion > local.catalogVersion) {
            // The raw downloaded text is cached unchanged. A failed write is ignored, so the new
            // catalog is returned now but the next load still sees the old one.
            runCatching { cacheFile(context, slug).writeText(raw) }
            Log.w(TAG, "Catálogo $slug actualizado a v${remote.catalogVersion}")
            remote
        } else {
            local
        }
    }

    internal fun cacheFile(context: Context, slug: String): File {
        val dir = File(context.filesDir, "catalog").apply { mkdirs() }
        return File(dir, "$slug.json")
    }

    internal fun readCache(context: Context, slug: String): MaintenanceCatalog? = runCatching {
        val f = cacheFile(context, slug)
        // Any read or parse error yields null, so load falls through to the asset.
        if (f.exists()) parse(f.readText()) else null
    }.getOrNull()

    internal fun readAsset(context: Context, slug: String): MaintenanceCatalog? = runCatching {
        context.assets.open("catalog/$slug.json").bufferedReader().use { parse(it.readText()) }
    }.onFailure { Log.i(TAG, "Sin catálogo empaquetado para $slug: ${it.message}") }.getOrNull()

    @Throws(IOException::class)
    internal fun fetchText(url: String): String {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
        }
        try {
            // Any status other than 200 throws IllegalStateException, which refresh catches before
            // keeping the local catalog.
            if (conn.responseCode != 200) error("HTTP ${conn.responseCode}")
            return conn.inputStream.bufferedReader().readText()
        } finally {
            conn.disconnect()
        }
    }

    /** Parsea y VALIDA la forma del catálogo. Las reglas se construyen a mano; una regla ilegible o sin
     *  disparadores válidos se descarta (no rompe el resto). Tira excepción si el JSON en sí es inválido. */
    @Throws(JSONException::class)
    fun parse(json: String): MaintenanceCatalog {
        val root = JSONObject(json)
        val rulesArr = root.optJSONArray("rules")
        val rules = rulesArr?.let { arr ->
            buildList {
                // parseRule returns null for a bad rule, which is skipped by continue while the
                // rest are kept. An element that is not an object throws out of parse.
                for (i in 0 until arr.length()) add(parseRule(arr.getJSONObject(i)) ?: continue)
            }
        } ?: emptyList()

        return MaintenanceCatalog(
            catalogVersion = root.optInt("catalogVersion", 0),
            productType = root.optString("productType"),
            modelName = root.optString("modelName"),
            updatedAt = root.optString("updatedAt").takeIf { it.isNotBlank() },
            firmware = root.optJSONObject("firmware")?.let {
                FirmwareSpec(
                    aircraftMin = it.optString("aircraftMin").takeIf { s -> s.isNotBlank() },
                    remoteControllerMin = it.optString("remoteControllerMin").takeIf { s -> s.isNotBlank() },
                )
            },
            battery = root.optJSONObject("battery")?.let { b ->
                BatterySpec(
                    model = b.optString("model").takeIf { it.isNotBlank() },
                    nominalCapacityMah = b.optInt("nominalCapacityMah").takeIf { it > 0 },
                    cells = b.optInt("cells").takeIf { it > 0 },
                    healthWarnPct = if (b.isNull("healthWarnPct")) null else b.optDouble("healthWarnPct"),
                    storageDaysByChargePct = b.optJSONArray("storageDaysByChargePct")?.let { arr ->
                        buildList {
                            for (i in 0 until arr.length()) {
                                val p = arr.getJSONObject(i)
                                // Unlike rules, a storage point without pct or days throws out of
                                // parse and rejects the whole catalog.
                                add(p.getInt("pct") to p.getInt("days"))
                            }
                        }
                    } ?: emptyList(),
                    storageUnverified = b.optBoolean("storageUnverified", true),
                )
            },
            rules = rules,
        )
    }

    private fun parseRule(o: JSONObject): RuleDef? = runCatching {
        val triggers = o.getJSONArray("triggers").let { arr ->
            buildList {
                for (i in 0 until arr.length()) {
                    val t = arr.getJSONObject(i)
                    // A trigger whose base is not a RuleBase name is skipped, so the rule still
                    // keeps its other triggers.
                    val base = runCatching { RuleBase.valueOf(t.getString("base")) }.getOrNull() ?: continue
                    add(
                        Trigger(
                            base = base,
                            interval = if (t.has("interval")) t.getDouble("interval") else null,
                            limit = if (t.has("limit")) t.getDouble("limit") else null,
                        ),
                    )
                }
            }
        }
        // A rule left with no usable trigger is dropped.
        if (triggers.isEmpty()) return null
        RuleDef(
            code = o.getString("code"),
            name = o.getString("name"),
            scope = RuleScope.valueOf(o.getString("scope")),
            kind = RuleKind.valueOf(o.getString("kind")),
            triggers = triggers,
            warnFraction = o.optDouble("warnFraction", 0.20),
            locked = o.optBoolean("locked", true),
            quantity = o.optInt("quantity").takeIf { it > 0 },
            notes = o.optString("notes").takeIf { it.isNotBlank() },
            source = o.optString("source").takeIf { it.isNotBlank() },
        )
    }.onFailure { Log.e(TAG, "Regla ilegible en el catálogo, se descarta", it) }.getOrNull()
}
