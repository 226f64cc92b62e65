/*
 * A function that ignores its argument and always returns null.
 */
package org.dalrelia.biblioteca.ui.reader

object AnnotationNullKey : Function1<Any?, Any?> { override fun invoke(p1: Any?): Any? = null }
