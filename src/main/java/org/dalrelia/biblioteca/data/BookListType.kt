/*
 * Captures List<Book> as a runtime type token for Gson deserialization.
 */
package org.dalrelia.biblioteca.data

import com.google.gson.reflect.TypeToken

import org.dalrelia.biblioteca.domain.Book

internal class BookListType : TypeToken<List<Book>>()
