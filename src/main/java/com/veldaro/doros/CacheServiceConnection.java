/*
 * Stores the bound cache service on the activity, marks it bound and points it at a fixed cache
 * file name; disconnecting clears the bound flag and the activity's list task.
 */
package com.veldaro.doros;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for binding to AudioCacheService.
 */
final class CacheServiceConnection implements ServiceConnection {
    CacheServiceConnection(Audio147684 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.isCacheBound = true;
        audio.cacheService.setActiveCacheFile("Audio147684_cache.dat");
        Audio147684.cacheDebugEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.isCacheBound = false;
        Audio147684.clearListTask(audio);
        Audio147684.cacheDebugEnabled();
    }

    final Audio147684 audio;
}
