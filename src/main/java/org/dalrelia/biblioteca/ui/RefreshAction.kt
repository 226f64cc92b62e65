package org.dalrelia.biblioteca.ui

// Bound reference to LibraryViewModel.refresh on the given model.
internal class RefreshAction(private val model: LibraryViewModel) :
    Function0<Unit> {
    override fun invoke() {
        model.refresh()
    }
}
