/*
 * Mutable, serializable record kept per uri; empty() returns a new entry on each call, with blank
 * path and name, NONE status and zero progress.
 */
package com.veldaro.doros;

import java.io.Serializable;

/**
 * One entry of the cache: where the file is, how far it got and whether it is on disk.
 */
final class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    static CacheItem empty() {
        return new CacheItem();
    }

    String localPath = "";
    String fileName = "";
    CacheStatus status = CacheStatus.NONE;
    int progress;
    boolean downloaded;
}
