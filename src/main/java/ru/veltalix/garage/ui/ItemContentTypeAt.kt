/*
 * Adapts a per-item content-type function into an index-based one by applying it to items[index].
 */
package ru.veltalix.garage.ui

import ru.veltalix.garage.data.DocumentFile

class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any>,
    private val items: List<DocumentFile>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any = contentType(items[index])
}
