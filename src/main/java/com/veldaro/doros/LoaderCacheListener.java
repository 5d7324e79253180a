/*
 * Adapts a cache map's listener calls to the loader receiver's service; the receiver's service
 * must be set before a change arrives.
 */
package com.veldaro.doros;

/**
 * Passes the status changes of a map the loader brought on as the service's STATUS_CHANGE
 * broadcast.
 */
final class LoaderCacheListener implements CacheListener {
    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String key, CacheStatus status) {
        receiver.service.broadcastStatusChange(key, status);
    }

    private final AudioCacheService.AudioCacheLoaderReceiver receiver;
}
