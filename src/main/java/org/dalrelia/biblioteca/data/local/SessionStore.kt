/*
 * Contract for storing the login session. saveEmail does nothing by default, so implementations
 * may skip it.
 */
package org.dalrelia.biblioteca.data.local

import org.dalrelia.biblioteca.domain.Session

interface SessionStore {
    fun save(token: String, user: String, name: String)

    fun saveEmail(email: String) = Unit

    fun session(): Session
    fun token(): String?
    fun clear()
}
