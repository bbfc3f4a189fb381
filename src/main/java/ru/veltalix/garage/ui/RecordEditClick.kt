/*
 * Click handler that opens the record edit route, passing the record's id as the query argument.
 */
package ru.veltalix.garage.ui

import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Record

internal class RecordEditClick(private val nav: NavHostController, private val record: Record) : () -> Unit {
    override fun invoke() {
        nav.navigate("record/edit?id=${record.id}")
    }
}
