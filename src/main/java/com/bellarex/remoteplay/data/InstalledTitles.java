package com.bellarex.remoteplay.data;

/**
 * The console's installed titles, as SystemData holds them.
 */
public final class InstalledTitles {
}
