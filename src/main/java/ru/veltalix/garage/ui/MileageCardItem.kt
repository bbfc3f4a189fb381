/*
 * Lazy list item that reads the current garage state value and passes it, with the navigation
 * controller, to MileageCard.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

@Composable
internal fun LazyItemScope.MileageCardItem(nav: NavHostController, state: State<GarageState>) {
    MileageCard(state.value, nav)
}
