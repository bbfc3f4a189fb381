/*
 * Ignores the element it is given and always answers null.
 */
package ru.veltalix.garage.ui

object NullContentTypeLambda5 : (Any) -> (Any?) {
  public override fun invoke(it: Any): Any? = null
}
