/*
 * Checks how CrashReporter.collectSystemExits turns the system's recorded process exits into files
 * under filesDir/crashes. Robolectric's ActivityManager shadow is fed exits for the app's process.
 * Crash, native crash and ANR reasons each become one file, and other reasons are skipped. Running
 * the collection again does not add duplicates, and the directory never holds more than 20 files.
 */
package com.evnotix.fleet.hub

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import com.evnotix.fleet.TestApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {

    @Before
    fun setUp() = TestApp.reset()

    /** Crash, native and ANR exits are queued once each, other exits not, at most 20 files. */
    @Test
    fun systemExitsAreQueuedOnceAndCapped() {
        val app = RuntimeEnvironment.getApplication()
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        val dir = File(app.filesDir, "crashes")
        // The process name is the app's package, so the reporter treats these exits as its own.
        fun exit(reason: Int, at: Long) = am.addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName)
                .setReason(reason).setTimestamp(at).setDescription("salida $at").build(),
        )
        exit(ApplicationExitInfo.REASON_CRASH, 1_000)
        exit(ApplicationExitInfo.REASON_CRASH_NATIVE, 2_000)
        exit(ApplicationExitInfo.REASON_ANR, 3_000)
        exit(ApplicationExitInfo.REASON_EXIT_SELF, 4_000)
        // Collecting twice over the same exits still leaves one file per exit.
        repeat(2) { CrashReporter.collectSystemExits(app, "1.0.0") }
        // The part of a file name after its last underscore names the kind: KOTLIN for
        // REASON_CRASH, NATIVE, ANR. EXIT_SELF leaves no file.
        assertEquals(
            listOf("ANR", "KOTLIN", "NATIVE"),
            dir.listFiles()!!.map { it.name.substringAfterLast('_').removeSuffix(".txt") }.sorted(),
        )
        // Thirty more crashes with rising timestamps, collected in rounds of ten, still leave at
        // most 20 files.
        for (round in 1..3) {
            for (i in 1..10) exit(ApplicationExitInfo.REASON_CRASH, 10_000L * round + i * 1_000)
            CrashReporter.collectSystemExits(app, "1.0.0")
        }
        assertEquals(20, dir.listFiles()!!.size)
    }
}
