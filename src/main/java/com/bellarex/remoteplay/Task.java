package com.bellarex.remoteplay;

/**
 * A unit of work run through execute2.
 */
public interface Task {
    public void execute2();
}
