package com.evnotix.fleet

import android.app.Application
import android.content.Context
import com.cySdkyc.clx.Helper
import com.evnotix.fleet.hub.CrashReporter
import com.evnotix.fleet.sdk.Msdk
import com.evnotix.fleet.update.Updater

class MuninApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate.
        Helper.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // versionName can be null and the lookup can throw; either case reports "?".
        val version = Updater.installedVersionName(this)
        CrashReporter.install(this, version)
        CrashReporter.collectSystemExits(this, version)
        Msdk.init(this)
    }
}
