/*
 * Decoded repair line; absent fields take the declared defaults.
 */
package ru.veltalix.garage.service

import kotlinx.serialization.Serializable

@Serializable
data class RepairLineDto(
    val description: String? = null,
    val name: String? = null,
    val quantity: Double = 1.0,
    val total: Double = 0.0,
) {
    /**
     * Uses description, else name, else empty.
     */
    val title: String
        get() = description ?: name ?: ""
}
