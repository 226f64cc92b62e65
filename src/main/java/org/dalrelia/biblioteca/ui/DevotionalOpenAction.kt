/*
 * Builds a click callback that calls the context's onOpen with the devotional's id.
 */
package org.dalrelia.biblioteca.ui

import org.dalrelia.biblioteca.domain.Devotional

context(onOpen: (String) -> Unit)
internal fun DevotionalOpenAction(devotional: Devotional): () -> Unit = { onOpen(devotional.id) }
