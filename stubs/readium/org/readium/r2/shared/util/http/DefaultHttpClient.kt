// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.util.http

/**
 * The app opens only files on the device, so no request ever goes through this client; it exists
 * because ReadingService hands one to the asset retriever and the parser.
 */
class DefaultHttpClient
