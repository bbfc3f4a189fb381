/*
 * Wraps a list of vehicle records under a single "vehicles" key in one serializable body.
 */
package ru.veltalix.garage.service

import kotlinx.serialization.Serializable

@Serializable
data class VehiclesSyncBody(val vehicles: List<VehicleCardBody>)
