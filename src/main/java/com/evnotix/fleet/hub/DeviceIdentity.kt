package com.evnotix.fleet.hub

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

/**
 * La identidad de este dispositivo ante el Hub: dos valores que se guardan
 * en preferencias CIFRADAS con una clave AES-256 del Android Keystore.
 *
 *  · installId — identificador aleatorio propio de Dvalin. Lo crea Munin,
 *    no el servidor.
 *
 *  · token — el token de máquina que entrega el Hub.
 *
 * Si el cifrado falla, cae a preferencias normales en lugar de bloquearse.
 */
object DeviceIdentity {

    private const val TAG = "VDW-Munin"
    private const val FILE = "munin_identity"
    private const val KEY_INSTALL_ID = "install_id"
    private const val KEY_TOKEN = "device_token"

    @Volatile private var prefs: SharedPreferences? = null

    private fun prefs(context: Context): SharedPreferences =
        prefs ?: synchronized(this) {
            // Checked again inside the lock so open() runs once per process. @Volatile makes the
            // stored instance visible to other threads.
            prefs ?: open(context.applicationContext).also { prefs = it }
        }

    private fun open(app: Context): SharedPreferences = try {
        val masterKey = MasterKey.Builder(app)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            app,
            FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (e: Throwable) {
        Log.w(TAG, "Sin almacenamiento cifrado; se usa el normal: ${e.message}")
        // Uses a separate file, so values saved encrypted are not readable here. installId()
        // creates a new id and token() returns null until a token is saved again.
        app.getSharedPreferences("${FILE}_plain", Context.MODE_PRIVATE)
    }

    /** El installId de este dispositivo: se crea una vez y persiste. */
    fun installId(context: Context): String {
        val p = prefs(context)
        // A stored id is returned as is. A new one is made only when none exists.
        p.getString(KEY_INSTALL_ID, null)?.let { return it }
        val fresh = UUID.randomUUID().toString()
        // apply() writes to disk in the background, but the value is readable in memory right
        // away.
        p.edit().putString(KEY_INSTALL_ID, fresh).apply()
        return fresh
    }

    /** El token de máquina, o null si no hay ninguno guardado. */
    fun token(context: Context): String? = prefs(context).getString(KEY_TOKEN, null)

    /** Guarda el token de máquina. */
    fun saveToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply()
    }

    /** Olvida el token. El installId se conserva. */
    fun forgetToken(context: Context) {
        prefs(context).edit().remove(KEY_TOKEN).apply()
    }
}
