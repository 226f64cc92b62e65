// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.util

/** The outcome of an operation: a value, or the failure that stopped it. */
sealed class Try<out S, out F> {
    abstract fun getOrNull(): S?

    class Success<out S>(val value: S) : Try<S, Nothing>() {
        override fun getOrNull() = value
    }

    class Failure<out F>(val value: F) : Try<Nothing, F>() {
        override fun getOrNull() = null
    }
}
