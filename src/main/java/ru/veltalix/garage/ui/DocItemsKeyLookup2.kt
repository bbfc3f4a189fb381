/*
 * Index-based key adapter; the index must be within the bounds of items.
 */
package ru.veltalix.garage.ui

@Suppress("ktlint:standard:function-naming")
private fun DocItemsKeyLookup(
    items: List<Any?>,
    key: (Any?) -> Any,
): (Int) -> Any = { key(items[it]) }
