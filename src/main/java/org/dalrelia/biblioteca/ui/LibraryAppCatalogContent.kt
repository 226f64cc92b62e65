/*
 * Renders a scrollable list of the snapshot's categories. Each row shows how many books carry that
 * category and opens the route "category/<name>" when tapped. The class holds the snapshot State
 * and the NavHostController. Callers invoke the instance as a composable with an animation scope
 * and a back-stack entry, and this body reads neither of them.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.dalrelia.biblioteca.domain.LibrarySnapshot

internal class LibraryAppCatalogContent(
    private val snapshotState: State<LibrarySnapshot>,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The list fills the screen, with 24dp padding around it and 10dp between rows. The
        // heading is the first lazy item, so it scrolls away with the rows.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Text("Categorías", style = MaterialTheme.typography.headlineSmall) }
            // Reading .value during composition subscribes this screen to the snapshot, so a
            // changed category list recomposes the rows.
            val categories = snapshotState.value.categories
            // The count compares each book's category exactly and scans every book for every row,
            // so three books in a category give "3 documentos" and an unused category gives "0
            // documentos". The click lambda is remembered per nav and category, so it is rebuilt
            // only when either changes.
            items(categories) { category ->
                ListItem(
                    headlineContent = { Text(category) },
                    supportingContent = { Text("${snapshotState.value.books.count { it.category == category }} documentos") },
                    leadingContent = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) },
                    trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                    modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = remember(nav, category) { { libraryAppGo(nav, "category/$category") } }),
                )
            }
        }
    }
}
