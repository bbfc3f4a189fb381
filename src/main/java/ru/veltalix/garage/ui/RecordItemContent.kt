/*
 * Renders the record at a list index as a row whose click opens its editor, with the id in the
 * route.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Record

internal class RecordItemContent(private val items: List<Any>, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Smart-casts the item, so the index must point at a Record or this throws.
        item as Record
        RecordRow(item) { nav.navigate("record/edit?id=${item.id}") }
    }
}
