/*
 * Draws a full-width button that calls onOpenChat, and adds the unread count from ServiceState to
 * its label when that count is above zero.
 */
package ru.veltalix.garage.service

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class RepairChatButton(
    private val onOpenChat: () -> Unit,
    private val state: ServiceState,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Button(onClick = onOpenChat, modifier = Modifier.fillMaxWidth()) {
            // With unread = 3 the label reads "Переписка с сервисом · 3 новых"; a count of zero or
            // below gives the plain label.
            Text(
                if (state.unread > 0) "Переписка с сервисом · ${state.unread} новых" else
                    "Переписка с сервисом",
            )
        }
    }
}
