package ru.veltalix.garage.service

import android.content.Context
import android.os.Build

/** Push-уведомления кабинета сервиса: токен устройства и входящие сообщения. */
object Push {
    val deviceModel: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    fun init(context: Context) {}

    suspend fun token(): String? = null
}
