/*
 * Bottom-bar entry: route opened on tap, label and icon.
 */
package ru.veltalix.garage

import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(val route: String, val title: String, val icon: ImageVector)
