package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Push-токен устройства; имя устройства не отправляется при удалении. */
@Serializable
data class DeviceTokenBody(
    val token: String,
    @SerialName("device_name") val deviceName: String? = null,
)
