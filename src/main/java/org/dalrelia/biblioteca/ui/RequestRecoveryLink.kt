/*
 * Sends the trimmed email to the repository's recover call and shows the text it returns. Any
 * exception shows a fixed Spanish error message instead, and the finally block always clears the
 * sending flag.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.runtime.MutableState
import org.dalrelia.biblioteca.domain.LibraryRepository

internal suspend fun requestRecoveryLink(
    repository: LibraryRepository,
    email: MutableState<String>,
    message: MutableState<String>,
    sending: MutableState<Boolean>
) {
    try {
        message.value = repository.recover(email.value.trim())
    } catch (e: Exception) {
        message.value = "No se pudo solicitar el enlace. Inténtalo más tarde o contacta a soporte."
    } finally {
        sending.value = false
    }
}
