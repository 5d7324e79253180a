package com.veldaro.doros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheSaver, counting only the file currently being saved. A save that
 * succeeds, is cancelled or fails ends the same way: any pending file is loaded next, so a switch
 * of cache file goes ahead whatever the save result.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		final boolean saved = "com.veldaro.doros.AudioCacheSaver.broadcast.SAVED".equals(action);
		
		if (saved)
		{
			final String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file != null) && file.equals(service.savingFileName))
			{
				service.broadcastSaved(file);
				service.saving = false;
				service.savingFileName = "";
				if ((service.pendingFileName != null) && 
					(service.pendingFileName.length() > 0))
				{
					// startLoadService already clears the pending name when it starts that load.
					// Clearing it again also covers the case where that file was already loading
					// and the call did nothing.
					service.startLoadService(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
		else
		if ("com.veldaro.doros.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file != null) && file.equals(service.savingFileName))
			{
				service.broadcastCancelled(file);
				service.saving = false;
				service.savingFileName = "";
				if ((service.pendingFileName != null) && 
					(service.pendingFileName.length() > 0))
				{
					service.startLoadService(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
		else
		if ("com.veldaro.doros.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file != null) && file.equals(service.savingFileName))
			{
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if ((service.pendingFileName != null) && 
					(service.pendingFileName.length() > 0))
				{
					service.startLoadService(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
