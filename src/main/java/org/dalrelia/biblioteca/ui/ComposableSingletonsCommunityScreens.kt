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

/**
 * Each lambda is a top-level val built once, so every use passes the same instance and
 * recomposition sees unchanged content. The RowScope receiver means it can only run inside a
 * Row-based slot such as button content.
 */
internal val lambda491369632: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar")
}
/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list item.
 */
internal val lambda_876404135: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Cerrar")
}
internal val lambda_919847130: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Acciones")
}
internal val lambda1804372822: @Composable RowScope.() -> Unit = {
    Text(text = "Salir")
}
internal val lambda_978918755: @Composable RowScope.() -> Unit = {
    Text(text = "Sí")
}
/**
 * The icon has no content description because the text beside it already names the action, and the
 * 8.dp spacer keeps the two apart.
 */
internal val lambda785274821: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.Language, contentDescription = null)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Visitar sitio web")
}
internal val lambda_1113135481: @Composable LazyItemScope.() -> Unit = {
    Text(text = "No")
}
internal val lambda_352622865: @Composable () -> Unit = {
    Text(text = "Añadir")
}
/**
 * This is icon-only content, so the description is what screen readers announce.
 */
internal val lambda_989754380: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = "Acciones de la bitácora")
}
internal val lambda304710865: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = "Ver bitácora")
}
internal val lambda_1722702987: @Composable () -> Unit = {
    Text(text = "Reaccionar")
}
internal val lambda1789632122: @Composable () -> Unit = {
    Text(text = "Caché offline")
}
internal val lambda_930852256: @Composable RowScope.() -> Unit = {
    Text(text = "Todas las secciones")
}
internal val lambda1700269480: @Composable RowScope.() -> Unit = {
    Text(text = "Ir a preferencias de avisos")
}
/**
 * Sized at 16.dp with a 2.dp stroke so the spinner fits in a button row in place of a text label.
 */
internal val lambda_633455152: @Composable RowScope.() -> Unit = {
    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
}
internal val lambda_499868241: @Composable RowScope.() -> Unit = {
    Text(text = "Atrás")
}
internal val lambda_932447464: @Composable RowScope.() -> Unit = {
    Text(text = "Cambiar de comunidad")
}
internal val lambda_939827785: @Composable RowScope.() -> Unit = {
    Text(text = "Ver próxima")
}
internal val lambda1833856391: @Composable RowScope.() -> Unit = {
    Text(text = "Continuar")
}
internal val lambda_664319376: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.BookmarkBorder, contentDescription = "Marcadores")
}
internal val lambda_366281330: @Composable RowScope.() -> Unit = {
    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
}
internal val lambda_53587688: @Composable RowScope.() -> Unit = {
    Text(text = "Añadir destacado")
}
internal val lambda_842395366: @Composable RowScope.() -> Unit = {
    Text(text = "Volver arriba")
}
internal val lambda2131156383: @Composable () -> Unit = {
    Text(text = "Elegir")
}
internal val lambda_332553168: @Composable () -> Unit = {
    Text(text = "Ajustes")
}
