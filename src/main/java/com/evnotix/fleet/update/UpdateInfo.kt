package com.evnotix.fleet.update

/** Actualización disponible de Munin, tal como la anuncia `latest.json` del servidor. */
data class UpdateInfo(
    /** Versión ofrecida, p. ej. "1.1.0". */
    val versionName: String,
    /** URL absoluta del APK (ya resuelta contra la base del servidor). */
    val apkUrl: String,
    /** Novedades para mostrar al técnico; null si el servidor no manda. */
    val notes: String?,
)
