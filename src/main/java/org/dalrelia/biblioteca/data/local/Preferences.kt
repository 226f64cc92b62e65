/*
 * Keeps the reader's display settings and a cached copy of site content in one preferences
 * DataStore, and exposes each as a Flow that re-emits whenever the store changes. Reads turn raw
 * keys into domain objects and fill in defaults for missing keys. Writes go through edit, so each
 * save call applies all of its keys together.
 */
package org.dalrelia.biblioteca.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.dalrelia.biblioteca.domain.ReaderSettings
import org.dalrelia.biblioteca.domain.SiteContent

/**
 * A top-level delegate, so every Preferences instance shares the same DataStore for this file
 * name.
 */
private val Context.readerDataStore by preferencesDataStore("reader_preferences")

class Preferences(context: Context) {
    private val store = context.readerDataStore

    // Unreadable stored JSON falls back to empty content.
    val content: Flow<SiteContent> = store.data.map { value ->
        runCatching { Gson().fromJson(value[stringPreferencesKey("site_content")] ?: "{}", SiteContent::class.java) }
            .getOrDefault(SiteContent())
    }
    // Any setting never saved takes its default here, for example brightness -1f. Because content
    // maps the same store.data, this flow also emits after saveContent.
    val settings: Flow<ReaderSettings> = store.data.map { value ->
        ReaderSettings(
            theme = value[stringPreferencesKey("theme")] ?: "Claro",
            fontSize = value[doublePreferencesKey("font")] ?: 1.0,
            lineHeight = value[doublePreferencesKey("line")] ?: 1.5,
            margins = value[doublePreferencesKey("margin")] ?: 1.0,
            brightness = value[floatPreferencesKey("brightness")] ?: -1f,
            orientation = value[stringPreferencesKey("orientation")] ?: "Automática",
            scroll = value[booleanPreferencesKey("scroll")] ?: true
        )
    }

    suspend fun saveContent(content: SiteContent) {
        // The whole object is written as one JSON string under the key that content reads.
        store.edit { it[stringPreferencesKey("site_content")] = Gson().toJson(content) }
    }

    // Each key here must match the name and type used in settings. A font value stored as a float
    // would not be found by the double key and would read back as 1.0.
    suspend fun save(settings: ReaderSettings) {
        store.edit {
            it[stringPreferencesKey("theme")] = settings.theme
            it[doublePreferencesKey("font")] = settings.fontSize
            it[doublePreferencesKey("line")] = settings.lineHeight
            it[doublePreferencesKey("margin")] = settings.margins
            it[floatPreferencesKey("brightness")] = settings.brightness
            it[stringPreferencesKey("orientation")] = settings.orientation
            it[booleanPreferencesKey("scroll")] = settings.scroll
        }
    }
}
