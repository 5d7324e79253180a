/*
 * Run by DeleteTask after a file is removed. The entry is set to not downloaded and READY before
 * the deletion is broadcast, so receivers see the new state.
 */
package com.veldaro.doros;

/**
 * Marks a deleted file's entry not downloaded and READY, and tells the app.
 */
final class DeleteCallback {
    DeleteCallback(AudioCacheService service, String key, String path) {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    void onDeleted() {
        service.setDownloaded(key, false);
        service.setStatus(key, CacheStatus.READY);
        service.broadcastDeleted(key, path);
    }

    private final AudioCacheService service;
    private final String key;
    private final String path;
}
