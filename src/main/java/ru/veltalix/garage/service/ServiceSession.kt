package ru.veltalix.garage.service

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.serviceStore: DataStore<Preferences> by preferencesDataStore(name = "service_session")

/** Сессия кабинета сервиса: токен и имя клиента в DataStore. */
class ServiceSession(context: Context) {
    private val store = context.serviceStore
    private val tokenKey = stringPreferencesKey("token")
    private val nameKey = stringPreferencesKey("client_name")

    val clientName: Flow<String?> = store.data.map { it[nameKey] }

    suspend fun currentToken(): String? = store.data.first()[tokenKey]

    suspend fun save(token: String, name: String) {
        store.edit { it[tokenKey] = token; it[nameKey] = name }
    }

    suspend fun clear() {
        store.edit { it.clear() }
    }
}
