package com.evnotix.fleet.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import dji.sdk.keyvalue.key.DJIKey
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.KeyManager
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback
import dji.v5.network.DJINetworkManager

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Singleton que inicializa el SDK, registra la App Key y lee las
 * propiedades de la aeronave y sus baterías.
 */
object Msdk {

    private const val TAG = "VDW-Munin"
    private const val KEY_TIMEOUT_MS = 4_000L

    private val _state = MutableStateFlow(SdkState())
    val state: StateFlow<SdkState> = _state.asStateFlow()

    private var initCalled = false
    private var initComplete = false

    /** Idempotente. */
    fun init(appContext: Context) {
        // A second call returns here without adding another SDK callback or network listener.
        if (initCalled) return
        initCalled = true

        SDKManager.getInstance().init(appContext, object : SDKManagerCallback {
            override fun onRegisterSuccess() {
                Log.w(TAG, "SDK registrado")
                // A successful registration clears any earlier error message.
                _state.value = _state.value.copy(registered = true, error = null)
            }

            override fun onRegisterFailure(error: IDJIError) {
                Log.e(TAG, "Fallo de registro: $error")
                _state.value = _state.value.copy(
                    registered = false,
                    error = error.description() ?: error.toString()
                )
            }

            override fun onProductConnect(productId: Int) {
                Log.w(TAG, "Aeronave conectada ($productId)")
                _state.value = _state.value.copy(productConnected = true)
            }

            override fun onProductDisconnect(productId: Int) {
                Log.w(TAG, "Aeronave desconectada ($productId)")
                _state.value = _state.value.copy(productConnected = false)
            }

            override fun onInitProcess(event: DJISDKInitEvent, totalProcess: Int) {
                // Al completar la inicialización se lanza el registro.
                if (event == DJISDKInitEvent.INITIALIZE_COMPLETE) {
                    // This is set before registerApp, so the network listener and the manual retry
                    // only call registerApp once initialization has finished.
                    initComplete = true
                    SDKManager.getInstance().registerApp()
                }
            }

            override fun onProductChanged(productId: Int) {}
            override fun onDatabaseDownloadProgress(current: Long, total: Long) {}
        })

        // Red de seguridad: si aún no hay registro, se reintenta en cuanto
        // vuelva la red.
        DJINetworkManager.getInstance().addNetworkStatusListener { isAvailable ->
            if (initComplete && isAvailable && !SDKManager.getInstance().isRegistered) {
                SDKManager.getInstance().registerApp()
            }
        }
    }

    /** Reintento manual del registro. */
    fun registerAppManually() {
        if (initComplete) SDKManager.getInstance().registerApp()
    }

    /** Describe el estado de la App Key leída de la meta-data del manifest. */
    fun appKeyStatus(context: Context): String = runCatching {
        val key = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("com.dji.sdk.API_KEY")
        when {
            key.isNullOrBlank() -> "App Key ausente en el manifest"
            // A key starting with FALTA_ is the build placeholder, not a real key.
            key.startsWith("FALTA_") ->
                "App Key NO inyectada \u2014 el build us\u00f3 el marcador. Falta MUNIN_API_KEY en Infisical."
            else -> "App Key presente (${key.take(4)}\u2026, ${key.length} caracteres)"
        }
    }.getOrElse { "No se pudo leer el manifest: ${it.message}" }

    /**
     * Una lectura on-demand: conexión, firmware, acumulado de vuelo y las dos
     * baterías, con cada key acotada por tiempo.
     */
    suspend fun read(): AircraftReading = withContext(Dispatchers.IO) {
        readAircraft()
    }

    /**
     * Normaliza el valor crudo de voltajes de celda a volts.
     *
     * Si alguna celda supera 100, los valores vienen en milivoltios y se
     * dividen entre 1000.
     */
    internal fun normalizeCellVoltages(raw: Any?): List<Double>? {
        // A non-collection input, non-numeric elements or an empty result give null. Example:
        // [3850, 3900] has max 3900 > 100, so it becomes [3.85, 3.9]. [3.85, 3.9] passes
        // unchanged.
        val values = (raw as? Collection<*>)
            ?.mapNotNull { (it as? Number)?.toDouble() }
            ?.takeIf { it.isNotEmpty() }
            ?: return null
        // Diagnóstico: lo que llega del SDK antes de escalar.
        Log.w(TAG, "Voltajes de celda (crudos): $values")
        // Si alguna celda supera 100, vienen en milivoltios → pasar a volts.
        return if (values.max() > 100.0) values.map { it / 1000.0 } else values
    }

    // ─── Utilidades ─────────────────────────────────────────────────

    internal suspend fun <T> get(key: DJIKey<T>): T? = withTimeoutOrNull(KEY_TIMEOUT_MS) {
        // Every failure, exception or timeout after KEY_TIMEOUT_MS becomes null, so callers cannot
        // tell a missing value from a failed read.
        suspendCancellableCoroutine<T?> { cont ->
            try {
                KeyManager.getInstance().getValue(key, object : CommonCallbacks.CompletionCallbackWithParam<T> {
                    // The isActive check drops a callback that arrives after the timeout cancelled
                    // the wait, or after another path already resumed.
                    override fun onSuccess(value: T) { if (cont.isActive) cont.resume(value) }
                    override fun onFailure(error: IDJIError) {
                        Log.i(TAG, "key $key -> $error")
                        if (cont.isActive) cont.resume(null)
                    }
                })
            } catch (t: Throwable) {
                Log.e(TAG, "key $key -> excepción", t)
                if (cont.isActive) cont.resume(null)
            }
        }
    }
}
