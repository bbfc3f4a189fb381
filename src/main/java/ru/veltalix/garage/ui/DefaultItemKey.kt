/*
 * Key function that returns null for every item, whatever it is passed.
 */
package ru.veltalix.garage.ui

object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
