/*
 * Installs Helper once the base context is attached, before onCreate, which then starts crash
 * reporting tagged with the app version and initialises Msdk.
 */
package com.evnotix.fleet

import android.app.Application
import android.content.Context
import com.cySdkyc.clx.Helper
import com.evnotix.fleet.hub.CrashReporter
import com.evnotix.fleet.sdk.Msdk

class MuninApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        Helper.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // A null version name or a failed lookup becomes "?".
        val version = runCatching {
            packageManager.getPackageInfo(packageName, 0).versionName
        }.getOrNull() ?: "?"
        CrashReporter.install(this, version)
        CrashReporter.collectSystemExits(this, version)
        Msdk.init(this)
    }
}
