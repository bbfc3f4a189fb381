package ru.veltalix.garage.service

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/** «В кабинете что-то изменилось» (пришёл push): экран сервиса перечитывает заказы и чат. */
object ServiceEvents {
    val changed = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
