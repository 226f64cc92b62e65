/*
 * Builds a library snapshot from stored rows by replacing only its books and categories, so every
 * other snapshot field stays as it was.
 */
package org.dalrelia.biblioteca.data

import org.dalrelia.biblioteca.data.local.BookEntity
import org.dalrelia.biblioteca.data.local.CategoryEntity
import org.dalrelia.biblioteca.domain.LibrarySnapshot

internal fun combineLibrary(
    books: List<BookEntity>,
    categories: List<CategoryEntity>,
    snapshot: LibrarySnapshot
) = snapshot.copy(
    books = books.map(BookEntity::model),
    categories = categories.map(CategoryEntity::name)
)
