/*
 * Renders the app's community-facing screens: a promotion carousel, the daily devotional card and
 * list, a single devotional with like and share actions, the about page, and the account and login
 * form. The screens take their data as `SiteContent`, `Devotional`, `AppConfig` and `Session`
 * values and report user actions through callback lambdas. They hold only local UI state such as
 * the pager page, form fields and dialog flags. External links all go through `openLink`, which
 * opens only https and mailto URIs. Server images go through `thumbnail` so they carry a width
 * hint.
 */
package org.dalrelia.biblioteca.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.accessibility.AccessibilityManager
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.dalrelia.biblioteca.data.Engagement
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.Devotional
import org.dalrelia.biblioteca.domain.Promotion
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent

/**
 * Opens a link in another app through an `ACTION_VIEW` intent. Any scheme other than https or
 * mailto is ignored with no feedback. A URI with no scheme has a null scheme and is dropped the
 * same way, and so is plain http.
 */
private fun openLink(context: Context, link: String) {
    val uri = Uri.parse(link)
    // Scheme matching is exact and case-sensitive against the two literals. So "HTTPS" is not
    // recognised, although `Uri.parse` keeps the scheme's original case.
    if (uri.scheme !in listOf("https", "mailto")) {
        return
    }
    // `startActivity` throws when no app can handle the intent. `runCatching` turns that into a
    // short toast instead of a crash.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        .onFailure { Toast.makeText(context, "No hay una aplicación disponible para abrir el enlace", Toast.LENGTH_SHORT).show() }
}

/**
 * Shows up to five active promotions in a horizontal pager with dot indicators and a play/pause
 * toggle. Slides advance automatically only while the screen is resumed and autoplay is on. The
 * `onGo` callback receives the route keys "library", "devotionals" or "about" for in-app links.
 */
@Composable
fun PromotionSlider(all: List<Promotion>, onGo: (String) -> Unit) {
    // The time is read once per recomposition. A promotion that crosses its start or end time
    // while on screen is only added or dropped at the next recomposition.
    val now = System.currentTimeMillis()
    // A start or end of 0 means that bound is open. For example, `startsAt` 0 and `endsAt` in the
    // past hides the slide, while both 0 keeps any enabled slide. Both bounds are inclusive.
    val slides = all.filter {
        it.enabled &&
            (it.startsAt == 0L || it.startsAt <= now) &&
            (it.endsAt == 0L || it.endsAt >= now)
    }.sortedBy { it.slot }.take(5)
    // With no active slides nothing is composed at all, not even the outer padding.
    if (slides.isEmpty()) return
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The page count is read through a lambda, so the pager follows `slides.size` when the
    // filtered list changes.
    val pagerState = rememberPagerState { slides.size }
    val scope = rememberCoroutineScope()
    val accessibilityManager = context.getSystemService(AccessibilityManager::class.java)!!
    // Autoplay starts off when touch exploration (a screen reader) is on, so slides do not move
    // under the reader. `rememberSaveable` keeps the user's choice across recreation.
    var automatic by rememberSaveable { mutableStateOf(!accessibilityManager.isTouchExplorationEnabled) }
    // The effect restarts whenever `automatic`, the slide list or the lifecycle changes. So
    // pausing cancels the loop immediately, and a new list restarts the timing from zero.
    LaunchedEffect(automatic, slides, lifecycle) {
        if (automatic && slides.size > 1) {
            // `repeatOnLifecycle` runs the block only while the lifecycle is at least RESUMED. It
            // cancels the block on pause and starts it fresh on resume, so the delay restarts
            // after returning to the screen.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    // The slide is captured before the delay. Its `intervalSeconds` sets how long it
                    // stays, and its `animationMs` sets the transition away from it. `getOrNull`
                    // falls back to the defaults if the page index is past the list.
                    val currentSlide = slides.getOrNull(pagerState.currentPage)
                    // The display time is clamped to 3 to 15 seconds and defaults to 6000 ms. For
                    // example, 1 s becomes 3000 and 20 s becomes 15000.
                    delay(currentSlide?.intervalSeconds?.times(1000)?.coerceIn(3000, 15000)?.toLong() ?: 6000)
                    // Touch exploration is read again on every cycle, so turning a screen reader
                    // on while autoplay runs switches the next advance to an instant jump.
                    val reducedMotion = accessibilityManager.isTouchExplorationEnabled
                    if (slides.size <= 1) break
                    // The transition length is clamped to 200 to 2000 ms, with 450 ms when no
                    // slide is found.
                    val animationMilliseconds = currentSlide?.animationMs?.coerceIn(200, 2000)?.toLong() ?: 450L
                    // The modulo wraps the last page back to the first. With 5 slides, page 4 goes
                    // to (4+1)%5 = 0.
                    if (reducedMotion) pagerState.scrollToPage((pagerState.currentPage + 1) % slides.size)
                    else pagerState.animateScrollToPage(
                        page = (pagerState.currentPage + 1) % slides.size,
                        animationSpec = tween(durationMillis = animationMilliseconds.toInt()),
                    )
                }
            }
        }
    }
    Column(Modifier.padding(vertical = 12.dp)) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            pageSpacing = 12.dp,
        ) { page ->
            val promotion = slides[page]
            // `visible` is keyed by page, so each page keeps its own entry flag. It starts false,
            // so the first frame is drawn at progress 0 and then animates in.
            var visible by remember(page) { mutableStateOf(false) }
            // A page becomes visible when it is the current page and invisible when it is not.
            // Leaving and returning therefore replays the entry animation from 0.
            LaunchedEffect(pagerState.currentPage, page) {
                visible = pagerState.currentPage == page
            }
            // `progress` runs from 0 to 1 over the promotion's `animationMs`, clamped to 200 to
            // 2000 ms. The image and text layers both feed it into `slideMotion` with their own
            // effect names.
            val progress by animateFloatAsState(
                if (visible) 1f else 0f,
                animationSpec = tween(promotion.animationMs.coerceIn(200, 2000)),
                label = "Entrada del anuncio",
            )
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(LavpNavy, InstitutionalBlue, Color(0xFF147ACE)),
                        ),
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // With a blank image URL, only the gradient background shows beneath the overlay.
                if (promotion.imageUrl.isNotBlank()) {
                    AsyncImage(
                        model = thumbnail(promotion.imageUrl, 1280),
                        contentDescription = null,
                        modifier = Modifier
                            .matchParentSize()
                            .slideMotion(promotion.imageEffect, progress),
                        contentScale = ContentScale.Crop,
                    )
                }
                // `parseColor` throws on malformed strings, including blank ones. In that case the
                // overlay falls back to the same dark blue used first in the gradient.
                val overlay = runCatching { Color(android.graphics.Color.parseColor(promotion.overlayColor)) }
                    .getOrDefault(LavpNavy)
                // The overlay opacity is a percentage clamped to 0 to 100 and divided by 100. For
                // example, 60 gives alpha 0.6, and -5 gives a fully transparent overlay.
                Box(
                    Modifier
                        .matchParentSize()
                        .background(overlay.copy(alpha = promotion.overlayOpacity.coerceIn(0, 100) / 100f)),
                )
                Column(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 210.dp)
                        .padding(24.dp)
                        .slideMotion(promotion.textEffect, progress),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // The label prefixes a literal "0" to the slot number, so slot 3 reads "03".
                    Text(
                        "COMUNIDAD · 0${promotion.slot}",
                        color = Color(0xFF9DEEF7),
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(promotion.title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
                    Text(promotion.text, color = Color.White, style = MaterialTheme.typography.bodyMedium)
                    // The button appears only when both its label and its link are non-blank.
                    if (promotion.buttonText.isNotBlank() && promotion.link.isNotBlank()) {
                        Button(
                            onClick = {
                                when (promotion.link) {
                                    "app://library" -> onGo("library")
                                    "app://devotionals" -> onGo("devotionals")
                                    "app://about" -> onGo("about")
                                    else -> openLink(context, promotion.link)
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.White,
                                contentColor = LavpNavy,
                            ),
                        ) {
                            Text(promotion.buttonText)
                            Icon(Icons.Outlined.ArrowForward, contentDescription = null)
                        }
                    }
                }
            }
        }
        // Indicators and the play/pause control are hidden for a single slide, where autoplay also
        // never runs.
        if (slides.size > 1) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    // Each dot sits in a 48 dp `IconButton` so the touch target stays large while
                    // the visible dot is only 7 or 10 dp. Tapping a dot animates straight to that
                    // page without stopping autoplay.
                    slides.indices.forEach { index ->
                        IconButton(
                            onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                            modifier = Modifier.size(48.dp),
                        ) {
                            Box(
                                Modifier
                                    .size(if (pagerState.currentPage == index) 10.dp else 7.dp)
                                    .background(
                                        if (pagerState.currentPage == index) MaterialTheme.colorScheme.secondary
                                        else MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                                        CircleShape,
                                    )
                                    .semantics {
                                        // The dot's description gives its position out of the
                                        // total, for example "Anuncio 2 de 5". Screen readers can
                                        // then name each target.
                                        contentDescription = "Anuncio ${index + 1} de ${slides.size}"
                                    },
                            )
                        }
                    }
                }
                // Toggling `automatic` changes a key of the `LaunchedEffect` above, which starts
                // or cancels the advance loop.
                IconButton(onClick = { automatic = !automatic }) {
                    Icon(
                        if (automatic) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                        contentDescription = if (automatic) "Pausar anuncios" else "Reproducir anuncios",
                    )
                }
            }
        }
    }
}

/**
 * Card that links to a devotional. With a null devotional it shows a generic title and an
 * invitation to browse published devotionals, and it stays clickable in both cases.
 */
@Composable
fun DailyCard(d: Devotional?, heading: String, onOpen: () -> Unit) {
    Card(
        onClick = onOpen,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.WbSunny, contentDescription = null, modifier = Modifier.size(30.dp), tint = MaterialTheme.colorScheme.secondary)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(
                    heading.uppercase(),
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(d?.title ?: "Un espacio para tu reflexión", style = MaterialTheme.typography.titleLarge)
                Text(
                    if (d != null) "Leer y compartir →" else "Consultar devocionales publicados →",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Lists devotionals: a header with a refresh action, today's devotional from `site.daily()`, then
 * every devotional dated before `site.today()`, newest first. Devotionals dated today or later do
 * not appear in the "Anteriores" list.
 */
@Composable
fun DevotionalsScreen(site: SiteContent, onOpen: (String) -> Unit, onRefresh: () -> Unit) {
    val today = site.today()
    LazyColumn(
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { context(site, today, onRefresh) { DevotionalsHeader() } }
        // `item` returns Unit, which is non-null, so the elvis branch runs only when `daily()`
        // returns null. Then an empty-state message replaces the card.
        site.daily()?.let { daily ->
            item { context(daily, onOpen) { DevotionalDailyItem() } }
        } ?: item { EmptyState("Aún no hay devocionales publicados.", "Pulsa Actualizar devocional para consultarlos.") }
        item {
            Text("Anteriores", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 6.dp))
            Text("Se ocultan automáticamente al finalizar el día para evitar spoilers.", style = MaterialTheme.typography.bodySmall)
        }
        // The comparison and sort use the natural ordering of the `date` values. Lazy list keys
        // must be unique, so two devotionals with the same `id` would fail at layout.
        items(site.devotionals.filter { it.date < today }.sortedByDescending { it.date }, key = { it.id }) { devotional ->
            Card(
                modifier = Modifier.semantics(mergeDescendants = true) { },
                onClick = context(onOpen) { DevotionalOpenAction(devotional) },
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(devotional.title, style = MaterialTheme.typography.titleMedium)
                    Text("${devotional.date} · ${devotional.reference}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Shows one devotional: the hero verse, the text, an optional prayer section, a like button, and
 * the text and verse card share actions.
 */
@Composable
fun DevotionalScreen(d: Devotional, config: AppConfig, onNotifications: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sharing = remember { mutableStateOf(false) }
    // The like flag is per screen instance and not saved, so it starts false each time the screen
    // is composed anew.
    var liked by remember { mutableStateOf(false) }
    // Runs once per devotional id. Recompositions for the same id do not call `read` again.
    LaunchedEffect(d.id) { Engagement(context).read(d.id) }
    LazyColumn(
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        item {
            DevotionalHero(d, config)
        }
        item { Text(d.body, style = MaterialTheme.typography.bodyLarge) }
        if (d.prayer.isNotBlank()) {
            item {
                Card(shape = RoundedCornerShape(8.dp)) {
                    Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("Cerremos en oración", style = MaterialTheme.typography.titleMedium)
                        Text(d.prayer, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
                    }
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    androidx.compose.material3.OutlinedButton(
                        onClick = {
                            scope.launch {
                                // Any exception from `like` is treated as false. False, whether
                                // returned or from an error, shows the sign-in toast and leaves
                                // the thanks message hidden.
                                liked = runCatching { Engagement(context).like(config, d.id) }.getOrDefault(false)
                                if (!liked) {
                                    Toast.makeText(context, "Inicia sesión para reaccionar.", Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                    ) {
                        Icon(Icons.Outlined.FavoriteBorder, contentDescription = null)
                        Text("Me edifica")
                    }
                }
                if (liked) Text("Gracias por tu reacción.", style = MaterialTheme.typography.bodySmall)
            }
        }
        item { context(d, context) { DevotionalCopyItem() } }
        item { context(scope, context, d, config, onNotifications, sharing) { DevotionalShareItem() } }
    }
}

/**
 * Shows organization information from `AppConfig`: a logo or fallback icon, titles, the about
 * text, optional website and email buttons, the privacy text, and the configurable footer.
 */
@Composable
fun AboutScreen(config: AppConfig) {
    val context = LocalContext.current
    LazyColumn(
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // The logo is loaded as given, without the `thumbnail` width hint. A blank URL
                // shows a generic book icon instead.
                if (config.logoUrl.isNotBlank()) AsyncImage(config.logoUrl, contentDescription = config.appName, modifier = Modifier.size(56.dp))
                else Icon(Icons.Outlined.MenuBook, contentDescription = null, modifier = Modifier.size(48.dp))
                Column {
                    // A blank `aboutTitle` falls back to the organization title, so that name can
                    // appear twice, as heading and subtitle.
                    Text(config.aboutTitle.ifBlank { config.appName }, style = MaterialTheme.typography.headlineMedium)
                    Text(config.appName, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item { Text(config.aboutText, style = MaterialTheme.typography.bodyLarge) }
        if (config.website.isNotBlank()) {
            item {
                androidx.compose.material3.OutlinedButton(
                    onClick = { openLink(context, config.website) },
                    modifier = Modifier.semantics(mergeDescendants = true) { role = Role.Button },
                ) {
                    Icon(Icons.Outlined.Language, contentDescription = null)
                    Text("Visitar sitio web")
                }
            }
        }
        if (config.contactEmail.isNotBlank()) {
            item {
                androidx.compose.material3.OutlinedButton(
                    onClick = { openLink(context, "mailto:${Uri.encode(config.contactEmail)}") },
                    modifier = Modifier.semantics(mergeDescendants = true) { role = Role.Button },
                ) {
                    Icon(Icons.Outlined.Email, contentDescription = null)
                    Text("Correo: ${config.contactEmail}")
                }
            }
        }
        item {
            Text("Legal y privacidad", style = MaterialTheme.typography.titleLarge)
            Text(config.privacyText, style = MaterialTheme.typography.bodyMedium)
            VisualFooter(config)
        }
    }
}

/**
 * Account screen. It shows the login or registration form when signed out and login is allowed,
 * and sync, logout and delete actions when signed in. Settings, notifications, plan, storage and
 * help buttons show in every state. All actions are passed out as callbacks, and this screen keeps
 * only the form state.
 */
@Composable
fun AccountScreen(
    session: Session, config: AppConfig, loginVisible: Boolean, loading: Boolean,
    onLogin: (String, String) -> Unit, onRegister: (String, String, String, Boolean) -> Unit,
    onLogout: () -> Unit, onDelete: (String) -> Unit, onSettings: () -> Unit, onAbout: () -> Unit, onSync: () -> Unit,
    onNotifications: () -> Unit, onStorage: () -> Unit,
    onHelp: () -> Unit, onPlans: () -> Unit,
    onRecovery: () -> Unit,
) {
    // Mode and non-secret fields use `rememberSaveable` and survive recreation. The password,
    // confirmation and delete-password fields use plain `remember`, so they are cleared when the
    // activity is recreated.
    var registering by rememberSaveable { mutableStateOf(false) }
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var accepted by rememberSaveable { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    var deletePassword by remember { mutableStateOf("") }
    // If registration is turned off in the config, the form drops back to login mode, even if the
    // user had switched to registering.
    LaunchedEffect(config.registrationEnabled) { if (!config.registrationEnabled) registering = false }
    LazyColumn(
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Text(
                if (session.authenticated) "Mi cuenta" else "Cuenta",
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        if (session.authenticated) item { Text("Sesión iniciada como ${session.name}") }
        if (!loginVisible) {
            item {
                Text("El inicio de sesión no está disponible en esta aplicación.", style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (loginVisible && !session.authenticated) {
            item {
                // The Entrar/Registrarme toggle exists only when registration is enabled. Without
                // it, `registering` stays false and only the login fields appear.
                if (config.registrationEnabled) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // These buttons report themselves as tabs with a selected state, so
                        // accessibility services announce which mode is active.
                        androidx.compose.material3.OutlinedButton(onClick = { registering = false }, modifier = Modifier.weight(1f).semantics { selected = !registering; role = Role.Tab }) { Text("Entrar") }
                        androidx.compose.material3.OutlinedButton(onClick = { registering = true }, modifier = Modifier.weight(1f).semantics { selected = registering; role = Role.Tab }) { Text("Registrarme") }
                    }
                }
            }
            // The username, confirmation and terms checkbox are added only in registration mode.
            // Email and password are shared by both modes.
            if (registering) item { OutlinedTextField(username, { username = it }, label = { Text("Nombre de usuario") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
            item { OutlinedTextField(email, { email = it }, label = { Text("Correo") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
            item { OutlinedTextField(password, { password = it }, label = { Text("Contraseña") }, singleLine = true, modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation()) }
            if (registering) {
                item { OutlinedTextField(confirmation, { confirmation = it }, label = { Text("Confirmar contraseña") }, singleLine = true, modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation()) }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = accepted, onCheckedChange = { accepted = it })
                        TextButton(onClick = onAbout) { Text("Acepto las condiciones y la privacidad") }
                    }
                }
            }
            item {
                // The create button needs every field filled, matching passwords and accepted
                // terms. Both buttons wait while a request is running.
                if (registering) Button(onClick = { onRegister(username, email, password, accepted) }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = !loading && username.isNotBlank() && email.isNotBlank() && password.isNotBlank() && password == confirmation && accepted) { Text("Crear cuenta") }
                else Button(onClick = { onLogin(email, password) }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = !loading && email.isNotBlank() && password.isNotBlank()) { Text("Iniciar sesión") }
            }
        }
        // Password recovery is offered only to signed-out users when login is visible.
        if (!session.authenticated && loginVisible) item { androidx.compose.material3.OutlinedButton(onClick = onRecovery, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("¿Olvidaste tu contraseña?") } }
        item { Button(onClick = onSettings, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("Ajustes") } }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                androidx.compose.material3.OutlinedButton(onClick = onNotifications, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("Notificaciones") }
                androidx.compose.material3.OutlinedButton(onClick = onPlans, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("Plan de lectura") }
                androidx.compose.material3.OutlinedButton(onClick = onStorage, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("Almacenamiento") }
                androidx.compose.material3.OutlinedButton(onClick = onHelp, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("Ayuda") }
            }
        }
        // Sync, logout and delete appear only for an authenticated session. Delete only opens the
        // confirmation dialog below.
        if (session.authenticated) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    androidx.compose.material3.OutlinedButton(onClick = onSync, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("Sincronizar ahora") }
                    androidx.compose.material3.OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text("Cerrar sesión")
                    }
                    TextButton(onClick = { deleting = true }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text("Eliminar cuenta")
                    }
                }
            }
        }
        item {
            Card(onClick = onAbout, shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
                Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Info, contentDescription = null)
                    Column {
                        Text("Conoce sobre nosotros", style = MaterialTheme.typography.titleMedium)
                        Text("Contacto y privacidad", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
    // The dialog sits outside the `LazyColumn`. Every way out (dismiss, cancel, confirm) clears
    // the typed password, and confirm is enabled only when it is non-blank.
    if (deleting) {
        AlertDialog(
            onDismissRequest = { deleting = false; deletePassword = "" },
            title = { Text("Eliminar cuenta") },
            text = {
                Column {
                    Text("Se eliminarán tu cuenta, tus notas, marcadores y descargas guardadas. Esta acción no se puede deshacer.")
                    OutlinedTextField(
                        deletePassword, { deletePassword = it }, label = { Text("Contraseña actual") },
                        visualTransformation = PasswordVisualTransformation(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { onDelete(deletePassword); deletePassword = ""; deleting = false },
                    enabled = deletePassword.isNotBlank(),
                ) { Text("Eliminar cuenta") }
            },
            dismissButton = { TextButton(onClick = { deleting = false; deletePassword = "" }) { Text("Cancelar") } },
        )
    }
}

// Adds a width hint to server media URLs so a resized image is fetched.
fun thumbnail(url: String, width: Int): String {
    // Only absolute http(s) URLs whose path contains "/media/" get the hint. A URL without a query
    // gains "?w=1280", and one already carrying "?v=2" gains "&w=1280".
    if ((url.startsWith("https://") || url.startsWith("http://")) && url.contains("/media/")) {
        return url + (if (url.contains("?")) "&" else "?") + "w=" + width
    }
    // Relative paths and other URLs pass through unchanged.
    return url
}

/**
 * Applies a named entry effect driven by `progress` from 0 to 1. Any effect other than "none"
 * fades alpha with progress, and unknown names only fade.
 */
private fun Modifier.slideMotion(effect: String, progress: Float) = graphicsLayer {
    if (effect != "none") alpha = progress
    // The slides start 40 px off to one side and settle at 0. At progress 0.5, "slide-right" gives
    // 20 px and "slide-left" gives -20 px.
    translationX = when (effect) {
        "slide-right" -> (1f - progress) * 40f
        "slide-left" -> (1f - progress) * -40f
        else -> 0f
    }
    if (effect == "zoom") {
        // Zoom starts at 1.12 scale and shrinks to 1. At progress 0.5 the scale is 1.06.
        val scale = (1f - progress) * 0.12f + 1f
        scaleX = scale
        scaleY = scale
    }
}

/**
 * Hero block with the devotional's verse and reference over an optional configured image, a tinted
 * overlay and an optional dark text backdrop.
 */
@Composable
fun DevotionalHero(d: Devotional, config: AppConfig) {
    // A malformed or blank overlay colour makes `parseColor` throw, and the dark blue fallback is
    // used.
    val background = runCatching { Color(android.graphics.Color.parseColor(config.devotionalOverlayColor)) }.getOrDefault(LavpNavy)
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(InstitutionalBlue),
        contentAlignment = Alignment.TopStart,
    ) {
        if (config.devotionalImageUrl.isNotBlank()) {
            AsyncImage(
                model = thumbnail(config.devotionalImageUrl, 1280),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The overlay alpha is the configured percentage clamped to 0 to 100. For example, 40
        // gives 0.4.
        Box(
            Modifier
                .matchParentSize()
                .background(background.copy(alpha = config.devotionalOverlayOpacity.coerceIn(0, 100) / 100f)),
        )
        // Padding is applied before and after the background. This insets the backdrop 22 dp from
        // the hero edges and adds 22 dp inside it around the text.
        Column(
            modifier = Modifier
                .padding(22.dp)
                .fillMaxWidth()
                .background(
                    if (config.devotionalTextBackdrop) Color(0xD9002879) else Color.Transparent,
                    RoundedCornerShape(16.dp),
                )
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = d.verse,
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = d.reference,
                color = Color(0xFFB9EFF6),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Footer with an optional configured image and optional footer text, below a divider.
 */
@Composable
fun VisualFooter(config: AppConfig) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider()
        // The list has a single entry for image slot 1. The index gives the accessible description
        // "Imagen institucional 1".
        listOf(
            Triple(config.footerImage1Url, config.footerImage1Width, config.footerImage1Align),
        ).forEachIndexed { slot, (url, width, align) ->
            if (config.footerShowImage && url.isNotBlank()) {
                // "left" and "right" map to start and end alignment, and any other value centres
                // the image.
                val alignment = when (align) {
                    "left" -> Alignment.CenterStart
                    "right" -> Alignment.CenterEnd
                    else -> Alignment.Center
                }
                Box(Modifier.fillMaxWidth(), contentAlignment = alignment) {
                    AsyncImage(
                        model = thumbnail(url, 640),
                        contentDescription = "Imagen institucional ${slot + 1}",
                        modifier = Modifier
                            .width(width.coerceIn(32, 480).dp)
                            .heightIn(max = 160.dp),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
        // The footer text is shown only when its flag is set, even if the text itself is blank.
        if (config.footerShowText) Text(
            text = config.footer,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
