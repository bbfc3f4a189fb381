package ru.veltalix.garage.service

import kotlinx.serialization.Serializable

/** Обёртка каждого ответа сервиса: данные, сообщение и ошибки по полям формы. */
@Serializable
data class Envelope<T>(
    val data: T? = null,
    val message: String? = null,
    val errors: Map<String, List<String>>? = null,
)
