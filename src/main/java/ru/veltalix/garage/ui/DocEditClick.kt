/*
 * Click handler that opens the document edit route, passing the due entry's document id.
 */
package ru.veltalix.garage.ui

import androidx.navigation.NavHostController
import ru.veltalix.garage.data.DocDue

internal class DocEditClick(private val nav: NavHostController, private val due: DocDue) : () -> Unit {
    override fun invoke() {
        nav.navigate("doc/edit?id=${due.document.id}")
    }
}
