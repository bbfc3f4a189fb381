package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class SpendingCardItem(private val state: State<GarageState>) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Reading state.value here ties this item's recomposition to state changes.
        SpendingCard(state.value)
    }
}
