/*
 * Optional vehicle details; each absent field decodes as null.
 */
package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plate maps to serialized name license_plate.
 */
@Serializable
data class RepairVehicleDto(
    val make: String? = null,
    val model: String? = null,
    @SerialName("license_plate") val licensePlate: String? = null,
)
