/*
 * Carries user registration data for serialization, with the name fields under snake_case keys.
 */
package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only patronymic may be missing when decoding; it then becomes null.
 */
@Serializable
data class RegisterBody(
    @SerialName("last_name")
    val lastName: String,
    @SerialName("first_name")
    val firstName: String,
    val patronymic: String? = null,
    val phone: String,
    val email: String,
    val password: String
)
