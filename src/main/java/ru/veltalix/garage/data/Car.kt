/*
 * Immutable car record where only name is required; id defaults to newId(), createdAt to the clock
 * at construction, and yearlyKm to 15,000.
 */
package ru.veltalix.garage.data

data class Car(
    val id: String = newId(),
    val name: String,
    val make: String? = null,
    val model: String? = null,
    val year: Int? = null,
    val plate: String? = null,
    val vin: String? = null,
    val photo: String? = null,
    val yearlyKm: Int = 15_000,
    val note: String? = null,
    val archivedAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
