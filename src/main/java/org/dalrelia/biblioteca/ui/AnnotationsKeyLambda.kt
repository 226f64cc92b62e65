/*
 * Turns an item-based key function into an index-based one through items[idx].
 */
package org.dalrelia.biblioteca.ui

class AnnotationsKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
