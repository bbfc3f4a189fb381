/*
 * Draws the DocDue at a given index of a lazy list as a DocCard, with a click handler from
 * DocEditClick that is remembered per controller and item.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.DocDue

class UrgentDocItemContent(
    private val items: List<DocDue>,
    private val nav: NavHostController
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // Throws if index is outside items.
    val due = items.get(index)
    // Reuse the remembered click handler unless the controller or the item changed
    val onClick = remember(nav, due) { DocEditClick(nav, due) }
    DocCard(due, onClick)
  }
}
