package ru.veltalix.garage.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.veltalix.garage.App

/** Ежедневный прогон: собирает напоминания, показывает новые, чистит журнал показанных. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                run(context.applicationContext as App)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        suspend fun run(app: App) {
            val reminders = app.reminders
            for (alert in reminders.collect()) {
                if (reminders.claim(alert)) Notifier.show(app, alert)
            }
            reminders.trim()
        }
    }
}
