/*
 * Renders a devotional's verse, or its title when the verse is blank, onto a 1080-pixel-wide
 * gradient PNG in the cache. It then returns a send intent that shares the image through a
 * FileProvider URI together with the title and share link. The text is measured before drawing
 * because the card height depends on how it wraps.
 */
package org.dalrelia.biblioteca.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.core.content.FileProvider

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.Devotional
import org.dalrelia.biblioteca.domain.displayDate

object VerseShare {
    suspend fun prepare(context: Context, d: Devotional, config: AppConfig): Intent = withContext(Dispatchers.IO) {
        val quote = d.verse.ifBlank { d.title }
        val padding = 96f
        val quotePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 48f
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }
        val quoteLayout = buildLayout(quotePaint, quote, 48f)
        val referenceLayout = buildLayout(quotePaint, d.reference, 34f)
        // Height grows with the text, and the fixed 540 covers the header, gaps and footer;
        // layouts 600 and 50 pixels tall give 1190, so the 1350 minimum applies.
        val height = maxOf(1350, quoteLayout.height + referenceLayout.height + 540)
        val bitmap = Bitmap.createBitmap(1080, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = Paint().apply {
            shader = LinearGradient(
                0f, 0f, 1080f, height.toFloat(),
                Color.rgb(0, 40, 121),
                Color.rgb(20, 122, 206),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, 1080f, height.toFloat(), background)
        // One paint serves every drawText call, so its size and typeface are reset before each
        // use; buildLayout gave the layouts their own copies.
        quotePaint.textSize = 42f
        quotePaint.typeface = Typeface.create("sans-serif", Typeface.BOLD)
        canvas.drawText(config.appName.uppercase(), padding, 140f, quotePaint)
        quotePaint.textSize = 48f
        quotePaint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        canvas.save(); canvas.translate(padding, 270f); quoteLayout.draw(canvas); canvas.restore()
        quotePaint.textSize = 34f
        // The reference begins 30 pixels below the quote's bottom edge, since the quote started at
        // 270.
        canvas.save(); canvas.translate(padding, 300f + quoteLayout.height); referenceLayout.draw(canvas); canvas.restore()
        quotePaint.textSize = 30f
        canvas.drawText(config.website, padding, height - 140f, quotePaint)
        quotePaint.textSize = 25f
        canvas.drawText("${displayDate(d.date)} · Lee la reflexión completa en el enlace", padding, height - 90f, quotePaint)

        // Drop share cards older than a day before writing a new one
        val directory = File(context.cacheDir, "share-cards").apply { mkdirs() }
        // Files last modified more than 86,400,000 ms (24 hours) ago are deleted, and a null
        // listing skips this step.
        directory.listFiles()?.filter { it.lastModified() < System.currentTimeMillis() - 86_400_000L }
            ?.forEach { it.delete() }
        val file = File(directory, "versiculo-${UUID.randomUUID()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The pixels are released once the PNG is written.
        bitmap.recycle()
        // The authority is the package name plus ".share", and getUriForFile throws if the file is
        // outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.share", file)
        Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, listOf(d.title, d.shareUrl).joinToString("\n"))
            // The clipData and read flag let the receiving app open the image URI.
            clipData = ClipData.newRawUri("Versículo", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun buildLayout(
        source: TextPaint,
        text: String,
        size: Float
    ): StaticLayout {
        val paint = TextPaint(source).apply {
            textSize = size
        }
        // Text wraps at 888 pixels, the 1080 width minus 96 padding on each side.
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, 888)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(12f, 1f)
            .setIncludePad(false)
            .build()
    }
}
