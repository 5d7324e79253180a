/*
 * Forwards each key and status it is told of to the given AudioCacheService's
 * broadcastStatusChange, keeping no state of its own.
 */
package com.veldaro.doros;

/**
 * Passes the status changes of the service's own map on as its STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String key, CacheStatus status) {
        service.broadcastStatusChange(key, status);
    }

    private final AudioCacheService service;
}
