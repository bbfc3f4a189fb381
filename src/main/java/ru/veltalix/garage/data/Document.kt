package ru.veltalix.garage.data

/**
 * Документ гаража — ПТС, СТС, страховка, ОСАГО, КАСКО и т.п.
 * Поля — идентификация ([kind], номер, срок) + заметка. Сами файлы (скан/фото) — в [DocumentFile].
 *
 * [carId] = null → документ не привязан к авто (общий).
 * [kind] — свободная строка.
 */
data class Document(
    val id: String = newId(),
    val carId: String? = null,   // null = общий
    val kind: String,            // ПТС / СТС / ОСАГО / …
    val title: String,           // отображаемое имя
    val number: String? = null,  // номер полиса/документа
    val issuedAt: String? = null,   // когда выдан (null, если неизвестно)
    val expiresAt: String? = null,  // когда истекает (null, если не задан)
    val note: String? = null,
    val leadDays: Int = 30,      // за сколько дней до истечения предупредить
    val createdAt: Long = System.currentTimeMillis(),
)
