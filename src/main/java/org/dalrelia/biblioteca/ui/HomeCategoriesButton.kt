/*
 * Renders a text button with fixed Spanish wording that calls onCategories on tap.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun HomeCategoriesButton(onCategories: () -> Unit) {
    TextButton(onClick = onCategories) { Text("Ver todas las categorías") }
}
