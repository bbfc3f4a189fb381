package ru.veltalix.garage.data

/** Метка «напоминание показано». */
data class ReminderMark(
    val key: String,
    val firedAt: Long = System.currentTimeMillis(),
)
