package ru.veltalix.garage.ui

// Default per-item content type for lazy list items: none.
object ItemsNullKeyFunction : (Any?) -> Nothing? {
    /**
     * Ignores its argument; every item gets the same null value.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
