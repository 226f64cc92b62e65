// Stand-in for the institution's server (not the real one), written for this app: the routes data.remote.LibraryApi
// calls, doing the work in memory (users, tokens, catalogue and files, progress, annotations, notices, recovery).
package org.dalrelia.biblioteca.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.dalrelia.biblioteca.data.BookListType
import org.dalrelia.biblioteca.data.DemoContent
import org.dalrelia.biblioteca.data.remote.BootstrapResponse
import org.dalrelia.biblioteca.data.remote.DeleteAccountRequest
import org.dalrelia.biblioteca.data.remote.LoginRequest
import org.dalrelia.biblioteca.data.remote.LoginResponse
import org.dalrelia.biblioteca.data.remote.RegisterRequest
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.AppConfig
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.InstitutionalNotice
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent

/**
 * Books and their files come from [assets] (its catalog.json, each book's `asset` path inside it); [content] is
 * served with today's date in its timezone: by default DemoContent's slides and devotionals, with registration and
 * recovery on. Bound to the loopback address only.
 */
class StubServer(
    private val assets: File = File("src/main/assets"),
    private val content: SiteContent = DemoContent.create().copy(config = AppConfig(recoveryEnabled = true)),
) {
    private class User(val id: String, val name: String, val email: String, val password: String)
    private class Reply(val status: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json; charset=utf-8", val etag: String? = null)

    private val gson = Gson()
    private val users = mutableMapOf<String, User>() // by lower-case e-mail
    private val tokens = mutableMapOf<String, String>() // token -> user id
    private val progress = mutableMapOf<String, MutableMap<String, Progress>>() // user id -> book id -> progress
    private val annotations = mutableMapOf<String, MutableMap<String, Annotation>>() // user id -> annotation id -> annotation
    var books: List<Book> = File(assets, "catalog.json").bufferedReader().use { gson.fromJson(it, BookListType().type) }
    val notices = mutableListOf<InstitutionalNotice>()
    val recoveries = mutableListOf<String>() // e-mails that asked for a recovery link
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    lateinit var url: String
        private set

    fun start(port: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> try { send(exchange, synchronized(this) { answer(exchange) }) } finally { exchange.close() } }
        executor = Executors.newCachedThreadPool().also { http.executor = it }
        http.start()
        server = http
        url = "http://127.0.0.1:${http.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        reply.etag?.let { exchange.responseHeaders.set("ETag", it) }
        if (reply.body.isEmpty()) return exchange.sendResponseHeaders(reply.status, -1)
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    private fun json(value: Any, status: Int = 200) = Reply(status, gson.toJson(value).toByteArray())
    private fun error(status: Int, message: String) = json(mapOf("error" to message), status)
    private inline fun <reified T> body(exchange: HttpExchange): T = gson.fromJson(exchange.requestBody.reader().readText(), T::class.java)

    private fun user(exchange: HttpExchange): User? {
        val id = tokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: return null
        return users.values.firstOrNull { it.id == id }
    }

    /**
     * Tokens made here never expire. One goes away only through logout or account deletion, so a
     * 401 on the signed-in routes comes only from a missing or unknown token.
     */
    private fun signIn(user: User) = json(LoginResponse(UUID.randomUUID().toString().also { tokens[it] = user.id }, user.id, user.name))

    private fun answer(exchange: HttpExchange): Reply = try {
        route(exchange, exchange.requestMethod, exchange.requestURI.path.trim('/').split('/'))
    } catch (e: Exception) {
        error(400, "Solicitud inválida")
    }

    private fun route(exchange: HttpExchange, method: String, path: List<String>): Reply {
        if (path.firstOrNull() != "api") return error(404, "No encontrado")
        val route = path.drop(1)
        when {
            method == "GET" && route == listOf("bootstrap") -> {
                val body = gson.toJson(BootstrapResponse(books, content.copy(serverDate = content.today()))).toByteArray()
                val etag = "\"" + MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) } + "\""
                return if (exchange.requestHeaders.getFirst("If-None-Match") == etag) Reply(304, etag = etag) else Reply(200, body, etag = etag)
            }
            method == "POST" && route == listOf("login") -> {
                val request = body<LoginRequest>(exchange)
                val user = users[request.email.trim().lowercase()]
                return if (user == null || user.password != request.password) error(401, "Correo o contraseña incorrectos") else signIn(user)
            }
            method == "POST" && route == listOf("register") -> {
                val request = body<RegisterRequest>(exchange)
                val email = request.email.trim().lowercase()
                if (email in users) return error(409, "Ya existe una cuenta con ese correo")
                return signIn(User(UUID.randomUUID().toString(), request.name.trim(), request.email.trim(), request.password).also { users[email] = it })
            }
            method == "POST" && route == listOf("recover") -> {
                // The e-mail is only recorded in recoveries and nothing is sent, although the
                // reply says a reset link will arrive. The same reply is given whether or not the
                // address has an account.
                recoveries += body<Map<String, String>>(exchange)["email"].orEmpty().trim()
                return json(mapOf("message" to "Si el correo está registrado, recibirás un enlace para restablecer tu contraseña"))
            }
            method == "GET" && route == listOf("notices") -> return json(notices)
            method == "GET" && route.size == 3 && route[0] == "books" && route[2] == "file" -> {
                val book = books.firstOrNull { it.id == route[1] } ?: return error(404, "Documento no encontrado")
                if (content.config.registrationEnabled && !book.guestDownload && user(exchange) == null) return error(401, "Inicia sesión para abrir este documento")
                val file = File(assets, book.asset)
                if (book.asset.isBlank() || !file.isFile) return error(404, "Archivo no disponible")
                return Reply(200, file.readBytes(), if (book.format.equals("PDF", true)) "application/pdf" else "application/epub+zip")
            }
        }
        // Every other route needs a signed-in user.
        val user = user(exchange) ?: return error(401, "Tu sesión expiró; inicia sesión de nuevo")
        val kinds = mapOf("notes" to "note", "highlights" to "highlight", "bookmarks" to "bookmark")
        return when {
            method == "GET" && route == listOf("account") -> json(Session(user.id, user.name, true, user.email))
            method == "DELETE" && route == listOf("account") -> {
                if (body<DeleteAccountRequest>(exchange).password != user.password) return error(403, "La contraseña no es correcta")
                users.values.remove(user); tokens.values.removeAll { it == user.id }
                progress.remove(user.id); annotations.remove(user.id)
                Reply(204)
            }
            method == "POST" && route == listOf("logout") -> {
                tokens.remove(exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
                Reply(204)
            }
            method == "GET" && route == listOf("progress") -> json(progress[user.id].orEmpty().values.toList())
            method == "PUT" && route.size == 2 && route[0] == "progress" -> {
                progress.getOrPut(user.id) { mutableMapOf() }[route[1]] = body<Progress>(exchange).copy(bookId = route[1])
                Reply(204)
            }
            method == "GET" && route.size == 3 && route[0] == "books" && route[2] == "annotations" ->
                json(annotations[user.id].orEmpty().values.filter { it.bookId == route[1] })
            method == "PUT" && route.size == 4 && route[0] == "books" && route[2] in kinds -> {
                val item = body<Annotation>(exchange).copy(id = route[3], userId = user.id, bookId = route[1], kind = kinds.getValue(route[2]))
                annotations.getOrPut(user.id) { mutableMapOf() }[item.id] = item
                Reply(204)
            }
            method == "DELETE" && route.size == 2 && route[0] in kinds -> {
                val mine = annotations[user.id]
                if (mine?.get(route[1])?.kind != kinds[route[0]]) return error(404, "La anotación ya no existe")
                mine!!.remove(route[1])
                Reply(204)
            }
            else -> error(404, "No encontrado")
        }
    }
}

/** Serves until killed: `args[0]` is the port (0 or none: a free one, printed). One notice for everyone, from now on. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 0)
    server.notices += InstitutionalNotice("bienvenida", "Biblioteca en línea", "El catálogo se actualiza desde el servidor de la institución.", startsAt = System.currentTimeMillis())
    println("Servidor de prueba en ${server.url}")
    Thread.currentThread().join()
}
