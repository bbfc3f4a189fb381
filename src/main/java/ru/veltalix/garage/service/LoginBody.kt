package ru.veltalix.garage.service

import kotlinx.serialization.Serializable

/** Вход по электропочте или имени. */
@Serializable
data class LoginBody(val login: String, val password: String)
