/*
 * Notice record holding text, a destination, an audience filter and startsAt/endsAt bounds, all
 * zero or default-filled.
 */
package org.dalrelia.biblioteca.domain

data class InstitutionalNotice(val id: String = "", val title: String = "", val body: String = "", val destination: String = "library",
    val audience: String = "all", val audienceValue: String = "", val startsAt: Long = 0, val endsAt: Long = 0)
