package ru.veltalix.garage.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking

/**
 * The app's data graph, built as App builds it. The DataStore instance outlives a test in the
 * same JVM, so its settings are cleared first.
 */
class Garage(val context: Context = ApplicationProvider.getApplicationContext()) {
    init { runBlocking { context.store.edit { it.clear() } } }
    val db: GarageDb = Room.databaseBuilder(context, GarageDb::class.java, "garage.db").build()
    val photos = PhotoStore(context)
    val prefs = Prefs(context)
    val repo = Repo(db.dao(), photos, prefs)
    val backup = Backup(context, db.dao(), photos)
}
