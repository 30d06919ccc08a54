package com.evnotix.fleet

import androidx.lifecycle.ViewModelProvider
import com.evnotix.fleet.data.MuninDatabase
import com.evnotix.fleet.hub.DeviceIdentity
import com.evnotix.fleet.sdk.Msdk
import com.evnotix.fleet.sdk.SdkState
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Properties

/** Test helpers: a fresh app per test and the simulated aircraft's file. */
object TestApp {

    /**
     * Robolectric keeps the app's classes loaded between tests while each test gets a new
     * Application and files: the singletons that hold a context are dropped here. Msdk is
     * initialised anew, as the earlier test's looper dropped the SDK's init callbacks.
     */
    fun reset() {
        MuninDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DeviceIdentity::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(DeviceIdentity, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        fun msdk(name: String) = Msdk::class.java.getDeclaredField(name).apply { isAccessible = true }
        msdk("initCalled").setBoolean(null, false)
        msdk("initComplete").setBoolean(null, false)
        @Suppress("UNCHECKED_CAST")
        (msdk("_state").get(null) as MutableStateFlow<SdkState>).value = SdkState()
        Msdk.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Points the DJI stand-in at a copy of stubs/dji/aircraft.properties with [changes] applied
     * (a null value drops the property) and returns the file, which a test may rewrite between reads.
     */
    fun aircraft(vararg changes: Pair<String, Any?>): File {
        val file = File.createTempFile("aircraft", ".properties").apply { deleteOnExit() }
        writeAircraft(file, *changes)
        System.setProperty("munin.aircraft", file.path)
        return file
    }

    fun writeAircraft(file: File, vararg changes: Pair<String, Any?>) {
        val p = Properties().apply { File("stubs/dji/aircraft.properties").inputStream().use(::load) }
        changes.forEach { (k, v) -> if (v == null) p.remove(k) else p[k] = v.toString() }
        file.outputStream().use { p.store(it, null) }
    }
}
