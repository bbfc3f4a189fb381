package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.DocDue

/**
 * Tapping a row opens the editor, passing that document's id in the route query.
 */
@Suppress("ktlint:standard:function-naming")
internal fun DocItemsRowContent(
    it: List<DocDue>,
    nav: NavHostController,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val d = it[index]
        DocumentRow(d) { nav.navigate("doc/edit?id=${d.document.id}") }
    }
