/*
 * Owns one MediaPlayer and plays tracks of the playlist it is given, driven by start intents
 * (play, pause, stop, next, previous, play if paused) and by package-private methods for bound
 * callers. Every state change between Stopped, Preparing, Playing and Paused goes through
 * setState, which mirrors it into the playlist and broadcasts it. Tracks start asynchronously:
 * startTrack sets Preparing, onPrepared starts playback, onCompletion asks the playlist for the
 * next track, and onError stops. A receiver for cache broadcasts starts a downloaded track from
 * its local path.
 */
package com.veldaro.doros;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with {@link MediaPlayer} and reports each change as a broadcast.
 * Positions and durations are whole seconds, -1 while not known.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.veldaro.doros.audio.action.";
    private static final String BROADCAST = "com.veldaro.doros.broadcast.";

    /**
     * Plays a track the cache service has downloaded when it was asked for with AUTOPLAY.
     */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("com.veldaro.doros.extra.AUTOPLAY", false) && playlist != null) {
                // The track is found by the uri it was downloaded from; a uri that is not in the
                // current playlist is ignored.
                int index = playlist.indexOf(intent.getStringExtra("com.veldaro.doros.extra.FROM_URI"));
                if (index != -1) {
                    startTrack(index, intent.getStringExtra("com.veldaro.doros.extra.TO_PATH"));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.veldaro.doros.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.veldaro.doros.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered for the service's whole lifetime and unregistered in onDestroy.
        registerReceiver(cacheReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cacheReceiver);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            // A missing index arrives as -1, which play treats as an invalid index.
            play(intent.getIntExtra("com.veldaro.doros.extra.TRACK_INDEX", -1));
        } else if (getPauseAction().equals(action)) {
            // Only a playing player is paused; while it prepares there is nothing to pause yet,
            // and onPrepared sees Paused and does not start.
            if (state == PlayerState.Playing) {
                player.pause();
            }
            // Stopped or already paused stays as it is.
            if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                setState(PlayerState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            releasePlayer();
            setState(PlayerState.Stopped);
        } else if (getNextAction().equals(action)) {
            // When the playlist cannot advance, playback is left untouched.
            if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                startTrack(playlist.getCurrentIndex(), null);
            }
        } else if (getPreviousAction().equals(action)) {
            // Only a nonempty list steps back; the new current track starts from its beginning.
            if (playlist != null && playlist.size() > 0) {
                playlist.previous();
                startTrack(playlist.getCurrentIndex(), null);
            }
        } else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
            AudioItem item = intent.getParcelableExtra("com.veldaro.doros.extra.AUDIO_ITEM");
            // The intent's item must match the paused track by uri and type; a request for another
            // track is ignored.
            if (state == PlayerState.Paused && AudioItem.areSame(item, currentItem)) {
                resume();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the track at the index, or the first in play order for no valid index. A play of the
     * paused track resumes it, unless auto resume was turned off for this play.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // An invalid index, such as -1, advances the playlist as a manual next and plays whatever
        // becomes current; if it cannot advance, nothing happens.
        if (!playlist.isValidIndex(index)) {
            if (!playlist.next(AdvanceReason.MANUAL)) {
                return;
            }
            index = playlist.getCurrentIndex();
        }
        // Resumes only when auto resume is on, the player is paused and the requested track is the
        // paused one.
        boolean resume = autoResume && state == PlayerState.Paused
                && AudioItem.areSame(playlist.getItem(index), currentItem);
        // Restored here, so setAutoResume(false) affects a single play only.
        autoResume = true;
        if (resume) {
            resume();
        } else {
            startTrack(index, null);
        }
    }

    private void resume() {
        if (prepared) {
            player.start();
            setState(PlayerState.Playing);
        } else {
            setState(PlayerState.Preparing);
        }
    }

    /**
     * Starts the track at the index from its beginning: from the given local path, from the app's
     * assets, or from its uri.
     */
    private void startTrack(int index, String path) {
        // Releasing first resets prepared, so position and duration read -1 and seeks are ignored
        // until the new track is ready.
        releasePlayer();
        // The index is stored before playback starts, so the playlist shows the new track even if
        // it fails.
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (path != null) {
                player.setDataSource(path);
            } else if (currentItem.isAsset()) {
                // The asset path joins the playlist folder and the uri; the descriptor is closed
                // once the player has taken the data source.
                AssetFileDescriptor descriptor = getAssets().openFd(currentItem.getAssetPath(playlist.getFolder()));
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
            } else {
                player.setDataSource(currentItem.getUri());
            }
            // State and now-playing text go out before prepareAsync, so views show the new track
            // while it prepares.
            setState(PlayerState.Preparing);
            broadcastNowPlaying();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Any failure while setting the data source stops playback and sends an error.
            fail();
        }
    }

    /**
     * Stops and tells the app that the current track cannot be played.
     */
    private void fail() {
        releasePlayer();
        setState(PlayerState.Stopped);
        // The message can still name the track after the release, since currentItem is kept.
        broadcast(new Intent(BROADCAST + "ERROR").putExtra("com.veldaro.doros.extra.ERROR_MESSAGE",
                getString(R.string.error_playing, getNowPlayingText())));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first, so position, duration and seek work even when the track stays paused.
        prepared = true;
        // A pause that came while preparing keeps the track paused.
        if (state == PlayerState.Preparing) {
            mp.start();
            setState(PlayerState.Playing);
        }
        // Sent whether or not playback started, once the duration is known.
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
    }

    /**
     * At a track's end the repeat mode decides what plays next.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // With TRACK_END the playlist's repeat mode decides; false means playback ends here.
        if (playlist != null && playlist.next(AdvanceReason.TRACK_END)) {
            startTrack(playlist.getCurrentIndex(), null);
        } else {
            releasePlayer();
            setState(PlayerState.Stopped);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // True marks the error as handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void setState(PlayerState newState) {
        // The single path for state changes: field, playlist mirror, optional log and broadcast
        // stay in step.
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        if (debug) {
            Log.d("AudioService", "State " + state + " for " + getNowPlayingText());
        }
        broadcastState();
    }

    private void broadcastState() {
        // PLAYER_TYPE is sent as 0 on every state broadcast.
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra("com.veldaro.doros.extra.STATE", state.name())
                .putExtra("com.veldaro.doros.extra.PLAYER_TYPE", 0));
    }

    private void broadcastNowPlaying() {
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.veldaro.doros.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    private void broadcast(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so receivers whose filters name that category
        // match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Re-broadcasts the state and the now-playing text so the views catch up.
     */
    void refresh() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        broadcastState();
        broadcastNowPlaying();
    }

    /**
     * Makes the playing track the current one of a (new) playlist.
     */
    void reloadPlaylist() {
        if (playlist != null && currentItem != null) {
            // Looks for the same item first, then falls back to a match by uri alone.
            int index = playlist.indexOf(currentItem);
            if (index == -1) {
                index = playlist.indexOf(currentItem.getUri());
            }
            // When the track is not in the new list, its index and state are left as they were.
            if (index != -1) {
                playlist.setCurrentIndex(index);
                playlist.setPlayerState(state);
            }
        }
    }

    void seekTo(int seconds) {
        if (prepared) {
            // Seconds become milliseconds, e.g. 90 becomes 90000; before preparation the seek is
            // ignored and nothing is broadcast.
            player.seekTo(seconds * 1000);
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra("com.veldaro.doros.extra.SEEK_POSITION",
                    seconds));
        }
    }

    int getPosition() {
        // Integer division truncates: 61500 ms reports 61.
        return prepared ? player.getCurrentPosition() / 1000 : -1;
    }

    int getDuration() {
        return prepared ? player.getDuration() / 1000 : -1;
    }

    /**
     * The current track's title, its uri when untitled, empty when there is none.
     */
    String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        // An untitled item falls back to its uri.
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    String getPlayAction() {
        return ACTION + "PLAY";
    }

    String getPauseAction() {
        return ACTION + "PAUSE";
    }

    String getStopAction() {
        return ACTION + "STOP";
    }

    String getNextAction() {
        return ACTION + "NEXT";
    }

    String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    PlayerState getState() {
        return state;
    }

    boolean isPrepared() {
        return prepared;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    boolean isActive() {
        return state != PlayerState.Stopped;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    RepeatMode getRepeatMode() {
        // Without a playlist the defaults are OFF and SEQUENTIAL.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    PlaybackMode getPlaybackMode() {
        return playlist != null ? playlist.getPlaybackMode() : PlaybackMode.SEQUENTIAL;
    }

    /**
     * The next play of the paused track resumes it when true, starts it over when false.
     */
    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * Takes the activity's debug switch; state changes are logged while it is set.
     */
    void applyOptions(boolean debug) {
        this.debug = debug;
    }

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Starts Stopped, so isIdle is true and isActive false before any play.
     */
    private PlayerState state = PlayerState.Stopped;
    private boolean prepared;
    private boolean autoResume = true;
    private boolean debug;
}
