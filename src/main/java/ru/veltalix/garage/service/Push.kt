package ru.veltalix.garage.service

import android.content.Context
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.veltalix.garage.notify.Alert
import ru.veltalix.garage.notify.Channels
import ru.veltalix.garage.notify.Notifier
import ru.veltalix.garage.notify.Routes
import stubs.push.PushProvider

/**
 * Push-уведомления кабинета сервиса: токен устройства и входящие сообщения.
 * Провайдер здесь — заглушка [PushProvider] из stubs/.
 */
object Push {
    val deviceModel: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(context: Context) {
        val app = context.applicationContext
        PushProvider.setListener(object : PushProvider.Listener {
            // A new token goes to the server at once if the client is signed in.
            override fun onNewToken(token: String) {
                scope.launch { ServiceRepo(app).syncDeviceToken(token) }
            }

            override fun onMessage(data: Map<String, String>) {
                val body = data["body"].orEmpty()
                Notifier.show(app, Alert(
                    key = "service:" + (data["id"] ?: body),
                    channel = Channels.SERVICE,
                    title = data["title"] ?: "Автосервис",
                    body = body,
                    carId = null,
                    target = Routes.SERVICE,
                ))
                ServiceEvents.changed.tryEmit(Unit)
            }
        })
        PushProvider.token()
    }

    suspend fun token(): String? = PushProvider.token()
}
