/*
 * Looks up items[index] and returns contentType's result; bad indexes throw.
 */
package ru.veltalix.garage.ui

class ItemContentTypeLambda3(
    private val contentType: (Any) -> (Any?),
    private val items: List<Any>
) : (Int) -> (Any?) {
  public override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
