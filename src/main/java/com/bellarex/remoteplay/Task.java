package com.bellarex.remoteplay;

/**
 * A unit of work run through execute.
 */
public interface Task {
    public void execute();
}
