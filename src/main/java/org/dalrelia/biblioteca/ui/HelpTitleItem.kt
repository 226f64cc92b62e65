/*
 * Displays the help title from AppConfig in the large headline typography style as the content of
 * one lazy list item.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.dalrelia.biblioteca.domain.AppConfig

internal class HelpTitleItem(private val config: AppConfig) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(config.helpTitle, style = MaterialTheme.typography.headlineLarge)
    }
}
