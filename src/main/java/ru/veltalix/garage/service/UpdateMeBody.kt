package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Данные анкеты клиента для обновления профиля. */
@Serializable
data class UpdateMeBody(
    @SerialName("last_name") val lastName: String,
    @SerialName("first_name") val firstName: String,
    val patronymic: String? = null,
    val email: String,
)
