/*
 * Shows the empty state for plans: a title, a muted hint line and an outlined button that starts
 * creating a plan. The three are emitted as siblings with no container of their own, so the parent
 * layout decides how they are arranged.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
internal fun PlanEmptyContent(nav: NavHostController) {
    Text("Планов пока нет", style = MaterialTheme.typography.titleMedium)
    // Padding of 6 dp above and 12 dp below spaces the hint from the title and the button.
    Text(
        "Заведите замену масла и сезонную смену шин — дальше приложение будет напоминать само.",
        modifier = Modifier.padding(top = 6.dp, bottom = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
    // The route has no id argument, unlike the per-plan handlers that append ?id=.
    OutlinedButton(onClick = { nav.navigate("plan/edit") }) {
        Icon(Icons.Default.Build, contentDescription = null)
        // The leading spaces in the label keep the text apart from the icon.
        Text("  Создать план", fontWeight = FontWeight.SemiBold)
    }
}
