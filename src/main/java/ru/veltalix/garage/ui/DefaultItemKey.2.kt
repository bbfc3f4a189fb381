package ru.veltalix.garage.ui

/**
 * Returns null for every item, so no key is ever produced.
 */
internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
