/*
 * Holds fixed Spanish button labels as composable lambdas with a RowScope receiver, so each can be
 * passed straight in as the content of a Row-based composable such as a Material button. Each
 * lambda emits one Text with its own color, size and weight, and being vals they are created once
 * and reused.
 */
package com.evnotix.fleet.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object HorometerScreenLabels {
  internal val logbook: @Composable RowScope.() -> Unit = {
    Text(
        text = "Bitácora",
        color = Vdw.goldLight,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
  }

  internal val retry: @Composable RowScope.() -> Unit = {
    Text("Reintentar", color = Vdw.goldLight, fontSize = 11.sp)
  }

  internal val reject: @Composable RowScope.() -> Unit = {
    Text("Rechazar", color = Vdw.gray, fontSize = 13.sp)
  }

  /**
   * No color is set here, so this label takes the content color provided by the surrounding
   * composable.
   */
  internal val accept: @Composable RowScope.() -> Unit = {
    Text("Aceptar", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
  }

  internal val close: @Composable RowScope.() -> Unit = {
    Text("Cerrar", color = Vdw.gray, fontSize = 12.sp)
  }

  internal val markServiced: @Composable RowScope.() -> Unit = {
    Text("Marcar como atendido", color = Vdw.goldLight, fontSize = 12.sp)
  }
}
