/*
 * Adapts a per-repair contentType function to an index: the index picks from items, then
 * contentType runs.
 */
package ru.veltalix.garage.service

class RepairsItemContentTypeAt(
    private val contentType: (RepairDto) -> Any?,
    private val items: List<RepairDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
