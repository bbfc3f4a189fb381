/*
 * Lazy list item that wraps the empty-plans content in a GarageCard and hands it the navigation
 * controller for its button.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ru.veltalix.garage.core.GarageCard

@Composable
internal fun LazyItemScope.GarageCardItem(nav: NavHostController) {
    GarageCard { PlanEmptyContent(nav) }
}
