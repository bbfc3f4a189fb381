/*
 * Shows the reminder settings block and sends each control's change to a suspend helper launched
 * in the scope passed in. The composable never writes `enabled`, `hour` or `overdueWeekly` itself:
 * changes go to `app.prefs`, and the screen shows whatever values the caller's states then hold.
 * `setHour` and `setEnabled` keep the `ReminderScheduler` alarm in step with the saved settings.
 * `showPreview` fills the shared `preview` state, which the block lists below its button.
 */
package ru.veltalix.garage.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.veltalix.garage.App
import ru.veltalix.garage.notify.Notifier
import ru.veltalix.garage.notify.ReminderScheduler

/** Настройки напоминаний. */
@Composable
internal fun SettingsContent(
    context: Context,
    scope: CoroutineScope,
    app: App,
    enabled: State<Boolean>,
    hour: State<Int>,
    overdueWeekly: State<Boolean>,
    preview: MutableState<List<String>?>
) {
    // Each tap starts its own coroutine in `scope`, so the click handler returns at once while the
    // hour is saved and the alarm is moved.
    fun onHour(h: Int) = scope.launch { setHour(app, h, context) }

    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
            Text("Напоминать о сроках", style = MaterialTheme.typography.titleSmall)
            Text("Раз в сутки приложение сверяет планы и документы с пробегом и календарём",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The switch passes its new value as `it`, and `setEnabled` schedules or cancels the alarm
        // to match.
        Switch(enabled.value, { scope.launch { setEnabled(app, it, context) } })
    }

    // The time picker and the weekly overdue switch are composed only while reminders are on, so
    // neither can be changed while they are off.
    if (enabled.value) {
        Row(Modifier.fillMaxWidth().padding(top = 14.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("Время проверки", style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The new hour is computed from the state at tap time. The buttons disable at the
                // edges, so taps keep the hour within 6..22: at 7, minus saves 6, and then minus
                // turns off.
                IconButton(onClick = { onHour(hour.value - 1) }, enabled = hour.value > 6) { Minus() }
                // Pads to two digits, so 9 is shown as "09:00".
                Text("${hour.value.toString().padStart(2, '0')}:00",
                    style = MaterialTheme.typography.titleMedium)
                IconButton(onClick = { onHour(hour.value + 1) }, enabled = hour.value < 22) { Plus() }
            }
        }
        Text("Уведомление приходит примерно в это время: точный будильник требует отдельного разрешения, "
            + "которое система выдаёт будильникам и календарям, а не напоминаниям об обслуживании. "
            + "Для сроков в днях разница не важна.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // Настройка о просроченном показывается только при включённых напоминаниях.
        Row(Modifier.fillMaxWidth().padding(top = 14.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                Text("Напоминать о просроченном", style = MaterialTheme.typography.titleSmall)
                Text("Раз в неделю, пока работа не сделана. Ежедневное напоминание выключают вместе со всеми остальными",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Switch(overdueWeekly.value, { scope.launch { setOverdueWeekly(app, it) } })
        }
    }

    // This is checked on every recomposition and does not depend on `enabled`, so the warning also
    // shows while reminders are off.
    if (!Notifier.allowed(context)) {
        Text("Система не разрешила приложению показывать уведомления. Включите их в "
            + "настройках Android, иначе напоминания будут считаться, но не показываться.",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 10.dp))
    }
    // `preview` stays null until the first press, and the list below is hidden until then.
    OutlinedButton({ scope.launch { showPreview(app, preview) } },
        Modifier.fillMaxWidth().padding(top = 12.dp)) { PreviewContent() }
    // Filled by the button above; empty means nothing would be shown today.
    preview.value?.let { list ->
        Text(
            if (list.isEmpty()) "Сегодня напоминать не о чем" else list.joinToString("\n") { "• $it" },
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Сохраняет час проверки и переставляет будильник, если напоминания включены. */
internal suspend fun setHour(app: App, h: Int, context: Context) {
    app.prefs.setHour(h)
    // The enabled flag is read back from prefs after saving. When reminders are off, only the hour
    // is stored, and `setEnabled(true)` later schedules the alarm with that stored hour.
    if (app.prefs.enabledNow()) ReminderScheduler.schedule(context, h)
}

/** Включает или выключает ежедневную проверку вместе с будильником. */
internal suspend fun setEnabled(app: App, v: Boolean, context: Context) {
    app.prefs.setEnabled(v)
    // On enable, the hour comes from prefs rather than from the UI state.
    if (v) ReminderScheduler.schedule(context, app.prefs.hourNow()) else ReminderScheduler.cancel(context)
}

internal suspend fun setOverdueWeekly(app: App, v: Boolean) {
    // Only the flag is saved, and the alarm is left as it is.
    app.prefs.setOverdueWeekly(v)
}

/** Что пришло бы сегодня: заголовки напоминаний без отметки о показе. */
internal suspend fun showPreview(app: App, preview: MutableState<List<String>?>) {
    // Each press replaces the whole list, and a new list makes the block recompose. An empty
    // result shows the "nothing today" line instead of bullets.
    preview.value = app.reminders.collect().map { it.title }
}

/**
 * The icon texts give the hour buttons their accessibility labels, read out in place of the bare
 * plus and minus symbols.
 */
@Composable
private fun Minus() = Icon(Icons.Filled.Remove, "Раньше")

@Composable
private fun Plus() = Icon(Icons.Filled.Add, "Позже")

@Composable
private fun PreviewContent() = Text("Что напомнит сегодня")
