package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ru.veltalix.garage.data.Due

private class PlanCardItem(private val due: Due, private val nav: NavHostController) :
    @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The lambda captures due, so edit opens the plan this item was built with.
        PlanCard(due, onEditPlan = { nav.navigate("plan/edit?id=${due.plan.id}") })
    }
}
