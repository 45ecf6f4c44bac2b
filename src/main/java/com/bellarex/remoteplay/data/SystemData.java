/*
 * Immutable wrapper that holds one InstalledTitles value, set in the constructor and returned as
 * is.
 */
package com.bellarex.remoteplay.data;

public class SystemData {

    private final InstalledTitles installedTitles;

    public SystemData(InstalledTitles installedTitles) {
        this.installedTitles = installedTitles;
    }

    public InstalledTitles getInstalledTitles() {
        return installedTitles;
    }
}
