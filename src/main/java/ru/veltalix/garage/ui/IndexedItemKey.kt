/*
 * Adapts an item key function to index lookup: index 2 returns key(items[2]).
 */
package ru.veltalix.garage.ui

class IndexedItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
