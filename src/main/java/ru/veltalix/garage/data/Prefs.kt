package ru.veltalix.garage.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Простое хранилище Preferences. */
val Context.store: DataStore<Preferences> by preferencesDataStore(name = "garage")
