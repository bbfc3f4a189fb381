package ru.veltalix.garage.service

import kotlinx.serialization.Serializable

/** Ответ входа и регистрации: токен сессии и анкета клиента. */
@Serializable
data class AuthResult(val token: String, val client: ClientDto)
