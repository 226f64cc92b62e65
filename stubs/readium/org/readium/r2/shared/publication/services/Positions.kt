// Stand-in for the Readium toolkit (not the real library), written for this app: only the members the app calls.
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Every position of the publication in reading order: one per PDF page, and for EPUB one per about
 * 1024 characters of each resource's text. Positions are numbered from 1.
 */
suspend fun Publication.positions(): List<Locator> = positionList
