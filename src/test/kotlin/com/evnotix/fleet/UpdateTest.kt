/*
 * Runs the update flow through the screen: the offer, the download into filesDir/updates, and what
 * the installer step starts. When the app may not request package installs, it opens the
 * unknown-sources settings; when it may, it opens a view intent on the APK. A failed download is
 * checked last. Robolectric's shadow of the application records every started activity, and the
 * shadow package manager toggles the install permission between clicks.
 */
package com.evnotix.fleet

import android.content.Intent
import android.provider.Settings
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class UpdateTest {

    @Before
    fun setUp() {
        TestApp.reset()
        AppRun.startStandIns()
        TestApp.aircraft()
    }

    /** The offer, the download and the installer with and without leave, a failed download. */
    @Test
    fun updateOfferInstallAndFailedDownload() {
        val app = RuntimeEnvironment.getApplication()
        val started = shadowOf(app)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the offer, the first saved reading and the read button to show, so the start's
        // work is done before the clicks.
        AppRun.pump(60_000) {
            AppRun.texts(a).containsAll(listOf("Actualización disponible: v1.1.0", "1 lecturas guardadas", "Leer aeronave"))
        }
        val apk = File(app.filesDir, "updates/munin-1.1.0.apk")
        val noLeave = "Autoriza a Munin en «instalar apps desconocidas» y vuelve a intentarlo."
        // Drains the activities started during startup, so the next one taken belongs to the
        // "Actualizar" click.
        while (started.nextStartedActivity != null) Unit
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        AppRun.click(a, "Actualizar")
        AppRun.pump(60_000) { noLeave in AppRun.texts(a) }
        assertTrue(noLeave in AppRun.texts(a))
        // Even without install leave, the APK is downloaded and matches the served file byte for
        // byte.
        assertTrue(apk.readBytes().contentEquals(File("stubs/updates/munin-1.1.0.apk").readBytes()))
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.nextStartedActivity?.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        AppRun.click(a, "Actualizar")
        // peek waits without consuming, so the intent can still be taken on the next line.
        AppRun.pump(60_000) { started.peekNextStartedActivity() != null }
        val install = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install?.action)
        // The APK is offered through the app's FileProvider authority, under its updates path.
        assertEquals("content://com.evnotix.fleet.fileprovider", install.data.toString().substringBeforeLast("/updates/"))
        assertTrue(install.data.toString().endsWith("/munin-1.1.0.apk"))
        assertFalse(noLeave in AppRun.texts(a))
        // An empty updates root has no APK to serve, so the third download fails.
        AppRun.startStandIns(updatesRoot = Files.createTempDirectory("updates").toString())
        AppRun.click(a, "Actualizar")
        AppRun.pump(60_000) { "No se pudo descargar la actualización." in AppRun.texts(a) }
        assertTrue("No se pudo descargar la actualización." in AppRun.texts(a))
        // The failure also removes the APK kept from the earlier download.
        assertFalse(apk.exists())
    }
}
