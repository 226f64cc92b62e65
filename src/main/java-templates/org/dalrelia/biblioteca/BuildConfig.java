package org.dalrelia.biblioteca;

/** Build-time settings, filled by Maven from -Dserver.url and -Dlocal.server. */
public final class BuildConfig {
    /** The institution's server; empty means demo mode (bundled catalogue, no LibraryApi). */
    public static final String SERVER_URL = "${server.url}";
    /** A build against a server on this machine: the top bar shows its status line. */
    public static final boolean LOCAL_SERVER = ${local.server};

    private BuildConfig() {
    }
}
