package com.evnotix.fleet.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Label lambdas capture nothing, so each is one shared instance reused on every recomposition
 * rather than rebuilt.
 */
internal object `ComposableSingletons$HorometerScreenKt` {
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text(
        text = "Bitácora",
        color = Vdw.goldLight,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
  }

  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text("Reintentar", color = Vdw.goldLight, fontSize = 11.sp)
  }

  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text("Rechazar", color = Vdw.gray, fontSize = 13.sp)
  }

  /**
   * Without an explicit color, this text takes the content color supplied by its enclosing scope.
   */
  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Text("Aceptar", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
  }

  internal val lambda_5: @Composable RowScope.() -> Unit = {
    Text("Cerrar", color = Vdw.gray, fontSize = 12.sp)
  }

  internal val lambda_6: @Composable RowScope.() -> Unit = {
    Text("Marcar como atendido", color = Vdw.goldLight, fontSize = 12.sp)
  }
}
