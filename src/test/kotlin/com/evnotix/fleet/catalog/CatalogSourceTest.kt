package com.evnotix.fleet.catalog

import com.evnotix.fleet.AppRun
import com.evnotix.fleet.TestApp
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogSourceTest {
    private val m4d = "DJI_MATRICE_4D_SERIES"

    @Before
    fun setUp() {
        TestApp.reset()
        AppRun.startStandIns()
    }

    /** A bad rule or trigger base is dropped alone; a storage point without days rejects the catalog. */
    @Test
    fun parseSkipsBadRulesAndRejectsBadStorage() {
        // Rule A keeps only its HOURS trigger, because the base "NADA" is unknown. Rule B is
        // dropped for its unknown scope, and C is kept.
        val c = CatalogSource.parse(
            """{"catalogVersion":3,"rules":[
            {"code":"A","name":"a","scope":"AIRCRAFT","kind":"INTERVAL","triggers":[{"base":"NADA","interval":1},{"base":"HOURS","interval":100}]},
            {"code":"B","name":"b","scope":"NINGUNO","kind":"INTERVAL","triggers":[{"base":"HOURS","interval":5}]},
            {"code":"C","name":"c","scope":"BATTERY","kind":"LIMIT","triggers":[{"base":"BATTERY_CYCLES","limit":400}]}]}""",
        )
        assertEquals(listOf("A", "C"), c.rules.map { it.code })
        assertEquals(listOf(Trigger(RuleBase.HOURS, interval = 100.0)), c.rules[0].triggers)
        assertThrows(JSONException::class.java) {
            // One storage point lacking its days field rejects the whole catalog, rather than only
            // that entry.
            CatalogSource.parse("""{"battery":{"storageDaysByChargePct":[{"pct":100}]},"rules":[]}""")
        }
    }

    /** The remote replaces the local only with a higher version and is cached; no remote keeps the asset. */
    @Test
    fun refreshKeepsOnlyHigherRemoteAndCachesIt() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val cache = File(app.filesDir, "catalog/matrice-4d.json")
        val root = Files.createTempDirectory("updates").toFile()
        // An empty updates root serves no remote catalog, so refresh returns the bundled asset at
        // version 1.
        AppRun.startStandIns(updatesRoot = root.path)
        assertEquals(1, CatalogSource.refresh(app, m4d)!!.catalogVersion)
        val asset = File("src/main/assets/catalog/matrice-4d.json").readText()
        File(root, "catalog").mkdirs()
        // The remote copy is the asset with only the model name changed, so its version is not
        // higher. The local catalog stays and nothing is cached.
        File(root, "catalog/matrice-4d.json").writeText(asset.replace("\"Matrice 4D\"", "\"Remoto\""))
        assertEquals("Matrice 4D", CatalogSource.refresh(app, m4d)!!.modelName)
        assertFalse(cache.exists())
        // The default updates root serves version 2, which adds GIMBAL. refresh takes it and
        // caches it, and load then reads that cache.
        AppRun.startStandIns()
        val remote = CatalogSource.refresh(app, m4d)!!
        assertEquals(2, remote.catalogVersion)
        assertTrue(remote.rules.any { it.code == "GIMBAL" })
        assertTrue(cache.exists())
        assertEquals(2, CatalogSource.load(app, m4d)!!.catalogVersion)
    }
}
