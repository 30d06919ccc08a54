package com.evnotix.fleet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evnotix.fleet.catalog.CatalogSource
import com.evnotix.fleet.catalog.MaintenanceCatalog
import com.evnotix.fleet.data.MuninDatabase
import com.evnotix.fleet.data.MuninRepository
import com.evnotix.fleet.data.ReadEventEntity
import com.evnotix.fleet.hub.HubSync
import com.evnotix.fleet.hub.SyncStatus
import com.evnotix.fleet.rules.RuleEval
import com.evnotix.fleet.sdk.AircraftReading
import com.evnotix.fleet.sdk.Msdk
import com.evnotix.fleet.update.Updater
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Estado de la pantalla principal de Munin: lecturas de la aeronave, catálogo de
 * mantenimiento, sincronización con el Hub y actualizaciones de la app.
 */
class MuninViewModel(app: Application) : AndroidViewModel(app) {

    private val dao = MuninDatabase.get(app).dao()
    private val repo = MuninRepository(dao)
    private val hub = HubSync(app, dao, Updater.installedVersionName(app))

    /**
     * Último productType cuyo catálogo se refrescó en esta sesión; mientras no
     * cambie el modelo, el catálogo se carga de caché.
     */
    private var catalogRefreshedFor: String? = null

    /** Evita lecturas simultáneas. */
    private val readInFlight = AtomicBoolean(false)

    /** Intentos usados por la última lectura; se guardan con cada evento de lectura. */
    private var intentosUltimaLectura = 1

    /** ¿Munin está a la vista? El latido solo actúa en primer plano. */
    @Volatile
    private var foreground = false

    /** Número de serie de la última aeronave conocida, para consultar al Hub sin lectura viva. */
    @Volatile
    private var watchedSn: String? = null

    internal val _ui = MutableStateFlow(
        MuninUiState(
            appKeyStatus = Msdk.appKeyStatus(app),
            version = Updater.installedVersionName(app),
        ),
    )
    val ui = _ui.asStateFlow()

    init {
        // Busca una actualización de la app.
        viewModelScope.launch {
            val update = Updater.check(app)
            _ui.value = _ui.value.copy(
                update = update,
            )
        }

        viewModelScope.launch {
            // Último Matrice del que se tuvo noticia: para preguntarle al Hub
            // por su centro/reclamo aun sin lectura viva.
            val knownSn = runCatching { dao.allAircraft().maxByOrNull { it.lastSeenAt }?.serialNumber }
                .getOrNull()
            watchedSn = knownSn
            syncWithHub(knownSn)
        }

        // Refleja el estado del SDK y lee en cuanto queda registrado y con
        // aeronave conectada.
        viewModelScope.launch {
            // This is local to the collector, so refresh fires only on the edge from unusable to
            // usable, not on every state emission.
            var wasUsable = false
            Msdk.state.collect { sdk ->
                _ui.value = _ui.value.copy(sdk = sdk)
                // Solo en la transición a "usable"; refresh() además descarta
                // llamadas mientras hay una lectura en curso.
                val usable = sdk.registered && sdk.productConnected
                if (usable && !wasUsable) refresh()
                wasUsable = usable
            }
        }

        // Latido: en primer plano lee si la aeronave está lista; si no, solo
        // sincroniza con el Hub.
        viewModelScope.launch {
            while (true) {
                delay(HEARTBEAT_MS)
                // The loop keeps ticking in the background but does nothing. Work resumes within
                // one 20 s beat after onForeground(true).
                if (!foreground) continue
                val s = _ui.value.sdk
                if (s.registered && s.productConnected) {
                    refresh()
                } else {
                    // The serial of the live reading wins, with the last serial seen as the
                    // fallback, so the Hub can still be asked about an aircraft that is now off.
                    val knownSn = _ui.value.reading?.serialNumber ?: watchedSn
                    syncWithHub(knownSn)
                }
            }
        }
    }

    /**
     * Lee la aeronave, guarda la lectura y actualiza alertas, aviso y estado
     * del Hub. Se ignora si ya hay una lectura en curso.
     */
    fun refresh() {
        // The flag is claimed on the calling thread before launching, so two calls in the same
        // instant cannot both start a read. The finally block below is the only place that
        // releases it.
        if (!readInFlight.compareAndSet(false, true)) return
        viewModelScope.launch {
            try {
                _ui.value = _ui.value.copy(busy = true, notice = null)

                val reading = readWithRetry()
                if (reading == null) {
                    _ui.value = _ui.value.copy(
                        busy = false,
                        notice = "No se pudo leer la aeronave.",
                    )
                    anotarIntento(ReadEventEntity.OUTCOME_TIMEOUT, null)
                    return@launch
                }

                val catalog = catalogFor(reading.productType)
                val result = repo.record(reading, catalog)

                // This is captured before the copy below replaces reading, so the disconnect
                // message can tell a first read from a lost connection.
                val hadReading = _ui.value.reading != null
                _ui.value = _ui.value.copy(
                    busy = false,
                    reading = if (result != null) reading else _ui.value.reading,
                    aircraftRules = result?.aircraftRules ?: _ui.value.aircraftRules,
                    batteryRules = result?.batteryRules ?: _ui.value.batteryRules,
                    batteryHealth = result?.batteryHealthPct ?: _ui.value.batteryHealth,
                    catalog = catalog ?: _ui.value.catalog, // nunca tumba un catálogo bueno ya en memoria
                    delta = result?.delta ?: _ui.value.delta,
                    snapshots = result?.totalSnapshots ?: _ui.value.snapshots,
                    notice = when {
                        // A disconnected aircraft is reported first, then a missing serial. Any
                        // other null result is taken to mean the aircraft exposes no accumulated
                        // counters.
                        result == null -> when {
                            !reading.connected && hadReading ->
                                "Aeronave desconectada. Se muestra la última lectura conocida."
                            !reading.connected ->
                                "Aeronave desconectada. Enciéndela y vuelve a leer."
                            reading.serialNumber == null ->
                                "La aeronave no reportó número de serie."
                            else ->
                                "Esta aeronave no lleva horómetro interno. Munin necesita " +
                                    "los contadores acumulados que exponen el Matrice 4D/4TD y " +
                                    "el Matrice 400."
                        }

                        // La lectura se guardó, pero sin plan de mantenimiento no
                        // hay alertas: se avisa.
                        reading.productType != null && catalog == null ->
                            "Munin lee las horas del Matrice 4D/4TD y el Matrice 400. " +
                                "Se guardan los datos de ${prettyModel(reading.productType)}, " +
                                "pero sin plan de mantenimiento no hay alertas."

                        else -> null
                    },
                )

                // Registra el resultado de la lectura.
                val outcome = when {
                    // This must be tested before "OK" because both cases have a non-null result.
                    // Swapping them would never log NO_CATALOG.
                    result != null && reading.productType != null && catalog == null ->
                        ReadEventEntity.OUTCOME_NO_CATALOG
                    result != null -> ReadEventEntity.OUTCOME_OK
                    !reading.connected -> ReadEventEntity.OUTCOME_DISCONNECTED
                    reading.serialNumber == null -> ReadEventEntity.OUTCOME_NO_SERIAL
                    else -> ReadEventEntity.OUTCOME_NO_COUNTERS
                }
                anotarIntento(outcome, reading.productType)

                // This is only overwritten by a non-null serial, so a read without a serial keeps
                // the previous aircraft watched.
                reading.serialNumber?.let { watchedSn = it }
                syncWithHub(reading.serialNumber ?: watchedSn)
            } finally {
                // This runs on the early return for a failed read and on any exception or
                // cancellation. Without it the flag stays set and every later refresh() is
                // dropped.
                readInFlight.set(false)
            }
        }
    }

    /** Refresca la verdad comercial (centro, reclamo) y el estado de sincronización. */
    private suspend fun syncWithHub(aircraftSn: String?) {
        // If hub.run throws, sync shows a default SyncStatus with no aircraft data, keeping the
        // last sync time. serviceCenter then keeps its old value, but pendingClaimFrom becomes null.
        val (status, hubStates) = runCatching { hub.run(aircraftSn) }
            .getOrDefault(SyncStatus() to emptyMap())
        // With no serial, or no Hub entry for it, byAircraft is null and the pending claim is
        // cleared.
        val byAircraft = aircraftSn?.let { hubStates[it] }
        _ui.value = _ui.value.copy(
            sync = status.copy(lastSyncAt = status.lastSyncAt ?: _ui.value.sync.lastSyncAt),
            serviceCenter = byAircraft?.serviceCenter ?: _ui.value.serviceCenter,
            pendingClaimFrom = byAircraft?.pendingClaimFrom,
        )
    }

    /** Acepta o rechaza el reclamo pendiente de esta aeronave (lo determina el Hub). */
    fun decideClaim(accept: Boolean) {
        // A claim decision needs the serial of a live reading; watchedSn alone is not enough.
        val sn = _ui.value.reading?.serialNumber ?: return
        viewModelScope.launch {
            val byAircraft = hub.decideClaim(sn, accept)
            if (byAircraft == null) {
                _ui.value = _ui.value.copy(
                    notice = "Sin conexión con el servidor. Vuelve a intentarlo con red.",
                )
                return@launch
            }
            _ui.value = _ui.value.copy(
                serviceCenter = byAircraft.serviceCenter,
                pendingClaimFrom = byAircraft.pendingClaimFrom,
                notice = if (accept) null else "Solicitud rechazada.",
            )
        }
    }

    private suspend fun readWithRetry(): AircraftReading? {
        var reading = runCatching { Msdk.read() }.getOrNull()
        var attempts = 1

        // Sin número de serie y con la aeronave aún conectada, se vuelve a leer
        // tras una pausa, hasta MAX_READ_ATTEMPTS lecturas.
        while (attempts < MAX_READ_ATTEMPTS &&
            reading?.serialNumber == null &&
            _ui.value.sdk.productConnected
        ) {
            delay(RETRY_DELAY_MS)
            reading = runCatching { Msdk.read() }.getOrNull()
            attempts++
        }

        // The attempt count is kept in a field because anotarIntento reads it later, including on
        // the TIMEOUT path. For example, a read with no serial repeated to the limit logs 4
        // attempts after 3 pauses of 3 s, about 9 s plus the reads themselves.
        intentosUltimaLectura = attempts
        return reading
    }

    /** Catálogo del producto: se refresca al cambiar de modelo; si no, se carga de caché. */
    private suspend fun catalogFor(productType: String?): MaintenanceCatalog? {
        val ctx = getApplication<Application>()
        // catalogRefreshedFor is set before the call, so refresh is tried once per model change
        // whatever it returns. Repeat reads of the same model, and a null productType, go to load.
        return if (productType != null && catalogRefreshedFor != productType) {
            catalogRefreshedFor = productType
            CatalogSource.refresh(ctx, productType)
        } else {
            CatalogSource.load(ctx, productType)
        }
    }

    /** El técnico marca una regla como atendida. */
    fun markServiced(eval: RuleEval) {
        val reading = _ui.value.reading ?: return
        viewModelScope.launch {
            val marked = repo.markServiced(eval, reading, System.currentTimeMillis())
            if (!marked) {
                _ui.value = _ui.value.copy(
                    notice = if (eval.terminal) {
                        "Esto es fin de vida de la pieza, no un mantenimiento: no se puede reiniciar."
                    } else {
                        "Solo tu centro de servicio puede limpiar esta alerta."
                    },
                )
                return@launch
            }
            // Recalcular para que la regla marcada se refleje de inmediato.
            val catalog = _ui.value.catalog
            // This re-evaluates with the catalog already in memory, not a fresh one, so the marked
            // rule shows without another read.
            val result = repo.record(reading, catalog)
            _ui.value = _ui.value.copy(
                aircraftRules = result?.aircraftRules ?: _ui.value.aircraftRules,
                batteryRules = result?.batteryRules ?: _ui.value.batteryRules,
                notice = null,
            )
        }
    }

    /** Baja el APK de la actualización y lanza el instalador. */
    fun startUpdate() {
        val info = _ui.value.update ?: return
        // This returns while a download or install started here is still marked as running.
        if (_ui.value.updating) return
        viewModelScope.launch {
            val ctx = getApplication<Application>()
            _ui.value = _ui.value.copy(updating = true, notice = null)
            val apk = Updater.download(ctx, info)
            if (apk == null) {
                _ui.value = _ui.value.copy(updating = false, notice = "No se pudo descargar la actualización.")
                return@launch
            }
            val launched = Updater.install(ctx, apk)
            _ui.value = _ui.value.copy(
                updating = false,
                notice = if (launched) null
                    else "Autoriza a Munin en «instalar apps desconocidas» y vuelve a intentarlo.",
            )
        }
    }

    fun openLogbook() {
        val reading = _ui.value.reading ?: return
        // The logbook is keyed by serial, so a reading without one opens nothing.
        val serial = reading.serialNumber ?: return
        viewModelScope.launch {
            val logbook = repo.logbook(serial)
            _ui.value = _ui.value.copy(showLogbook = true, logbook = logbook)
        }
    }

    fun closeLogbook() {
        _ui.value = _ui.value.copy(showLogbook = false)
    }

    /** El latido solo actúa mientras Munin está a la vista. */
    fun onForeground(visible: Boolean) {
        foreground = visible
    }

    fun dismissNotice() {
        _ui.value = _ui.value.copy(notice = null)
    }

    /** Reintento manual del registro del SDK. */
    fun retryRegistration() {
        Msdk.registerAppManually()
    }

    /** Guarda el resultado de una lectura; un fallo al guardarlo se ignora. */
    private suspend fun anotarIntento(outcome: String, productType: String?) {
        // Failures are swallowed so logging a read event never interrupts the read flow.
        runCatching {
            dao.insertReadEvent(
                ReadEventEntity(
                    atMillis = System.currentTimeMillis(),
                    outcome = outcome,
                    productType = productType,
                    attempts = intentosUltimaLectura,
                ),
            )
        }
    }

    /** "DJI_MATRICE_400_SERIES" → "Matrice 400". */
    private fun prettyModel(productType: String): String =
        productType.removePrefix("DJI_").removeSuffix("_SERIES")
            .split('_')
            .joinToString(" ") { part ->
                if (part.any(Char::isDigit) || part.length <= 3) {
                    part // con dígitos o siglas cortas: tal cual
                } else {
                    // For example, "DJI_MATRICE_4D_SERIES" gives MATRICE → "Matrice" and 4D
                    // unchanged, so "Matrice 4D". If stripping leaves nothing, the raw productType
                    // is returned.
                    part.lowercase().replaceFirstChar { it.uppercase() }
                }
            }
            .ifBlank { productType }

    private companion object {
        /** Intervalo del latido: lectura automática o sincronización con el Hub. */
        const val HEARTBEAT_MS = 20_000L

        /** Lecturas máximas por toma mientras falte el número de serie. */
        const val MAX_READ_ATTEMPTS = 4

        /** Pausa entre reintentos de lectura. */
        const val RETRY_DELAY_MS = 3_000L
    }
}
