package ru.veltalix.garage.service

import kotlinx.serialization.Serializable

/** Запрос нового пароля на почту. */
@Serializable
data class ForgotBody(val email: String)
