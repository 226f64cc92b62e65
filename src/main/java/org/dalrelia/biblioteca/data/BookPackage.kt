package org.dalrelia.biblioteca.data

import org.dalrelia.biblioteca.domain.Book

/**
 * One entry of the bundled assets/catalog.json: a Book with every field written out, since Gson
 * does not apply the data class defaults.
 */
typealias BookPackage = Book
