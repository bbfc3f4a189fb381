/*
 * Describes one vehicle record as JSON, and only clientCarId is required.
 */
package ru.veltalix.garage.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the input decode to null, because every field except clientCarId has a null
 * default.
 */
@Serializable
data class VehicleCardBody(
    @SerialName("client_car_id") val clientCarId: String,
    val make: String? = null,
    val model: String? = null,
    val year: Int? = null,
    @SerialName("license_plate") val licensePlate: String? = null,
    val vin: String? = null,
    val mileage: Int? = null,
    @SerialName("mileage_at") val mileageAt: String? = null,
)
