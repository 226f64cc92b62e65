/*
 * Turns an item-based content type function into an index-based one; an out-of-range index throws.
 */
package org.dalrelia.biblioteca.ui

class AnnotationsContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
