/*
 * Keeps a map of audio entries keyed by source URI and hands persistence, loading, downloading and
 * deletion to other services, then reacts to their replies through three registered receivers.
 * Commands arrive as start intents in onStartCommand. Replies come back as broadcasts that update
 * entry status and are sent on again under this service's own AudioCache actions. Load and save
 * are tracked by in-progress file names, so a reply naming any other file is ignored. Switching to
 * a different cache file saves the loaded file first and parks the new name in pendingFileName
 * until the saver answers.
 */
package com.veldaro.doros;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that keeps a cache of downloaded audio files and saves
 * the cache map to disk through helper services.
 * 
 * It is all broadcast-driven.
 */
public class AudioCacheService extends Service implements CacheStore {
	
	/**
	 * The current map. A finished load replaces it and onDestroy sets it to null, which is why
	 * every forwarding method checks it for null and returns an empty default.
	 */
	CacheStore cache;
	/**
	 * Stored by setListener; this is separate from the listener attached to the map itself.
	 */
	CacheListener listener;
	/**
	 * Set to true when a request starts and cleared by the matching receiver, but the guards in
	 * startLoadService and startSaveService test the file-name fields, not these flags.
	 */
	boolean loading;
	boolean saving;
	/**
	 * Name being loaded, or empty when idle. While it matches, a second load of the same name is
	 * skipped, and loader replies for other names are ignored.
	 */
	String loadingFileName;
	String savingFileName;
	/**
	 * File waiting to be loaded once the save of loadedFileName reports back; empty means nothing
	 * waits.
	 */
	String pendingFileName;
	/**
	 * File the map currently reflects. It is empty until the first load succeeds, and onDestroy
	 * saves the map back under this name.
	 */
	String loadedFileName;
	private final Handler handler = new Handler();
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Starts with a fresh map and empty names, so the first setActiveCacheFile call takes the
	 * direct-load path.
	 */
	public AudioCacheService(){
		super();
		this.loadedFileName = "";
		this.pendingFileName = "";
		this.cache = new AudioCacheMap();
	}
	
	@Override
	public void onCreate()
	{
		// A null map or the static EMPTY instance is replaced, so the listener below is attached
		// to a map owned by this service.
		if ((this.cache == null) || (this.cache == AudioCacheMap.EMPTY))
			this.cache = new AudioCacheMap();
		
		this.cache.setListener(new ServiceCacheListener(this));
		
		if (this.downloaderReceiver == null)
		{
			// Listens for all four FileDownloader outcomes, handled by FileDownloaderReceiver.
			final IntentFilter dlf = new IntentFilter("com.veldaro.doros.FileDownloader.broadcast.DOWNLOADED");
			
			dlf.addAction("com.veldaro.doros.FileDownloader.broadcast.DOWNLOADING");
			dlf.addAction("com.veldaro.doros.FileDownloader.broadcast.CANCELLED");
			dlf.addAction("com.veldaro.doros.FileDownloader.broadcast.ERROR");
			dlf.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null)
				registerLocalReceiver(this.downloaderReceiver, dlf);
		}
		
		if (this.saverReceiver == null)
		{
			final IntentFilter sf = new IntentFilter("com.veldaro.doros.AudioCacheSaver.broadcast.SAVED");
			
			sf.addAction("com.veldaro.doros.AudioCacheSaver.broadcast.CANCELLED");
			sf.addAction("com.veldaro.doros.AudioCacheSaver.broadcast.ERROR");
			sf.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null)
			{
				registerLocalReceiver(this.saverReceiver, sf);
				// Resets save state together with the registration so that no stale in-progress
				// name blocks the first save.
				this.saving = false;
				this.savingFileName = "";
			}
		}
		
		if (this.loaderReceiver == null)
		{
			final IntentFilter lf = new IntentFilter("com.veldaro.doros.AudioCacheLoader.broadcast.LOADED");
			
			lf.addAction("com.veldaro.doros.AudioCacheLoader.broadcast.CANCELLED");
			lf.addAction("com.veldaro.doros.AudioCacheLoader.broadcast.ERROR");
			lf.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null)
			{
				registerLocalReceiver(this.loaderReceiver, lf);
				this.loading = false;
				this.loadingFileName = "";
			}
		}
		
	}

	/**
	 * From Android 13 the three-argument form takes an export flag, and RECEIVER_NOT_EXPORTED
	 * keeps broadcasts from other apps away from these receivers. Older versions have no such flag
	 * and use the two-argument form.
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Receivers are unregistered before the final save, so the saver's reply to that save is not
	 * handled by this instance.
	 */
	@Override
	public void onDestroy()
	{
		if (this.downloaderReceiver != null)
		{
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		
		if (this.saverReceiver != null)
		{
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}
	
		if (this.loaderReceiver != null)
		{
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}
		// Must run before the map is nulled, because startSaveService returns early on a null map.
		// It also does nothing if no file was ever loaded (empty name).
		startSaveService(this.loadedFileName);
		if (this.cache != null)
			this.cache.setListener(null);
		this.cache = null;
	}
	
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	/**
	 * Sends the whole map as a parcelable extra, together with the target name, to
	 * AudioCacheSaver. It skips empty names, a cleared map and a name already being saved; for
	 * example, two calls with "a.dat" before the saver replies start only one save.
	 */
	private void startSaveService(String file)
	{
		if (file == null)
			return;
		
		if (file.length() <= 0)
			return;
		
		if (this.cache == null)
			return;
		
		if (!file.equals(this.savingFileName))
		{
			final Intent intent = new Intent(this, AudioCacheSaver.class);
			
			// The cast needs the map to be an AudioCacheMap, which holds for maps made in this
			// class and for maps taken from loader replies.
			intent.putExtra("com.veldaro.doros.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
			intent.putExtra("com.veldaro.doros.extra.FILENAME", file);
			this.saving = true;
			this.savingFileName = file;
			startService(intent);
		}
	}
	
	/**
	 * Same guards as startSaveService, keyed on loadingFileName. The map itself is not sent; the
	 * loader's reply supplies the replacement.
	 */
	void startLoadService(String file)
	{
		if (file == null)
			return;
		
		if (file.length() <= 0)
			return;
		
		if (this.cache == null)
			return;
		
		if (!file.equals(this.loadingFileName))
		{
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			
			intent.putExtra("com.veldaro.doros.extra.FILENAME", file);
			this.loading = true;
			this.loadingFileName = file;
			startService(intent);
			// Clears the parked name when this load is that file, so the saver receiver does not
			// start it a second time.
			if (file.equals(this.pendingFileName))
				this.pendingFileName = "";
		}
	}

	/**
	 * Three cases. With nothing loaded, it loads directly. For a different file, it parks the name
	 * and saves the current file first. For the same file, it drops any parked request. Example:
	 * with "a.dat" loaded, a call with "b.dat" sets pending to "b.dat" and saves "a.dat"; any
	 * saver reply for "a.dat" then starts the load of "b.dat".
	 */
	public void setActiveCacheFile(String file)
	{
		if ((file == null) || (file.length() <= 0))
			return;
		
		if ((this.loadedFileName == null) || (this.loadedFileName.length() == 0))
			startLoadService(file);
		else
			if (!file.equals(this.loadedFileName))
			{
				// the current cache is saved first; the pending file is loaded once saving has finished
				this.pendingFileName = file;
				// If a save of loadedFileName is already running, nothing new starts here, and the
				// parked name is picked up when that save's reply arrives.
				startSaveService(this.loadedFileName);
			}
			else
			{
				this.pendingFileName = "";
			}
	}
	
	/**
	 * Dispatches on the intent action. Every path returns START_NOT_STICKY, so the system does not
	 * restart the service on its own after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		final String action = intent.getAction();
		
		if (action.equals("com.veldaro.doros.AudioCache.action.START"))
		{
			return Service.START_NOT_STICKY;
		}
		else
		if (action.equals("com.veldaro.doros.AudioCache.action.SAVE_CACHE"))
		{
			String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file == null) || (file.length() == 0))
				file = "com.veldaro.doros_cache.dat";
			startSaveService(file);
		}
		else
		if (action.equals("com.veldaro.doros.AudioCache.action.LOAD_CACHE"))
		{
			String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
			
			if ((file == null) || (file.length() == 0))
				file = "com.veldaro.doros_cache.dat";
			startLoadService(file);
		}
		else
		if (action.equals("com.veldaro.doros.AudioCache.action.SET_ITEM"))
		{
		}
		else
		if (action.equals("com.veldaro.doros.AudioCache.action.DOWNLOAD"))
		{
			final String from = intent.getStringExtra("com.veldaro.doros.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.veldaro.doros.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.veldaro.doros.extra.AUTOPLAY", false);
			
			// Missing extras default to false, and the boolean result of startDownload is not used
			// here.
			startDownload(from, overwrite, autoplay);
		}
		else
		if (action.equals("com.veldaro.doros.AudioCache.action.DELETE"))
		{
			final String from = intent.getStringExtra("com.veldaro.doros.extra.FROM_URI");
			
			deleteCachedFile(from);
		}
		
		
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public CacheItem getCacheItem(String key)
	{
		return ((this.cache != null) ? this.cache.getCacheItem(key) : CacheItem.empty());
	}

	@Override
	public boolean hasItem(String key)
	{
		return ((this.cache != null) ? this.cache.hasItem(key) : false);
	}

	@Override
	public boolean isDownloaded(String key)
	{
		return ((this.cache != null) ? this.cache.isDownloaded(key) : false);
	}

	@Override
	public CacheStatus getStatus(String key)
	{
		return ((this.cache != null) ? this.cache.getStatus(key) : CacheStatus.NONE);
	}

	@Override
	public String getLocalPath(String key)
	{
		return ((this.cache != null) ? this.cache.getLocalPath(key) : "");
	}

	@Override
	public String getFileName(String key)
	{
		return ((this.cache != null) ? this.cache.getFileName(key) : "");
	}

	@Override
	public String getCacheFolder()
	{
		return ((this.cache != null) ? this.cache.getCacheFolder() : "");
	}

	@Override
	public String createFilePath(String key)
	{
		return ((this.cache != null) ? this.cache.createFilePath(key) : "");
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setProgress(String key, int progress)
	{
		if (this.cache != null)
			this.cache.setProgress(key, progress);
	}

	@Override
	public void setProgressStatus(String key, int progress, CacheStatus status)
	{
		if (this.cache != null)
			this.cache.setProgressStatus(key, progress, status);
	}

	@Override
	public void setStatus(String key, CacheStatus status)
	{
		if (this.cache != null)
			this.cache.setStatus(key, status);
	}

	@Override
	public void setDownloaded(String key, boolean downloaded)
	{
		if (this.cache != null)
			this.cache.setDownloaded(key, downloaded);
	}

	@Override
	public void setFilePath(String key, String path)
	{
		if (this.cache != null)
			this.cache.setFilePath(key, path);
	}

	/**
	 * Returns true when the file is reported as already cached or when a download is handed to
	 * FileDownloader. It returns false for a null map, an empty URI, or no connectivity without a
	 * usable cached copy. The cache-hit shortcut runs only when overwrite is false, the entry is
	 * marked downloaded and its file exists.
	 */
	public boolean startDownload(String from, boolean overwrite, boolean autoplay)
	{
		if ((this.cache == null) || (from == null) || (from.length() <= 0))
			return false;
		
		if (!overwrite && this.cache.isDownloaded(from))
		{
			final String localPath = this.cache.getLocalPath(from);
			
			// A downloaded flag whose file has gone missing falls through to a fresh download
			// instead of reporting a cache hit.
			if (new File(localPath).exists())
			{
				this.cache.setStatus(from, CacheStatus.READY);
				
				final Intent intent = new Intent();

				intent.setAction("com.veldaro.doros.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.veldaro.doros.extra.FROM_URI", from);
				intent.putExtra("com.veldaro.doros.extra.TO_PATH", localPath);
				intent.putExtra("com.veldaro.doros.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		
		if (ConnectivityChecker.isConnected())
		{
			// QUEUED is set before the downloader starts; FileDownloaderReceiver later moves it to
			// DOWNLOADING and then to a final status.
			this.cache.setStatus(from, CacheStatus.QUEUED);
			
			final File dir = new File(this.cache.getCacheFolder());
			
			// Creates the cache folder before the target path is built, so the downloader has a
			// directory to write into; a folder that already exists is left as it is.
			dir.mkdirs();
			
			final String path = this.cache.createFilePath(from);
			
			// The new path is stored on the entry first, and TO_PATH below is read back from the
			// entry.
			this.cache.setFilePath(from, path);
			
			final Intent intent = new Intent(this, FileDownloader.class);
			
			intent.putExtra("com.veldaro.doros.extra.FROM_URI", from);
			intent.putExtra("com.veldaro.doros.extra.TO_PATH", this.cache.getLocalPath(from));
			intent.putExtra("com.veldaro.doros.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.veldaro.doros.extra.AUTOPLAY", autoplay);
			// The downloader is always told not to overwrite; the overwrite argument only decides
			// whether the cache-hit shortcut above is skipped.
			intent.putExtra("com.veldaro.doros.extra.OVERWRITE", false);

			final ArrayList<String> unacceptable = new ArrayList<String>();
			
			unacceptable.add("text/html");
			intent.putStringArrayListExtra("com.veldaro.doros.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
			startService(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * Sends CANCEL to FileDownloader only when the entry's status is DOWNLOADING; entries in any
	 * other status, QUEUED included, get no cancel request.
	 */
	public void cancelDownload(String from)
	{
		if ((this.cache == null) || (from == null) || (from.length() <= 0))
			return;
		
		CacheStatus status = this.cache.getStatus(from);
		
		if ((status != CacheStatus.QUEUED) && (status == CacheStatus.DOWNLOADING))
		{
			final Intent intent = new Intent("com.veldaro.doros.FileDownloader.action.CANCEL", null, getApplicationContext(),
							FileDownloader.class);
		
			intent.putExtra("com.veldaro.doros.extra.FROM_URI", from);
			startService(intent);
		}
	}
	
	/**
	 * Acts only when connected and the entry is marked downloaded, and then returns true even if
	 * the stored path is empty. An existing file is deleted by a DeleteTask whose callback carries
	 * the key and path; a file already gone just clears the flag and marks the entry READY.
	 */
	public boolean deleteCachedFile(String from)
	{
		if ((this.cache == null) || (from == null) || (from.length() <= 0))
			return false;
		
		if (ConnectivityChecker.isConnected() && this.cache.isDownloaded(from))
		{
			final String path = this.cache.getLocalPath(from);
			
			if ((path != null) && (path.length() > 0))
			{
				if (new File(path).exists())
				{
					final DeleteTask task = new DeleteTask(new DeleteCallback(this, from, path));
					
					task.execute(path);
				}
				else
				{
					this.cache.setDownloaded(from, false);
					this.cache.setStatus(from, CacheStatus.READY);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * These helpers report outcomes under this service's own AudioCache actions, each with the
	 * default category, for listeners elsewhere in the app.
	 */
	void broadcastSaved(String filename)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
 
	void broadcastLoaded(String filename)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
 
	void broadcastCancelled(String filename)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * Its argument goes in the FILE extra; the download receiver passes the error message here.
	 */
	void broadcastFileError(String file)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FILE", file);
		sendBroadcast(intent);
	}

	/**
	 * An empty FILE extra marks an error not tied to a particular file.
	 */
	void broadcastError()
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FILE", "");
		sendBroadcast(intent);
	}

	void broadcastDownloading(String key, String path)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FROM_URI", key);
		intent.putExtra("com.veldaro.doros.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	void broadcastDeleted(String key, String path)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FROM_URI", key);
		intent.putExtra("com.veldaro.doros.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	void broadcastDownloaded(String key, String path, boolean autoplay)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.FROM_URI", key);
		intent.putExtra("com.veldaro.doros.extra.TO_PATH", path);
		intent.putExtra("com.veldaro.doros.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	void broadcastStatusChange(String key, CacheStatus status)
	{
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, so receivers must compare against name strings.
		intent.putExtra("com.veldaro.doros.extra.STATUS", status.name());
		intent.putExtra("com.veldaro.doros.extra.FILE", key);
		sendBroadcast(intent);
	}

	/**
	 * Uses the same ERROR action as the other error helpers but carries the message in its own
	 * extra, next to the key.
	 */
	void broadcastErrorMessage(final String key, final String message) {
		final Intent intent = new Intent();
		
		intent.setAction("com.veldaro.doros.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.veldaro.doros.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.veldaro.doros.extra.FILE", key);
		sendBroadcast(intent);
	}

	/**
	 * Handles loader replies only when FILENAME matches loadingFileName. Only a successful load
	 * changes loadedFileName and the map; cancel and error just report the outcome and clear the
	 * loading state.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
		
		public AudioCacheLoaderReceiver(AudioCacheService service)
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
					// The loaded map replaces the current one completely, so entries added since
					// the last save are not merged in.
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.veldaro.doros.extra.AUDIO_CACHE");
					if (file.equals(service.pendingFileName))
						service.pendingFileName = "";
					// The new map needs its own listener, because the one attached in onCreate
					// stays on the replaced map.
					service.cache.setListener(new LoaderCacheListener(this)); 
					service.broadcastLoaded(file);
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

	/**
	 * Handles saver replies only when FILENAME matches savingFileName. Saved, cancelled and error
	 * all clear the saving state and then start any parked load, so a file switch goes ahead even
	 * when the save did not succeed.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
		
		public AudioCacheSaverReceiver(AudioCacheService service)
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
						// startLoadService also clears a matching parked name; the explicit clear
						// also covers its early returns, such as a null map or the same name
						// already loading.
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

	/**
	 * Acts only on URIs that already have an entry in the map. The four checks are independent, so
	 * each action matches exactly one. DOWNLOADING and DOWNLOADED update the entry and are
	 * broadcast again; CANCELLED only changes the status.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
		
		public FileDownloaderReceiver(AudioCacheService service)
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
					
					// startDownload and deleteCachedFile check this downloaded flag later.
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
					// A non-empty message is sent in the FILE extra through broadcastFileError;
					// otherwise a generic error with an empty FILE is broadcast.
					String message = intent.getStringExtra("com.veldaro.doros.extra.ERROR_MESSAGE");
					
					if ((message != null) && (message.length() > 0))
						service.broadcastFileError(message);
					else
						service.broadcastError();
				}
			}
		
		}

	}
}
