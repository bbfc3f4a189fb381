package ru.veltalix.garage.ui

import ru.veltalix.garage.data.DocumentFile

/** Passes the [DocumentFile] at an index to the content-type lambda. */
private class ItemContentType(
    private val contentType: (DocumentFile) -> Any?,
    private val items: List<DocumentFile>,
) : (Int) -> Any? {
    /**
     * Whatever the lambda returns, including null, is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
