/*
 * Adapts a per-repair key function to an index by looking the repair up in items first.
 */
package ru.veltalix.garage.service

class RepairsItemKeyAt(
    private val key: (RepairDto) -> Any?,
    private val items: List<RepairDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
