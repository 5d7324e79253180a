/*
 * Implemented by LoaderCacheListener, which rebroadcasts each change.
 */
package com.veldaro.doros;

/**
 * Told of every status change of a cache entry.
 */
interface CacheListener {
    void onStatusChanged(String key, CacheStatus status);
}
