/*
 * Holds an opened Readium publication together with its position locators and source file.
 */
package org.dalrelia.biblioteca.data

import java.io.File

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

data class OpenPublication(val publication: Publication, val positions: List<Locator>, val file: File)
