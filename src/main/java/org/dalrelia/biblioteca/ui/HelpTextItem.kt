/*
 * Displays the help text from AppConfig in the large body typography style as the content of one
 * lazy list item.
 */
package org.dalrelia.biblioteca.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.dalrelia.biblioteca.domain.AppConfig

internal class HelpTextItem(private val config: AppConfig) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(config.helpText, style = MaterialTheme.typography.bodyLarge)
    }
}
