package ru.veltalix.garage.data

/** Запланированное ТО. */
data class Plan(
    val id: String = newId(),
    val carId: String,
    val kind: String? = null,
    val title: String,
    val dueDate: String? = null,
    val dueKm: Int? = null,
    val leadDays: Int = 14,
    val leadKm: Int = 500,
    val repeatDays: Int? = null,
    val repeatKm: Int? = null,
    val note: String? = null,
    val doneAt: String? = null,
    val recordId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
