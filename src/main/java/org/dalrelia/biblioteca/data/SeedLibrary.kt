/*
 * Fills the database from a book list by inserting the books, a fixed list of thirteen category
 * names, and the authors and collections taken from those books.
 */
package org.dalrelia.biblioteca.data

import org.dalrelia.biblioteca.data.local.AuthorEntity
import org.dalrelia.biblioteca.data.local.BookEntity
import org.dalrelia.biblioteca.data.local.CategoryEntity
import org.dalrelia.biblioteca.data.local.CollectionEntity
import org.dalrelia.biblioteca.domain.Book

internal suspend fun OfflineLibraryRepository.seedLibrary(books: List<Book>) {
    dao.books(books.map(BookEntity::from))
    dao.categories(
        listOf(
            "Biblias",
            "Libros",
            "Estudios",
            "Lecciones",
            "Devocionales",
            "Manuales",
            "Historia",
            "Material ministerial",
            "Jóvenes",
            "Familia",
            "Liderazgo",
            "Evangelismo",
            "Revistas"
        ).map { CategoryEntity(it, it) }
    )
    // Each name fills both constructor arguments, and distinct removes repeated entries before
    // they are inserted.
    dao.authors(books.map { AuthorEntity(it.author, it.author) }.distinct())
    dao.collections(books.map { CollectionEntity(it.collection, it.collection) }.distinct())
}
