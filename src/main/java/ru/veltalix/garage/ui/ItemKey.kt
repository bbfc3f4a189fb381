package ru.veltalix.garage.ui

import ru.veltalix.garage.data.DocumentFile

/** Maps an item index to the key of the [DocumentFile] at that index. */
private class ItemKey(
    private val key: (DocumentFile) -> Any?,
    private val items: List<DocumentFile>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
