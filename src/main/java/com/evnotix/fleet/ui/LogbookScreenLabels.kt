/*
 * Holds the Spanish back label as a RowScope composable lambda, ready to be a Row-based button's
 * content.
 */
package com.evnotix.fleet.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object LogbookScreenLabels {
  internal val back: @Composable RowScope.() -> Unit = {
    Text(text = "‹  Volver", color = Vdw.goldLight, fontSize = 15.sp)
  }
}
