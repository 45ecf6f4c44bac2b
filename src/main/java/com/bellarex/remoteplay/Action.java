/*
 * A callback with no arguments and no result, so a lambda can stand for it.
 */
package com.bellarex.remoteplay;

@FunctionalInterface
public interface Action {

    void run();

}
