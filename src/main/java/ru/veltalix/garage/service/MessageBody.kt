package ru.veltalix.garage.service

import kotlinx.serialization.Serializable

/** Текст нового сообщения мастеру. */
@Serializable
data class MessageBody(val body: String)
