package ru.veltalix.garage.data

/** Запись о ТО — одна строка гаражного журнала. */
data class Record(
    val id: String = newId(),
    val carId: String,
    val date: String,
    val km: Int,
    val kind: String? = null,
    val title: String,
    val parts: String? = null,
    val service: String? = null,
    val serviceContact: String? = null,
    val cost: Long? = null,
    val note: String? = null,
    val planId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
