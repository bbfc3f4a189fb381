/*
 * Lazy list item that passes the current garage state value to SpendingCard.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.SpendingCardItem(state: State<GarageState>) {
    SpendingCard(state.value)
}
