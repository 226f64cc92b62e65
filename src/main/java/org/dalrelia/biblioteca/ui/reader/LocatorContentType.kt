/*
 * Maps a list index to its item's content type by applying contentType to items[index].
 */
package org.dalrelia.biblioteca.ui.reader

class LocatorContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
