package com.veldaro.doros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheLoader. Broadcasts for any file other than the one currently
 * loading are ignored, so a late result cannot replace the map.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		final boolean loaded = "com.veldaro.doros.AudioCacheLoader.broadcast.LOADED".equals(action);
		
		if (loaded)
		{
			String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file != null) && file.equals(service.loadingFileName))
			{
				service.loadedFileName = file;
				// The loaded map replaces the service's map outright, and the listener is attached
				// to the new one.
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.veldaro.doros.extra.AUDIO_CACHE");
				if (file.equals(service.pendingFileName))
					service.pendingFileName = "";
				service.cache.setListener(new LoaderCacheListener(this)); 
				service.broadcastLoaded(file);
				// The loading state is cleared only after LOADED has been broadcast.
				service.loading = false;
				service.loadingFileName = "";
			}
		}
		else
		if ("com.veldaro.doros.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file != null) && file.equals(service.loadingFileName))
			{
				service.broadcastCancelled(file);
				service.loading = false;
				service.loadingFileName = "";
			}
		}
		else
		if ("com.veldaro.doros.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file != null) && file.equals(service.loadingFileName))
			{
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
