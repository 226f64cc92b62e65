package org.dalrelia.biblioteca.data.local

import android.content.Context
import org.dalrelia.biblioteca.domain.Session

/**
 * Keeps the signed-in account in private SharedPreferences, so it survives restarts. Writes are
 * committed at once; callers run them on the IO dispatcher.
 */
class SessionVault(context: Context) : SessionStore {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    override fun save(token: String, user: String, name: String) {
        prefs.edit().putString("token", token).putString("user", user).putString("name", name).commit()
    }

    override fun saveEmail(email: String) {
        prefs.edit().putString("email", email).commit()
    }

    // Authenticated only while a token is stored; otherwise the guest session.
    override fun session(): Session = token()?.let {
        Session(prefs.getString("user", null).orEmpty(), prefs.getString("name", null).orEmpty(), true, prefs.getString("email", null).orEmpty())
    } ?: Session()

    override fun token(): String? = prefs.getString("token", null)

    override fun clear() {
        prefs.edit().clear().commit()
    }
}
