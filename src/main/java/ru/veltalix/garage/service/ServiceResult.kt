package ru.veltalix.garage.service

/** Итог запроса к сервису: значение или текст ошибки для показа пользователю. */
sealed class ServiceResult<out T> {
    data class Ok<out T>(val value: T) : ServiceResult<T>()

    /** [authExpired] — сессии нет или сервер её отверг: нужно войти снова. */
    data class Fail(val message: String, val authExpired: Boolean = false) : ServiceResult<Nothing>()
}
