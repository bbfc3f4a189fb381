package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ru.veltalix.garage.core.GarageCard

private class GarageCardItem(private val nav: NavHostController) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Always shows the empty-plan content; nothing here checks whether plans exist.
        GarageCard(content = PlanEmptyContent(nav))
    }
}
