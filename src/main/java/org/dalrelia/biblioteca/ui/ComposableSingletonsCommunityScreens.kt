/*
 * Holds fixed Compose content lambdas (Spanish button labels, icons and small progress spinners)
 * as top-level values, so each screen can pass one shared instance into a content slot. The
 * receiver type decides which slot a value fits. RowScope values fit row-based slots such as
 * material3 button content, LazyItemScope values fit only lazy list item bodies, and receiver-less
 * values fit plain () -> Unit slots. None reads state or parameters, so each draws the same thing
 * wherever it is used.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val cancelContent: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar")
}
/**
 * The LazyItemScope receiver means this, like actionsContent and noContent, can only be invoked
 * from inside a lazy list item, not passed as button content.
 */
internal val closeContent: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Cerrar")
}
internal val actionsContent: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Acciones")
}
internal val exitContent: @Composable RowScope.() -> Unit = {
    Text(text = "Salir")
}
internal val yesContent: @Composable RowScope.() -> Unit = {
    Text(text = "Sí")
}
/**
 * The null contentDescription marks the icon as decorative for accessibility, leaving the Text as
 * the spoken label. The 8.dp spacer separates the icon from the text within the row.
 */
internal val visitWebsiteContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.Language, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Visitar sitio web")
}
internal val noContent: @Composable LazyItemScope.() -> Unit = {
    Text(text = "No")
}
/**
 * Having no receiver lets this fit any slot typed as a plain composable lambda, which a
 * RowScope-typed value could not fill.
 */
internal val addContent: @Composable () -> Unit = {
    Text(text = "Añadir")
}
/**
 * This icon has no accompanying text, so its contentDescription is the only label screen readers
 * announce for the action.
 */
internal val journalActionsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = "Acciones de la bitácora")
}
internal val viewJournalIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = "Ver bitácora")
}
internal val reactContent: @Composable () -> Unit = {
    Text(text = "Reaccionar")
}
internal val offlineCacheContent: @Composable () -> Unit = {
    Text(text = "Caché offline")
}
internal val allSectionsContent: @Composable RowScope.() -> Unit = {
    Text(text = "Todas las secciones")
}
internal val noticePreferencesContent: @Composable RowScope.() -> Unit = {
    Text(text = "Ir a preferencias de avisos")
}
/**
 * The 16.dp size and 2.dp stroke keep the spinner small enough to sit inside a row slot. It draws
 * exactly what rowProgressContent draws.
 */
internal val buttonProgressContent: @Composable RowScope.() -> Unit = {
    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
}
internal val backContent: @Composable RowScope.() -> Unit = {
    Text(text = "Atrás")
}
internal val switchCommunityContent: @Composable RowScope.() -> Unit = {
    Text(text = "Cambiar de comunidad")
}
internal val viewNextContent: @Composable RowScope.() -> Unit = {
    Text(text = "Ver próxima")
}
internal val continueContent: @Composable RowScope.() -> Unit = {
    Text(text = "Continuar")
}
/**
 * This icon-only row content has no Text beside it, so the contentDescription is required to name
 * the bookmarks action for accessibility.
 */
internal val bookmarksIcon: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.BookmarkBorder, contentDescription = "Marcadores")
}
internal val rowProgressContent: @Composable RowScope.() -> Unit = {
    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
}
internal val addHighlightContent: @Composable RowScope.() -> Unit = {
    Text(text = "Añadir destacado")
}
internal val backToTopContent: @Composable RowScope.() -> Unit = {
    Text(text = "Volver arriba")
}
internal val chooseContent: @Composable () -> Unit = {
    Text(text = "Elegir")
}
internal val settingsContent: @Composable () -> Unit = {
    Text(text = "Ajustes")
}
