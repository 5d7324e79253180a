/*
 * Stored in CacheItem.status and passed to CacheListener on each change.
 */
package com.veldaro.doros;

/**
 * Download state of a cache entry.
 */
public enum CacheStatus {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
}
