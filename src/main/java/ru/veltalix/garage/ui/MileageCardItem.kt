package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

private class MileageCardItem(private val nav: NavHostController, private val state: State<GarageState>) :
    @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Reads state.value during composition, so this item recomposes whenever the GarageState
        // changes.
        MileageCard(state.value, nav)
    }
}
