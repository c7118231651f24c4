/*
 * Stores two app settings in one preferences DataStore named "settings": a hint balance and a
 * music switch. The readers return flows that turn each preferences snapshot into one value. A
 * missing key or a failed read gives 0 hints and music on. The writers change one key inside an
 * edit call.
 */
package com.taldario.puzzle_ball_challenge.database

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
val AVAILABLE_HINTS = intPreferencesKey("available_hints")
val MUSIC_ON = booleanPreferencesKey("music")

suspend fun getAvailableHints(context: Context): Flow<Int> {
    return context.dataStore.data
        .catch {
            // A failed read falls back to empty preferences
            emit(emptyPreferences())
        }
        .map { preferences ->
            preferences[AVAILABLE_HINTS] ?: 0
        }
}

suspend fun incrementHints(context: Context) {
    // The read and the write happen in one edit transaction, so two increments running at once are
    // applied one after the other and neither is lost.
    context.dataStore.edit { settings ->
        val existingBalance = settings[AVAILABLE_HINTS] ?: 0
        val newBalance = existingBalance + 1
        settings[AVAILABLE_HINTS] = newBalance
    }
}

suspend fun consumeHint(context: Context) {
    context.dataStore.edit { settings ->
        val existingBalance = settings[AVAILABLE_HINTS] ?: 0
        // The balance never goes below zero, so consuming a hint with a balance of 0 stores 0, not
        // -1.
        val newBalance = maxOf(0, existingBalance - 1)
        settings[AVAILABLE_HINTS] = newBalance
    }
}

suspend fun getMusic(context: Context): Flow<Boolean> {
    return context.dataStore.data
        .catch {
            // A failed read falls back to empty preferences
            emit(emptyPreferences())
        }
        .map { preferences ->
            preferences[MUSIC_ON] ?: true
        }
}

suspend fun setMusic(context: Context, status: Boolean) {
    context.dataStore.edit { settings ->
        settings[MUSIC_ON] =  status
    }
}
