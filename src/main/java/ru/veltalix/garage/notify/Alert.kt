package ru.veltalix.garage.notify

/** Одно напоминание: [key] — для дедупликации, [target] — раздел из [Routes]. */
data class Alert(
    val key: String,
    val channel: String,
    val title: String,
    val body: String,
    val carId: String?,
    val target: String,
)
