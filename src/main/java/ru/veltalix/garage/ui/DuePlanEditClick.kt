/*
 * Click handler that opens the plan edit route, passing the due entry's plan id.
 */
package ru.veltalix.garage.ui

import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Due

internal class DuePlanEditClick(private val nav: NavHostController, private val due: Due) : () -> Unit {
    override fun invoke() {
        nav.navigate("plan/edit?id=${due.plan.id}")
    }
}
