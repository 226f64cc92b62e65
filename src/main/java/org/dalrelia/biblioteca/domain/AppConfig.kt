/*
 * Holds the app's display text, brand colours, logo and footer image sizes, and feature and
 * navigation switches as one immutable value. Every property has a default, so the class can be
 * built with no arguments or with only the fields to override. As a data class it gets structural
 * equals, hashCode, toString and copy, so a changed setting is made with copy(...) rather than by
 * mutation.
 */
package org.dalrelia.biblioteca.domain

/**
 * Every parameter is a val with a default, so callers can pass named arguments for just the
 * settings they change; positional calls depend on this exact parameter order, so inserting or
 * reordering fields shifts them. homeTitle breaks its line with a \n escape, while helpText is a
 * raw triple-quoted string whose blank lines separate question-and-answer pairs and which keeps
 * any indentation literally. The default colours are six-digit hex strings with a leading #, and
 * nothing here range-checks devotionalOverlayOpacity or the width and height values.
 */
data class AppConfig(
    val appName: String = "Faro Biblioteca Digital",
    val tagline: String = "LEE · REFLEXIONA · CRECE",
    val homeKicker: String = "Un espacio para tu fe",
    val homeTitle: String = "Palabras que\nacompañan tu vida.",
    val libraryTitle: String = "Biblioteca",
    val devotionalTitle: String = "Devocional diario",
    val aboutTitle: String = "Acerca de Faro",
    val aboutText: String = "Para información acerca de Faro, visita faro.example.",
    val contactEmail: String = "",
    val website: String = "",
    val privacyText: String = "Tu cuenta permite guardar documentos sin conexión y sincronizar tus lecturas.",
    val helpTitle: String = "Ayuda y contacto",
    val helpText: String = """¿Cómo guardo un libro?
Abre su ficha y pulsa Descargar. Si se solicita, inicia sesión. Al terminar podrás leerlo sin internet.

¿No aparece una publicación?
Pulsa Actualizar. Sin conexión se conserva el catálogo anterior.

¿Cómo cambio el tamaño del texto?
En un EPUB, abre Opciones de lectura. Los PDF permiten ampliar la página.""",
    val helpContactText: String = "Puedes revisar tu mensaje antes de enviarlo. No se adjuntan tus lecturas ni datos de sesión.",
    val helpButtonText: String = "Contactar a soporte",
    val footer: String = "Lectura con propósito.",
    val logoUrl: String = "",
    val primaryColor: String = "#093795",
    val secondaryColor: String = "#002879",
    val accentColor: String = "#32C3DE",
    val fontFamily: String = "Sans",
    val timezone: String = "America/Mexico_City",
    val registrationEnabled: Boolean = true,
    val recoveryEnabled: Boolean = false,
    val logoMode: String = "proportional",
    val logoWidth: Int = 100,
    val logoHeight: Int = 44,
    val devotionalImageUrl: String = "",
    val devotionalOverlayColor: String = "#002879",
    val devotionalOverlayOpacity: Int = 65,
    val devotionalTextBackdrop: Boolean = true,
    val showRefresh: Boolean = true,
    val showSearch: Boolean = true,
    val showTopics: Boolean = true,
    val showCollections: Boolean = true,
    val footerShowImage: Boolean = true,
    val footerShowText: Boolean = true,
    val footerShowAbout: Boolean = true,
    val navLibrary: Boolean = true,
    val navDevotionals: Boolean = true,
    val navMy: Boolean = true,
    val navProfile: Boolean = true,
    val homeShowContinue: Boolean = true,
    val homeShowSearch: Boolean = true,
    val homeShowNews: Boolean = true,
    val homeShowPlans: Boolean = true,
    val footerImage1Url: String = "",
    val footerImage1Width: Int = 140,
    val footerImage1Align: String = "center",
    val footerImage2Url: String = "",
    val footerImage2Width: Int = 140,
    val footerImage2Align: String = "center",
    val footerImage3Url: String = "",
    val footerImage3Width: Int = 140,
    val footerImage3Align: String = "center",
    val facebookUrl: String = "",
    val instagramUrl: String = "",
    val youtubeUrl: String = "",
    val whatsappUrl: String = ""
)
