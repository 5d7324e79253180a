/*
 * Read and update access to per-uri CacheItem records. Callers look up an entry's status, paths
 * and download flag, derive a file path under the cache folder, and update progress and status; a
 * single listener is told of status changes.
 */
package com.veldaro.doros;

/**
 * A map of downloaded audio files, keyed by each remote file's uri.
 */
interface CacheStore {
    CacheItem getCacheItem(String key);

    boolean hasItem(String key);

    boolean isDownloaded(String key);

    CacheStatus getStatus(String key);

    String getLocalPath(String key);

    String getFileName(String key);

    String getCacheFolder();

    String createFilePath(String key);

    void setListener(CacheListener listener);

    void setProgress(String key, int progress);

    void setProgressStatus(String key, int progress, CacheStatus status);

    void setStatus(String key, CacheStatus status);

    void setDownloaded(String key, boolean downloaded);

    void setFilePath(String key, String path);
}
