/*
 * Holds one vehicle record as the server returns it, decoded with kotlinx.serialization, with the
 * snake_case JSON keys mapped onto Kotlin properties.
 */
package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; every other field may be absent and then falls back to null,
 * or to false for addedByClient.
 */
@Serializable
data class ServerVehicleDto(
    val id: Long,
    @SerialName("client_car_id") val clientCarId: String? = null,
    val make: String? = null,
    val model: String? = null,
    val year: Int? = null,
    @SerialName("license_plate") val licensePlate: String? = null,
    val vin: String? = null,
    @SerialName("added_by_client") val addedByClient: Boolean = false,
    @SerialName("client_mileage") val clientMileage: Int? = null,
    @SerialName("client_mileage_at") val clientMileageAt: String? = null,
) {
    /** Make and model joined by a space, or a placeholder when both are blank. */
    val title: String
        get() = listOfNotNull(make?.takeIf { it.isNotBlank() }, model?.takeIf { it.isNotBlank() })
            .joinToString(" ")
            .ifBlank { "Машина без марки" }
}
