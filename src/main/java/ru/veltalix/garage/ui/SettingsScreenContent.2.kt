package ru.veltalix.garage.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.veltalix.garage.App
import ru.veltalix.garage.core.GarageCard
import ru.veltalix.garage.core.SectionTitle

/** Экран «Настройки» — напоминания, резервная копия, о приложении. */
class SettingsScreenContent(
    private val context: Context,
    private val scope: CoroutineScope,
    private val app: App,
    private val enabled: State<Boolean>,
    private val hour: State<Int>,
    private val overdueWeekly: State<Boolean>,
    private val preview: MutableState<List<String>>,
    private val openFile: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val password: MutableState<String>,
    private val askExport: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String>,
) {

    /**
     * Calling the instance renders the whole screen; padding from the caller is applied outside
     * the scroll area.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Order matters: the outer padding shrinks the scroll viewport, while the 16.dp after
        // verticalScroll pads the content and scrolls with it.
        val modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {

            SectionTitle("Напоминания")
            // State holders are passed unread, so reading them happens inside the card rather than
            // in this function.
            GarageCard { reminderSettings(context, scope, app, enabled, hour, overdueWeekly, preview) }

            SectionTitle("Резервная копия")
            GarageCard { backupSettings(openFile, password, askExport, busy, status) }

            SectionTitle("О приложении")
            GarageCard { aboutSettings() }
        }
    }
}
