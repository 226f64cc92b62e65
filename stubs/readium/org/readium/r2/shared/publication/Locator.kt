// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

/** A precise location in a publication, stored as JSON by the app. */
data class Locator(
    val href: Url,
    val mediaType: MediaType,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text()
) {
    /** Where in the resource: fragments ("page=3", element ids), progressions from 0 to 1 and a 1-based position. */
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
        val otherLocations: Map<String, Any> = emptyMap()
    ) {
        fun toJSON() = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", JSONArray(fragments))
            progression?.let { put("progression", it) }
            position?.let { put("position", it) }
            totalProgression?.let { put("totalProgression", it) }
            otherLocations.forEach { (key, value) -> put(key, value) }
        }

        companion object {
            fun fromJSON(json: JSONObject?): Locations {
                if (json == null) return Locations()
                val fragments = json.optJSONArray("fragments")?.let { array -> (0 until array.length()).map(array::getString) }
                    ?: listOfNotNull(json.optString("fragment").takeIf { it.isNotEmpty() })
                val known = setOf("fragments", "fragment", "progression", "position", "totalProgression")
                return Locations(
                    fragments = fragments,
                    progression = json.optDouble("progression").takeUnless { it.isNaN() },
                    position = if (json.has("position")) json.getInt("position") else null,
                    totalProgression = json.optDouble("totalProgression").takeUnless { it.isNaN() },
                    otherLocations = json.keys().asSequence().filter { it !in known }.associateWith { json.get(it) }
                )
            }
        }
    }

    /** The text at the location: the highlighted part and some context before and after it. */
    data class Text(val before: String? = null, val highlight: String? = null, val after: String? = null) {
        fun toJSON() = JSONObject().apply {
            before?.let { put("before", it) }
            highlight?.let { put("highlight", it) }
            after?.let { put("after", it) }
        }

        companion object {
            fun fromJSON(json: JSONObject?) =
                if (json == null) Text() else Text(json.string("before"), json.string("highlight"), json.string("after"))
        }
    }

    fun toJSON() = JSONObject().apply {
        put("href", href.toString())
        put("type", mediaType.toString())
        title?.let { put("title", it) }
        locations.toJSON().takeIf { it.length() > 0 }?.let { put("locations", it) }
        text.toJSON().takeIf { it.length() > 0 }?.let { put("text", it) }
    }

    companion object {
        /** Null when the JSON lacks the href or the media type. */
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optString("href")?.takeIf { it.isNotEmpty() } ?: return null
            val type = json.optString("type").takeIf { it.isNotEmpty() } ?: return null
            return Locator(
                Url(href), MediaType(type), json.string("title"),
                Locations.fromJSON(json.optJSONObject("locations")), Text.fromJSON(json.optJSONObject("text"))
            )
        }
    }
}

private fun JSONObject.string(name: String): String? = if (has(name)) getString(name) else null

/** A page of locators, such as one batch of search results. */
class LocatorCollection(val locators: List<Locator>)
