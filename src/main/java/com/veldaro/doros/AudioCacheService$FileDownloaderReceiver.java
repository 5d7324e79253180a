package com.veldaro.doros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies FileDownloader progress into the cache map and ignores keys that are not in the map. The
 * actions are checked one after another without else, but an intent carries a single action, so at
 * most one block runs.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		final boolean downloading = "com.veldaro.doros.FileDownloader.broadcast.DOWNLOADING".equals(action);
		
		if (downloading)
		{
			final String from = intent.getStringExtra("com.veldaro.doros.extra.FROM_URI");
			
			// service.cache is used without a null check. onDestroy unregisters this receiver
			// before it clears the cache.
			if ((from != null) && (from.length() > 0) && service.cache.hasItem(from))
			{
				final String path = intent.getStringExtra("com.veldaro.doros.extra.TO_PATH");
				
				service.cache.setStatus(from, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(from, path);
			}
		}

		final boolean downloaded = "com.veldaro.doros.FileDownloader.broadcast.DOWNLOADED".equals(action);
		
		if (downloaded)
		{
			final String from = intent.getStringExtra("com.veldaro.doros.extra.FROM_URI");
			
			if ((from != null) && (from.length() > 0) && service.cache.hasItem(from))
			{
				final String path = intent.getStringExtra("com.veldaro.doros.extra.TO_PATH");
				
				// The entry is marked downloaded before its status changes, so anything reading it
				// after the status change sees it as downloaded.
				service.cache.setDownloaded(from, true);
				service.cache.setStatus(from, CacheStatus.DOWNLOADED);
				final boolean autoplay = intent.getBooleanExtra("com.veldaro.doros.extra.AUTOPLAY", false);
				service.broadcastDownloaded(from, path, autoplay);
			}
		}
 
		
		final boolean cancelled = "com.veldaro.doros.FileDownloader.broadcast.CANCELLED".equals(action);
		
		if (cancelled)
		{
			final String from = intent.getStringExtra("com.veldaro.doros.extra.FROM_URI");
			
			if ((from != null) && (from.length() > 0) && service.cache.hasItem(from))
				service.cache.setStatus(from, CacheStatus.CANCELLED);
		}
		
		final boolean downloadError = "com.veldaro.doros.FileDownloader.broadcast.ERROR".equals(action);
		
		if (downloadError)
		{
			final String from = intent.getStringExtra("com.veldaro.doros.extra.FROM_URI");
			
			if ((from != null) && (from.length() > 0) && service.cache.hasItem(from))
			{
				service.cache.setStatus(from, CacheStatus.ERROR);
				String message = intent.getStringExtra("com.veldaro.doros.extra.ERROR_MESSAGE");
				
				// A non-empty error message goes out in the FILE extra. Otherwise an ERROR with an
				// empty FILE is sent.
				if ((message != null) && (message.length() > 0))
					service.broadcastFileError(message);
				else
					service.broadcastError();
			}
		}
	
	}

}
