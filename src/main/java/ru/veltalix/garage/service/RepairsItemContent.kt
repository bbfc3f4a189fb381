package ru.veltalix.garage.service

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.RepairsItemContent(
    items: List<RepairDto>,
    index: Int,
) {
        // index must come from the same list that set the item count.
        RepairCard(items[index])
    }
