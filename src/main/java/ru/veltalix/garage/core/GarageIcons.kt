/*
 * Supplies the app's icons as ImageVector properties. The drawable-backed getters are composable
 * because vectorResource loads the XML resource, so they can be read only during composition. The
 * Material icons use plain getters usable anywhere. Every read re-runs its getter.
 */
package ru.veltalix.garage.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import ru.veltalix.garage.R

/**
 * Иконки (ic_*.xml в res/drawable).
 */
object GarageIcons {
    @get:Composable val car get() = ImageVector.vectorResource(R.drawable.ic_car)
    @get:Composable val plan get() = ImageVector.vectorResource(R.drawable.ic_plan)
    @get:Composable val doc get() = ImageVector.vectorResource(R.drawable.ic_doc)
    @get:Composable val speed get() = ImageVector.vectorResource(R.drawable.ic_speed)
    @get:Composable val camera get() = ImageVector.vectorResource(R.drawable.ic_camera)
    /**
     * Alias that returns the same drawable as speed.
     */
    @get:Composable val gauge get() = speed

    // Из библиотеки material-icons.
    val wrench: ImageVector get() = Icons.Filled.Build
    /**
     * plus and add return the same Material icon.
     */
    val plus: ImageVector get() = Icons.Filled.Add
    val add: ImageVector get() = Icons.Filled.Add
    val delete: ImageVector get() = Icons.Filled.Delete
    val reminders: ImageVector get() = Icons.Filled.Notifications
    val clear: ImageVector get() = Icons.Filled.Clear
}
