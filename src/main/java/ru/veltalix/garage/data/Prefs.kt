package ru.veltalix.garage.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Простое хранилище Preferences. */
val Context.store: DataStore<Preferences> by preferencesDataStore(name = "garage")

/**
 * Простые настройки приложения: активная машина, время напоминаний и название гаража.
 * Хранит в DataStore Preferences.
 */
class Prefs(context: Context) {
    private val store: DataStore<Preferences> = context.store

    private val activeCarKey = stringPreferencesKey("active_car")
    private val hourKey = intPreferencesKey("remind_hour")
    private val enabledKey = booleanPreferencesKey("remind_enabled")
    private val overdueWeeklyKey = booleanPreferencesKey("remind_overdue_weekly")
    private val garageNameKey = stringPreferencesKey("garage_name")

    val activeCar: Flow<String?> = store.data.map { it[activeCarKey] }
    suspend fun activeCarNow(): String? = store.data.first()[activeCarKey]
    suspend fun setActiveCar(id: String?) = store.edit {
        // Null removes the key, so reads return null rather than an old id.
        if (id == null) it.remove(activeCarKey) else it[activeCarKey] = id
    }

    /**
     * Unset reads as 10; hourNow repeats this default so both readers agree.
     */
    val hour: Flow<Int> = store.data.map { it[hourKey] ?: 10 }
    suspend fun hourNow(): Int = store.data.first()[hourKey] ?: 10
    /**
     * Clamped to a valid hour of day: 25 is stored as 23, -1 as 0.
     */
    suspend fun setHour(value: Int) = store.edit { it[hourKey] = value.coerceIn(0, 23) }

    /**
     * Unset means enabled; enabledNow and the overdueWeekly pair share this true default.
     */
    val enabled: Flow<Boolean> = store.data.map { it[enabledKey] ?: true }
    suspend fun enabledNow(): Boolean = store.data.first()[enabledKey] ?: true
    suspend fun setEnabled(value: Boolean) = store.edit { it[enabledKey] = value }

    val overdueWeekly: Flow<Boolean> = store.data.map { it[overdueWeeklyKey] ?: true }
    suspend fun overdueWeeklyNow(): Boolean = store.data.first()[overdueWeeklyKey] ?: true
    suspend fun setOverdueWeekly(value: Boolean) = store.edit { it[overdueWeeklyKey] = value }

    /** Название гаража в верхней панели; не задано — «Гараж». */
    val garageName: Flow<String> = store.data.map { it[garageNameKey] ?: "Гараж" }
    suspend fun setGarageName(value: String) = store.edit { it[garageNameKey] = value }
}
