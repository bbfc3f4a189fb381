/*
 * Turns an index into key of items[index]; out-of-range indexes throw.
 */
package ru.veltalix.garage.ui

class ItemKeyLambda14(
    private val key: (Any) -> (Any),
    private val items: List<Any>
) : (Int) -> (Any) {
  public override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
