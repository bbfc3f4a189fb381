package ru.veltalix.garage.ui

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Invokes [onTap] on every [PressInteraction.Release] collected from an interaction flow;
 * all other interactions are ignored.
 */
internal class TapSourceCollector(
    private val onTap: () -> Unit,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Only Release fires onTap, so a Press followed by Cancel, or a Press still held, never
        // triggers it.
        if (value is PressInteraction.Release) onTap()
    }
}
