/*
 * Derives an item's key by applying the key function at that index.
 */
package org.dalrelia.biblioteca.ui

class DownloadsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
