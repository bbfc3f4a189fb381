/*
 * Key function that returns null for every repair and ignores the item.
 */
package ru.veltalix.garage.service

object RepairsNullItemKey : (RepairDto) -> Any? {
    override fun invoke(item: RepairDto): Any? {
        return null
    }
}
