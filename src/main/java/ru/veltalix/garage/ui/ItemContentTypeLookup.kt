/*
 * Maps a list index to the content type the given function returns for that item.
 */
package ru.veltalix.garage.ui

private class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
