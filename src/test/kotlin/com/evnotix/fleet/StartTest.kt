/*
 * Checks the start and its read on resume in a single test: the screen shows the SDK's refused
 * registration, the App Key status, version v1.0.0 and the aircraft serial. There is no window
 * qualifier here; the assertions only look for texts at the top of the screen.
 */
package com.evnotix.fleet

import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        TestApp.reset()
        AppRun.startStandIns()
        TestApp.aircraft()
    }

    /** The start and its read on resume: SDK line, App Key status, version and the first reading. */
    @Test
    fun startShowsSdkStateVersionAndFirstReading() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to 5_000 for the serial, which appears only once the first read has finished.
        AppRun.pump(5_000) { "1581F8HGX24B500Q" in AppRun.texts(activity) }
        val texts = AppRun.texts(activity)
        // The message holds every visible text, so a failure shows what the screen had instead.
        assertTrue(texts.toString(), texts.any { it.contains("refused") })
        assertTrue(texts.any { it.startsWith("App Key NO inyectada") })
        assertTrue("v1.0.0" in texts)
        assertTrue("1581F8HGX24B500Q" in texts)
    }
}
