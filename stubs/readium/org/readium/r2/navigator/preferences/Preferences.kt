// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.navigator.preferences

enum class Theme { LIGHT, DARK, SEPIA }

enum class Fit { CONTAIN, WIDTH }

enum class Axis { HORIZONTAL, VERTICAL }
