/*
 * Renders the repair at a lazy-list index as a RepairCard; the index must lie within items.
 */
package ru.veltalix.garage.service

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class RepairsItemContent(
    private val items: List<RepairDto>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        RepairCard(items[index])
    }
}
