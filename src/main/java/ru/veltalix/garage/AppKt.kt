/*
 * Composition local handing the App to composables; reading it unprovided throws.
 */
@file:JvmName("AppKt")

package ru.veltalix.garage

import androidx.compose.runtime.staticCompositionLocalOf

val LocalApp = staticCompositionLocalOf<App> {
    error("App не подставлен в дерево композиции")
}
