package org.dalrelia.biblioteca.data.remote

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.dalrelia.biblioteca.domain.Annotation
import org.dalrelia.biblioteca.domain.Book
import org.dalrelia.biblioteca.domain.InstitutionalNotice
import org.dalrelia.biblioteca.domain.Progress
import org.dalrelia.biblioteca.domain.Session
import org.dalrelia.biblioteca.domain.SiteContent
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The institution's server. JSON bodies; once signed in every call carries
 * `Authorization: Bearer <token>`. A failed status surfaces as HttpException.
 *
 * | Method | Route                              | Body                                   | Answer                                              |
 * |--------|------------------------------------|----------------------------------------|-----------------------------------------------------|
 * | GET    | api/bootstrap                      | header If-None-Match (last ETag)       | 304 if unchanged, else 200 {books, content} + ETag  |
 * | POST   | api/login                          | {email, password}                      | {token, userId, name}                               |
 * | POST   | api/register                       | {name, email, password, acceptPrivacy} | {token, userId, name}                               |
 * | GET    | api/account                        |                                        | {userId, name, authenticated, email}                |
 * | DELETE | api/account                        | {password}                             | 204                                                 |
 * | POST   | api/logout                         |                                        | 204                                                 |
 * | GET    | api/notices?device=                |                                        | [InstitutionalNotice]                               |
 * | POST   | api/recover                        | {email}                                | {message}                                           |
 * | GET    | api/books/{id}/file                |                                        | the book's bytes (downloads and the reading cache)  |
 * | GET    | api/progress                       |                                        | [Progress] of the signed-in user                    |
 * | PUT    | api/progress/{bookId}              | Progress                               | 204                                                 |
 * | GET    | api/books/{bookId}/annotations     |                                        | [Annotation] (kind: note, highlight or bookmark)    |
 * | PUT    | api/books/{bookId}/notes/{id}      | Annotation                             | 204                                                 |
 * | PUT    | api/books/{bookId}/highlights/{id} | Annotation                             | 204                                                 |
 * | PUT    | api/books/{bookId}/bookmarks/{id}  | Annotation                             | 204                                                 |
 * | DELETE | api/notes/{id}                     |                                        | 204, or 404 when already gone                       |
 * | DELETE | api/highlights/{id}                |                                        | 204, or 404 when already gone                       |
 * | DELETE | api/bookmarks/{id}                 |                                        | 204, or 404 when already gone                       |
 */
interface LibraryApi {
    @GET("api/bootstrap")
    suspend fun bootstrap(@Header("If-None-Match") etag: String?): Response<BootstrapResponse>

    @POST("api/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("api/register")
    suspend fun register(@Body request: RegisterRequest): LoginResponse

    @GET("api/account")
    suspend fun account(): Session

    @HTTP(method = "DELETE", path = "api/account", hasBody = true)
    suspend fun deleteAccount(@Body request: DeleteAccountRequest)

    @POST("api/logout")
    suspend fun logout()

    @GET("api/notices")
    suspend fun notices(@Query("device") device: String): List<InstitutionalNotice>

    @POST("api/recover")
    suspend fun recover(@Body request: Map<String, String>): Map<String, String>

    @Streaming
    @GET("api/books/{id}/file")
    suspend fun download(@Path("id") id: String): ResponseBody

    // The same file, streamed into the reading cache.
    @Streaming
    @GET("api/books/{id}/file")
    suspend fun read(@Path("id") id: String): ResponseBody

    @GET("api/progress")
    suspend fun progress(): List<Progress>

    @PUT("api/progress/{bookId}")
    suspend fun progress(@Path("bookId") bookId: String, @Body progress: Progress)

    @GET("api/books/{bookId}/annotations")
    suspend fun annotations(@Path("bookId") bookId: String): List<Annotation>

    @PUT("api/books/{bookId}/notes/{id}")
    suspend fun note(@Path("bookId") bookId: String, @Path("id") id: String, @Body note: Annotation)

    @PUT("api/books/{bookId}/highlights/{id}")
    suspend fun highlight(@Path("bookId") bookId: String, @Path("id") id: String, @Body highlight: Annotation)

    @PUT("api/books/{bookId}/bookmarks/{id}")
    suspend fun bookmark(@Path("bookId") bookId: String, @Path("id") id: String, @Body bookmark: Annotation)

    @DELETE("api/notes/{id}")
    suspend fun deleteNote(@Path("id") id: String)

    @DELETE("api/highlights/{id}")
    suspend fun deleteHighlight(@Path("id") id: String)

    @DELETE("api/bookmarks/{id}")
    suspend fun deleteBookmark(@Path("id") id: String)

    companion object {
        // Every request carries the stored token, when there is one.
        fun create(baseUrl: String, token: () -> String?): LibraryApi = Retrofit.Builder()
            .baseUrl(baseUrl.removeSuffix("/") + "/")
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(token()?.let { request.newBuilder().header("Authorization", "Bearer $it").build() } ?: request)
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LibraryApi::class.java)
    }
}

data class LoginRequest(val email: String, val password: String)

data class RegisterRequest(val name: String, val email: String, val password: String, val acceptPrivacy: Boolean)

// Defaults let Gson fill absent fields with blanks, which the caller rejects.
data class LoginResponse(val token: String = "", val userId: String = "", val name: String = "")

data class DeleteAccountRequest(val password: String)

data class BootstrapResponse(val books: List<Book> = emptyList(), val content: SiteContent = SiteContent())
