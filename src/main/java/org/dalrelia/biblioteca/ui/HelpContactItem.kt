package org.dalrelia.biblioteca.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import org.dalrelia.biblioteca.domain.AppConfig

internal class HelpContactItem(private val config: AppConfig, private val context: Context) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text("Soporte institucional", style = MaterialTheme.typography.titleLarge)
        Text(config.helpContactText)
        val onContact = remember(scope, config, context) { { openContact(config, scope, context) } }
        Button(onClick = onContact) { Text(config.helpButtonText) }
    }

    private fun openContact(config: AppConfig, scope: LazyItemScope, context: Context) {
        // Prefer an e-mail to support; otherwise open the website.
        val uri =
            if (config.contactEmail.isNotBlank()) {
                // A mailto URI with subject and body query parameters; the body fills in the app
                // version and Android release, leaving the user to describe the problem. The query is
                // built apart: a builder on the mailto URI would drop the address.
                Uri.parse("mailto:${config.contactEmail}?" + Uri.Builder()
                    .appendQueryParameter("subject", "Ayuda con ${config.appName}")
                    .appendQueryParameter("body", "Versión 1.0.3\nAndroid ${Build.VERSION.RELEASE}\n\nDescribe qué ocurrió y en qué publicación:\n")
                    .build().encodedQuery)
            } else {
                // A blank website falls back to a fixed default address.
                Uri.parse(config.website.ifBlank { "https://aurora.example" })
            }
        // startActivity throws when no app can handle the intent; that failure shows a short toast
        // instead of crashing.
        runCatching {
            // SENDTO limits handlers to mail apps for mailto; any other scheme opens with VIEW.
            val action = if (uri.scheme == "mailto") Intent.ACTION_SENDTO else Intent.ACTION_VIEW
            context.startActivity(Intent(action, uri))
        }.onFailure {
            Toast.makeText(context, "No hay una aplicación disponible para contactar", Toast.LENGTH_SHORT).show()
        }
    }
}
