package ru.veltalix.garage.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Блок резервной копии на экране настроек.
 */
internal class SettingsScreenContent(
    private val openFile: ManagedActivityResultLauncher<Array<String>, Uri>,
    private val passwordState: MutableState<String>,
    private val askExportState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val statusState: MutableState<String?>,
) {
    /**
     * Reads busyState and statusState during composition, so any change to either recomposes the
     * whole block.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = "Автоматического копирования у приложения нет — оно выключено намеренно: иначе снимки документов уехали бы в облако вместе со всей папкой приложения. Копия делается вручную, шифруется паролем, и место для неё выбираете вы.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The form gets the same state objects this block reads, so its writes to busyState
            // immediately show or hide the progress row below.
            PasswordFormContent(
                openFile = openFile,
                passwordState = passwordState,
                askExportState = askExportState,
                busyState = busyState,
            )
        }
        // The progress row exists only while busyState is true; setting it back to false removes
        // it on the next recomposition.
        if (busyState.value) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(modifier = Modifier.padding(2.dp))
                Text(
                    text = "Идёт обработка файла…",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // A null status hides the message entirely; an empty string still adds a Text with 12 dp
        // top padding.
        statusState.value?.let { text ->
            Text(
                text = text,
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
