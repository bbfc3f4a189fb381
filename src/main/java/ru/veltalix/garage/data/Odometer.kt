/*
 * One odometer reading for a car, optionally linked to a record.
 */
package ru.veltalix.garage.data

data class Odometer(
    val id: String = newId(),
    val carId: String,
    val date: String,
    val km: Int,
    val note: String? = null,
    val recordId: String? = null,
)
