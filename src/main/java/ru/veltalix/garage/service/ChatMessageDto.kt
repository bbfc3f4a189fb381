package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Сообщение переписки с сервисом; [fromClient] — написал сам клиент, иначе мастер. */
@Serializable
data class ChatMessageDto(
    val id: Long,
    val body: String,
    @SerialName("from_client") val fromClient: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
)
