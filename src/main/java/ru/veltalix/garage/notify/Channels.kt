package ru.veltalix.garage.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** Каналы уведомлений: сроки работ и сроки документов. */
object Channels {
    const val SERVICE = "service"
    const val DOCUMENTS = "documents"

    fun create(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannels(listOf(
            NotificationChannel(SERVICE, "Обслуживание", NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(DOCUMENTS, "Документы", NotificationManager.IMPORTANCE_DEFAULT),
        ))
    }
}
