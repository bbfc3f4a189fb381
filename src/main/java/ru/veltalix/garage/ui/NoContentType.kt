/*
 * Content-type function that returns null for every item.
 */
package ru.veltalix.garage.ui

object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
