/*
 * Lazy list item that draws one due plan as a PlanCard whose click opens that plan's edit route by
 * its id.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Due

@Composable
internal fun LazyItemScope.PlanCardItem(due: Due, nav: NavHostController) {
    PlanCard(due, onClick = { nav.navigate("plan/edit?id=${due.plan.id}") })
}
