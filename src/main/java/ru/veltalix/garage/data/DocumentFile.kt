package ru.veltalix.garage.data

/**
 * Сохранённый скан или фото конкретного документа; связь с [Document] — через [documentId].
 */
data class DocumentFile(
    val id: String = newId(),
    val documentId: String,
    val file: String,            // имя сохранённого файла
    val addedAt: Long = System.currentTimeMillis(),
)
