/*
 * Content type function that returns null for any item passed in.
 */
package org.dalrelia.biblioteca.ui

object AnnotationsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
