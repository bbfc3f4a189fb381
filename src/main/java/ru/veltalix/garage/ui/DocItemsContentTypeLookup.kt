/*
 * Maps a list index to that item's content type; bad indexes throw.
 */
package ru.veltalix.garage.ui

@Suppress("ktlint:standard:function-naming")
private fun DocItemsContentTypeLookup(
    items: List<Any?>,
    contentType: (Any?) -> Any?,
): (Int) -> Any? = { contentType(items[it]) }
