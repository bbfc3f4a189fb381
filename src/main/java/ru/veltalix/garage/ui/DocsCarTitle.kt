/*
 * Produces a lazy-list heading with the current car's name; state is read when the item composes,
 * and a missing car leaves the name empty.
 */
package ru.veltalix.garage.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.veltalix.garage.core.SectionTitle

@Composable
@Suppress("ktlint:standard:function-naming")
internal fun DocsCarTitle(state: State<GarageState>): @Composable LazyItemScope.() -> Unit =
    @Composable {
        SectionTitle("Машина: ${state.value.car?.name ?: ""}")
    }
