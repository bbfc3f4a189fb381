package ru.veltalix.garage.data

/**
 * key is the lookup key for Work.of, so it must stay unique within the catalog.
 */
data class WorkKind(
    val key: String,
    val title: String,
    val group: String,
    /** Default km interval between services (null = no km rule). */
    val intervalKm: Int? = null,
    /** Default months interval between services (null = no time rule). */
    val intervalMonths: Int? = null,
    /** Short hint about typical parts / spec. */
    val partsHint: String? = null,
)
