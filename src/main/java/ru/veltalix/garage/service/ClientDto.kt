package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Анкета клиента; [name] — полное имя, как его показывает сервис. */
@Serializable
data class ClientDto(
    val id: Long,
    val name: String,
    @SerialName("last_name") val lastName: String? = null,
    @SerialName("first_name") val firstName: String? = null,
    val patronymic: String? = null,
    val phone: String? = null,
    val email: String? = null,
)
