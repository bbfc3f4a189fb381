package ru.veltalix.garage.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import ru.veltalix.garage.R

/**
 * Иконки (ic_*.xml в res/drawable).
 */
object GarageIcons {
    /**
     * Getters, not stored values: vectorResource needs composition, so each read resolves the
     * drawable inside the calling composable.
     */
    @get:Composable val car get() = ImageVector.vectorResource(R.drawable.ic_car)
    @get:Composable val plan get() = ImageVector.vectorResource(R.drawable.ic_plan)
    @get:Composable val doc get() = ImageVector.vectorResource(R.drawable.ic_doc)
    @get:Composable val speed get() = ImageVector.vectorResource(R.drawable.ic_speed)
    @get:Composable val camera get() = ImageVector.vectorResource(R.drawable.ic_camera)
}
