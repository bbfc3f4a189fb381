/*
 * Calls clearDataStores on the app when built, then passes through its db, photos, prefs, repo and
 * backup by getters re-read on each access.
 */
package ru.veltalix.garage.data

import androidx.test.core.app.ApplicationProvider
import ru.veltalix.garage.App
import ru.veltalix.garage.clearDataStores

/**
 * The app's own data graph, on settings that an earlier test left cleared first.
 */
class Garage(val app: App = ApplicationProvider.getApplicationContext()) {
    init { clearDataStores(app) }
    val context get() = app
    val db get() = app.db
    val photos get() = app.photos
    val prefs get() = app.prefs
    val repo get() = app.repo
    val backup get() = app.backup
}
