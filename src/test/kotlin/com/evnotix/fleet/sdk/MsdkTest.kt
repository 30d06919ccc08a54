/*
 * Checks, under Robolectric, that Msdk.read, awaited with runBlocking, reports the aircraft's
 * identity and flight counters and a single battery once bay 1's serial is set to null.
 */
package com.evnotix.fleet.sdk

import com.evnotix.fleet.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsdkTest {

    @Before
    fun setUp() = TestApp.reset()

    /** Msdk.read gives counters and bay 0's battery in V and dates; a bay without serial is dropped. */
    @Test
    fun readGivesCountersAndBatteriesWithSerial() {
        TestApp.aircraft("battery.1.serial" to null)
        val r = runBlocking { Msdk.read() }
        assertEquals("1581F8HGX24B500Q", r.serialNumber)
        assertEquals("DJI_MATRICE_4D_SERIES", r.productType)
        assertEquals(123.4, r.totalHours!!, 1e-9)
        assertEquals(612, r.totalFlights)
        val b = r.batteries.single()
        assertEquals(0, b.bay)
        assertEquals("4ERPM5KDA1005T", b.serialNumber)
        // These are volts, whereas the battery key yields millivolt integers: 3850 mV is 3.85 V.
        assertEquals(listOf(3.85, 3.862, 3.871, 3.849), b.cellVoltages)
        assertEquals(Triple(2024, 3, 15), b.manufacturedYmd)
        // 0.022 is the spread of the cells, 3.871 highest minus 3.849 lowest.
        assertEquals(0.022, b.cellDeltaV!!, 1e-9)
    }
}
