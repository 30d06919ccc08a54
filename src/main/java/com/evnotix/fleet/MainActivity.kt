/*
 * Shows the horometer screen in Compose, driven by an activity-scoped view model that is told
 * whenever the activity enters or leaves the foreground. On creation it requests coarse and fine
 * location if either is missing; the result callback is empty, so the outcome is not handled here.
 */
package com.evnotix.fleet

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.evnotix.fleet.ui.HorometerScreen
import com.evnotix.fleet.ui.MuninTheme

class MainActivity : ComponentActivity() {

    private val vm: MuninViewModel by viewModels()

    private val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )
    /**
     * Registered at construction, as the activity result API requires this before the activity
     * starts.
     */
    private val requestPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!hasPermissions()) requestPermissions.launch(permissions)

        setContent {
            MuninTheme {
                HorometerScreen(vm)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        vm.onForeground(true)
        vm.refresh()
    }

    override fun onPause() {
        super.onPause()
        vm.onForeground(false)
    }

    /**
     * True only when both are granted; one missing re-requests both.
     */
    private fun hasPermissions(): Boolean =
        permissions.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
}
