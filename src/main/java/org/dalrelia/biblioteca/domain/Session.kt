/*
 * Holds the current user; the defaults describe an unauthenticated guest with id demo.
 */
package org.dalrelia.biblioteca.domain

data class Session(
    val userId: String = "demo",
    val name: String = "Lector invitado",
    val authenticated: Boolean = false,
    val email: String = ""
)
