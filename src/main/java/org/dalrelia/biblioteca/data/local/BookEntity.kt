/*
 * Maps the domain Book to a Room row in the books table and back: from builds an entity from a
 * Book, and model rebuilds the Book field for field.
 */
package org.dalrelia.biblioteca.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.dalrelia.biblioteca.domain.Book

/**
 * The id is the sole primary key, so there is one row per book; fileBytes and guestDownload
 * default to 0 and false when left out.
 */
@Entity(tableName = "books")
data class BookEntity(
    @PrimaryKey val id: String,
    val title: String,
    val author: String,
    val category: String,
    val description: String,
    val format: String,
    val pages: Int,
    val asset: String,
    val cover: String,
    val collection: String,
    val kind: String,
    val canDownload: Boolean,
    val sha256: String,
    val publishedAt: Long,
    val recommended: Boolean,
    val fileBytes: Long = 0,
    val guestDownload: Boolean = false,
) {
    fun model(): Book = Book(
        id = id,
        title = title,
        author = author,
        category = category,
        description = description,
        format = format,
        pages = pages,
        asset = asset,
        cover = cover,
        collection = collection,
        kind = kind,
        canDownload = canDownload,
        sha256 = sha256,
        publishedAt = publishedAt,
        recommended = recommended,
        fileBytes = fileBytes,
        guestDownload = guestDownload,
    )

    companion object {
        // Arguments are positional, so they must follow the constructor's field order; swapping
        // two Strings or Longs here would still compile but store the wrong values.
        fun from(b: Book) = BookEntity(b.id, b.title, b.author, b.category, b.description, b.format, b.pages, b.asset, b.cover, b.collection, b.kind, b.canDownload, b.sha256, b.publishedAt, b.recommended, b.fileBytes, b.guestDownload)
    }
}
