/*
 * Mutable holder for one string that callers read and overwrite.
 */
package com.bellarex.remoteplay;

public final class StringBox {
    public String value = "";
}
