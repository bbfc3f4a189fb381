package ru.veltalix.garage.ui

import ru.veltalix.garage.data.DocumentFile

/**
 * Returns null for every document, so all items share one content type.
 */
private val NoContentType = { _: DocumentFile -> null }
