package org.dalrelia.biblioteca.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to LibraryViewModel.refresh on the given receiver.
internal class RefreshAction(receiver: Any) :
    FunctionReferenceImpl(0, receiver, LibraryViewModel::class.java, "refresh", "refresh()V", 0),
    Function0<Unit> {
    /**
     * Throws ClassCastException if the receiver is not a LibraryViewModel.
     */
    override fun invoke() {
        (this.receiver as LibraryViewModel).refresh()
    }
}
