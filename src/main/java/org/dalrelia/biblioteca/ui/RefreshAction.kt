package org.dalrelia.biblioteca.ui

// Bound reference to LibraryViewModel.refresh on the given receiver.
internal class RefreshAction(private val receiver: Any) :
    Function0<Unit> {
    /**
     * Throws ClassCastException if the receiver is not a LibraryViewModel.
     */
    override fun invoke() {
        (this.receiver as LibraryViewModel).refresh()
    }
}
