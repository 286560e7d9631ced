/*
 * Provides thin suspend helpers over the app's Preferences DataStore. Reads take the current
 * snapshot with first() and fall back to a default or null; writes go through edit, which applies
 * each change atomically. DataStoreHelper offers the same calls both for callers that pass a store
 * and for those that use appDataStore(). saveHistory keeps a JSON-encoded, most-recent-first list
 * of search terms.
 */
package util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import org.koin.core.context.GlobalContext

/** The app's one Preferences DataStore (a Koin single, see di.appModule). */
fun appDataStore(): DataStore<Preferences> = GlobalContext.get().get()

/**
 * Reads one snapshot rather than subscribing; returns null while the key is absent.
 */
suspend fun readString(dataStore: DataStore<Preferences>, key: String): String? =
    dataStore.data.first()[stringPreferencesKey(key)]

suspend fun readInt(dataStore: DataStore<Preferences>, key: String, default: Int): Int =
    dataStore.data.first()[intPreferencesKey(key)] ?: default

suspend fun readLong(dataStore: DataStore<Preferences>, key: String, default: Long): Long =
    dataStore.data.first()[longPreferencesKey(key)] ?: default

suspend fun saveString(dataStore: DataStore<Preferences>, key: String, value: String) {
    dataStore.edit { it[stringPreferencesKey(key)] = value }
}

suspend fun saveInt(dataStore: DataStore<Preferences>, key: String, value: Int) {
    dataStore.edit { it[intPreferencesKey(key)] = value }
}

suspend fun saveLong(dataStore: DataStore<Preferences>, key: String, value: Long) {
    dataStore.edit { it[longPreferencesKey(key)] = value }
}

/** Removes the key whatever type it was stored with. */
suspend fun removeKey(dataStore: DataStore<Preferences>, key: String) {
    // Filtering by name removes the entry whichever of saveString, saveInt or saveLong wrote it;
    // an absent key leaves the store unchanged.
    dataStore.edit { prefs -> prefs.asMap().keys.filter { it.name == key }.forEach { prefs.remove(it) } }
}

/** The Long stored under [key], [default] while absent. */
fun PreferenceFlow(data: Flow<Preferences>, key: String, default: Long): Flow<Long> =
    data.map { it[longPreferencesKey(key)] ?: default }

/** The same DataStore for the callers that pass it explicitly and for those that use the app's own. */
object DataStoreHelper {
    /**
     * Each call resolves the store from Koin's global context again, so Koin must be started
     * before any key-only helper runs.
     */
    fun dataStore(): DataStore<Preferences> = appDataStore()

    /**
     * These overloads take an explicit store; the key-only ones below use appDataStore().
     */
    suspend fun getInt(dataStore: DataStore<Preferences>, key: String, default: Int) = readInt(dataStore, key, default)
    suspend fun setInt(dataStore: DataStore<Preferences>, key: String, value: Int) = saveInt(dataStore, key, value)
    suspend fun setLong(dataStore: DataStore<Preferences>, key: String, value: Long) = saveLong(dataStore, key, value)

    /** An absent key reads as "". */
    suspend fun getString(key: String): String = readString(appDataStore(), key) ?: ""
    suspend fun getInt(key: String, default: Int) = readInt(appDataStore(), key, default)
    suspend fun getLong(key: String, default: Long) = readLong(appDataStore(), key, default)
    suspend fun putString(key: String, value: String) = saveString(appDataStore(), key, value)
    suspend fun putInt(key: String, value: Int) = saveInt(appDataStore(), key, value)
    suspend fun putLong(key: String, value: Long) = saveLong(appDataStore(), key, value)
}

/** Puts [term] first in the search history (a JSON list under "search_history"), once. */
suspend fun DataStore<Preferences>.saveHistory(term: String) {
    // Read, decode and rewrite happen inside one edit, so two saves cannot interleave and lose a
    // term.
    edit { prefs ->
        val key = stringPreferencesKey("search_history")
        // An absent or undecodable value counts as an empty history, so a corrupt value is
        // replaced instead of failing the save.
        val old = prefs[key]?.let { runCatching { Json.decodeFromString<List<String>>(it) }.getOrNull() } ?: emptyList()
        // Minus drops the first earlier copy of term, so with ["b","a","c"] and "a" the result is
        // ["a","b","c"]; this function never caps the length.
        prefs[key] = Json.encodeToString(listOf(term) + (old - term))
    }
}
