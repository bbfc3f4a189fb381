/*
 * Turns a per-item content-type function into an index-based one by reading items[index].
 */
package ru.veltalix.garage.ui

@Suppress("UNCHECKED_CAST")
private class CarItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
