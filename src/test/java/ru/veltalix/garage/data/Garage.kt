package ru.veltalix.garage.data

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import ru.veltalix.garage.App

/**
 * The app's own data graph. The DataStore instance outlives a test in the same JVM, so its
 * settings are cleared first.
 */
class Garage(val app: App = ApplicationProvider.getApplicationContext()) {
    init { runBlocking { app.store.edit { it.clear() } } }
    val context get() = app
    val db get() = app.db
    val photos get() = app.photos
    val prefs get() = app.prefs
    val repo get() = app.repo
    val backup get() = app.backup
}
