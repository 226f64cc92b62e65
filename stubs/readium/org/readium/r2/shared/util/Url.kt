// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.util

/** A URL or a path relative to the publication's root, kept in its encoded form. */
class Url(private val value: String) {
    fun removeFragment(): Url = Url(value.substringBefore('#'))

    override fun equals(other: Any?) = other is Url && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString() = value
}
