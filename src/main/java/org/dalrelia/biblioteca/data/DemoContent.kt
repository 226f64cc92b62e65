package org.dalrelia.biblioteca.data

import java.time.LocalDate
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.Devotional
import org.dalrelia.biblioteca.domain.Promotion
import org.dalrelia.biblioteca.domain.SiteContent

/**
 * Site content for demo mode (no server): the default configuration with registration off, three
 * slides and a week of devotionals ending today in the configured timezone, plus tomorrow's, which
 * stays hidden.
 */
object DemoContent {
    fun create(): SiteContent {
        val config = AppConfig(registrationEnabled = false)
        val today = LocalDate.parse(SiteContent(config).today())
        // Offset in days from today: 0 is today's devotional, negative ones are earlier.
        fun day(offset: Long, title: String, reference: String, verse: String, body: String) =
            today.plusDays(offset).toString().let { date ->
                Devotional("demo-$date", date, title, reference = reference, verse = verse, body = body, prayer = "Señor, guía mis pasos hoy. Amén.")
            }
        val slides = listOf(
            Promotion(1, "Tu biblioteca, sin conexión", "Descarga libros y estudios para leerlos donde estés.", buttonText = "Ver biblioteca", link = "app://library"),
            Promotion(2, "Un devocional cada día", "Una lectura breve y una oración para empezar la jornada.", buttonText = "Leer devocionales", link = "app://devotionals"),
            Promotion(3, "Conoce el proyecto", "Quiénes somos y cómo usar la biblioteca digital.", buttonText = "Acerca de", link = "app://about"),
        )
        val devotionals = listOf(
            day(1, "Mañana de alegría", "Salmos 30:5", "Por la noche durará el lloro, y á la mañana vendrá la alegría.",
                "Ninguna noche es definitiva. Mañana también habrá luz."),
            day(0, "Luz para el camino", "Salmos 119:105", "Lámpara es á mis pies tu palabra, y lumbrera á mi camino.",
                "No hace falta ver todo el trayecto: basta la luz para el siguiente paso. Hoy lee despacio y deja que una sola frase te acompañe."),
            day(-1, "Descanso verdadero", "Mateo 11:28", "Venid á mí todos los que estáis trabajados y cargados, que yo os haré descansar.",
                "El cansancio no es una falta. Detente un momento y entrega lo que llevas."),
            day(-2, "Nuevas fuerzas", "Isaías 40:31", "Los que esperan á Jehová tendrán nuevas fuerzas.",
                "Esperar no es quedarse quieto: es confiar mientras se avanza."),
            day(-3, "Confiar de corazón", "Proverbios 3:5", "Fíate de Jehová de todo tu corazón, y no estribes en tu prudencia.",
                "Nuestros planes son pequeños; la confianza los pone en buenas manos."),
            day(-4, "Unidos a la vid", "Juan 15:5", "Yo soy la vid, vosotros los pámpanos.",
                "Dar fruto no depende del esfuerzo aislado, sino de permanecer unidos."),
            day(-5, "Sin afán", "Filipenses 4:6", "Por nada estéis afanosos; sino sean notorias vuestras peticiones delante de Dios.",
                "Nombra tus preocupaciones y déjalas en oración."),
            day(-6, "Nada me faltará", "Salmos 23:1", "Jehová es mi pastor; nada me faltará.",
                "Repasa el día y cuenta lo que sí tuviste: cuidado, pan y compañía."),
        )
        return SiteContent(config, slides, devotionals, today.toString())
    }
}
