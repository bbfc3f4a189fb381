/*
 * Describes a document type: car-bound or not, default term, expiry.
 */
package ru.veltalix.garage.data

data class DocKind(val key: String, val title: String, val perCar: Boolean, val termMonths: Int? = null, val hasExpiry: Boolean = true)
