/*
 * Runs the track-list screen: it shows a playlist, drives AudioService through start intents and a
 * bound connection, and offers per-track ringtone, share, download and info actions. The playlist
 * is either built straight from an asset folder or, when expandable, obtained from
 * Audio147684_PlaylistManager, which answers by broadcast and passes the list through its static
 * slot. onStart binds the playback and cache services and registers three receivers, and onStop
 * undoes all of it, so broadcasts reach the UI only while the screen is visible. Repeat and
 * playback modes live in a shared preferences file; the scroll position lives in the activity's
 * own preferences.
 */
package com.veldaro.doros;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity to play streamed or local audio tracks. This activity contains a list of tracks from which
 * the user can choose.
 */
public class Audio147684 extends SherlockListActivity implements View.OnClickListener  {
    /**
     * Key to save the list position
     */
    private static final String KEY_LIST_STATE = "listState";

    /**
     * Key to save the item whose track info is being fetched
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

    /**
     * Key to save the last URL that failed
     */
    private static final String KEY_LAST_FAILED_7_HTML = "LastBad7Html";

    /**
     * Key to save flag indicating we're showing track info
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";

    /**
     * Keys to save the contents of the track info dialog
     */
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Key to save the status text
     */
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * Key to save the flag for the Start Progress When Action Ready
     */
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";

    /**
     * Key to save whether the refresh action is needed
     */
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";

    /**
     * Key to save whether or not the playlist is expandable
     */
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Value to indicate there's no progress in the seekbar
     */
    static final int SEEK_MIN = 0;

    /**
     * Maximum age of a saved playlist before it is reloaded
     */
    private static final long PLAYLIST_MAX_AGE = 86400000L;

    /**
     * Dialog identifiers
     */
    static final int DIALOG_GENERAL_INFO = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu groups
     */
    private static final int SetRingtone_CONTEXT_GROUP = 1;
    private static final int SetNotification_CONTEXT_GROUP = 2;
    private static final int SetAlarm_CONTEXT_GROUP = 3;
    private static final int Share_CONTEXT_GROUP = 4;
    private static final int TrackInfo_CONTEXT_GROUP = 6;
    private static final int DownloadPlay_CONTEXT_GROUP = 11;
    private static final int DownloadSave_CONTEXT_GROUP = 12;
    private static final int CancelDownload_CONTEXT_GROUP = 13;
    private static final int Play_CONTEXT_GROUP = 14;
    private static final int Resume_CONTEXT_GROUP = 15;
    private static final int Pause_CONTEXT_GROUP = 16;
    private static final int Stop_CONTEXT_GROUP = 17;
    private static final int ResetProgress_CONTEXT_GROUP = 18;
    private static final int DeleteCached_CONTEXT_GROUP = 19;

    private static boolean enabledByDefault = true;

    /**
     * Provides the action bar theme
     */
    private static ThemeProvider themeProvider;

    static {
        // Built once when the class loads and shared by every instance; onCreate asks it for the
        // "classic" action bar theme.
        themeProvider = new ThemeProvider();
    }

    /**
     * Receiver for playlist manager broadcasts
     */
    private Audio147684$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The optional track information task
     */
    private CancelableTask infoTask;

    /**
     * Reference to the control that shows the track information in the dialog
     */
    private View trackInfoView;

    /**
     * Scroll position in the track info dialog
     */
    int trackInfoScrollY;

    /**
     * The track information title specified in the dialog
     */
    String trackInfoTitle;

    /**
     * The track information album specified in the dialog
     */
    String trackInfoAlbum;

    /**
     * The track information artist specified in the dialog
     */
    String trackInfoArtist;

    /**
     * The track year to show in the dialog
     */
    String trackInfoYear;

    /**
     * The track information shoutcast specified in the dialog
     */
    String trackInfoShoutcast;

    /**
     * The track information description specified in the dialog
     */
    String trackInfoDescription;

    /**
     * Reference to the item that the user has asked for details on
     */
    AudioItem pendingItem;

    /**
     * Background task for retrieving audio item info
     */
    CancelableTask infoLoadTask;

    /**
     * The last URL whose track info could not be retrieved
     */
    volatile String lastFailedUrl;

    /**
     * Whether or not the playlist is expandable
     */
    private boolean playlistIsExpandable;

    /**
     * Flag to indicate that playback should start once the list is shown
     */
    boolean pendingResume;

    /**
     * Blink phase of the current time while paused: true shows it on the next tick
     */
    boolean timeVisibleOnNextBlink;

    /**
     * Flag set while the activity instance is being retained
     */
    private boolean isRetainingInstance;

    /**
     * Saved list position
     */
    private Parcelable listState;

    /**
     * Options menu item that can be used to launch the Refresh operation
     */
    private MenuItem refreshMenuItem;

    /**
     * Flag to indicate to the refresh menu item to start the progress bar when its creation has completed
     */
    private boolean startProgressWhenReady;

    /**
     * Whether the refresh action is shown in the options menu
     */
    private boolean needRefreshAction;

    /**
     * TRUE if the track information dialog is showing, otherwise FALSE
     */
    boolean showingTrackInfo;

    /**
     * Offset added to list positions to get the playlist index
     */
    private int playlistOffset;

    /**
     * Reference to the playlist
     */
    Playlist playlist;

    /**
     * Task used to get the playlist contents
     */
    CacheStore listTask;

    /**
     * The audio source type to stream from
     */
    private SourceType sourceType = SourceType.STREAM;

    /**
     * Reference to the Seek progress bar control
     */
    SeekBar seekBar;

    /**
     * Reference to the time past control
     */
    TextView timeCurrentView;

    /**
     * Reference to the total time control
     */
    private TextView timeTotalView;

    /**
     * Reference to the track title control
     */
    private TextView trackTitleView;

    /**
     * Widget used to show the background image
     */
    private ImageView backgroundImage;

    /**
     * The play button
     */
    private ImageButton playButton;

    /**
     * The pause button
     */
    private ImageButton pauseButton;

    /**
     * The text to be displayed to indicate the current track
     */
    String statusText;

    /**
     * Reference to the Audio Service
     */
    AudioService audioService;

    /**
     * Receiver for playback service broadcasts
     */
    private Audio147684$AudioServiceReceiver audioServiceReceiver;

    /**
     * Whether or not the Audio Cache Service has been bound
     */
    boolean isCacheBound = false;

    /**
     * Reference to the Cache Service
     */
    AudioCacheService cacheService;

    /**
     * Receiver for ringtone service broadcasts
     */
    private Audio147684$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Theme Id for the themed actionbar
     */
    int themeId = -1;

    /**
     * User facing toast message
     */
    private Toast toast = null;

    /**
     * Whether or not the Audio Service has been bound
     */
    boolean isServiceBound = false;

    /**
     * Track whether binding is in progress
     */
    private boolean isBinding = false;

    /**
     * Whether setting a track as the ringtone is offered
     */
    private boolean ringtoneEnabled = true;

    /**
     * Whether setting a track as the notification sound is offered
     */
    private boolean notificationEnabled = true;

    /**
     * Whether setting a track as the alarm sound is offered
     */
    private boolean alarmEnabled = true;

    /**
     * Whether sharing a track is offered in the context menu
     */
    private boolean shareEnabled = true;

    /**
     * Whether the share item is shown in the options menu
     */
    private boolean shareMenuEnabled = true;

    boolean pendingRefresh = false;

    /**
     * Handler we can use to post UI updates
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation when the activity was created
     */
    private int lastRotation = -1;

    /**
     * Connection to the playback service
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection(this);

    /**
     * Connection to the cache service
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * Blinks the current time while paused
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));

    /**
     * Updates the playback position
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * Used by the service receiver to turn a POSITION_CHANGED seek value into the current-time
     * label.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the "listening to" text for the given item
     */
    private String getListeningText(AudioItem item) {
        // Collects only the non-empty title details, appends the URI when the item allows sharing,
        // and always wraps the result in the listening_to string, so even a null item returns that
        // string around an empty text.
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
                // with only album "B" it gives "Song (B)"; with no details the title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI follows the title after one space, and only when a title exists; a
                // titled item without a shareable URI is described by its title alone.
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title the raw URI stands in, or an empty string when there is none.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the ringtone service to set the track at the given index as the given ringtone type
     */
    private void setRingtone(int index, int type) {
        // Checks run in order: external storage mounted, a playlist present, a valid index, not a
        // live stream, and for the ringtone type a device with telephony. Each failure shows its
        // own long toast; success hands the item, folder and type to SetRingtoneService, whose
        // outcome comes back as a broadcast. type must be one of the three RingtoneManager types,
        // because getRingtoneTypeName throws for anything else.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live streams have no fixed file to use as a sound, so they are refused for
                    // every ringtone type.
                    if (item.getUrlType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only the phone ringtone needs telephony; notification and alarm sounds
                        // are still offered on devices without it.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The playlist folder travels with the item so the service can locate an
                        // asset track that is stored relative to that folder.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.veldaro.doros.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.veldaro.doros.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.veldaro.doros.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist
     */
    private void loadPlaylist(long maxAge) {
        // maxAge is in milliseconds and is passed straight to the manager. The manager answers
        // with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver fall back to
        // expandPlaylist.
        Intent intent = new Intent("com.veldaro.doros.Audio147684.PlaylistManager.action.LOAD", null, this,
                Audio147684_PlaylistManager.class);
        intent.putExtra("com.veldaro.doros.PlaylistManager.extra.FILENAME", "Audio147684_playlist.json");
        intent.putExtra("com.veldaro.doros.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the playlist in the list and restores the saved list position
     */
    private void refreshList(ListView listView) {
        // The adapter is created once and then only given the new playlist, so the ListView keeps
        // its adapter across reloads. With no list view, nothing happens and pendingResume stays
        // set.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // These are the activity-private preferences written by saveListPosition, separate
            // from the shared file that holds the modes; absent keys restore the top of the list
            // (index 0, offset 0).
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // pendingResume is consumed here once, whether or not a track was started.
            if (pendingResume && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||: track 0 starts when the service is idle, or when it is
                // active on a different list; a service already active on this list keeps playing.
                if (audioService.isIdle() || audioService.isActive() && !sameList) {
                    playTrack(0);
                }
                pendingResume = false;
            }
        }
    }

    /**
     * Static entry so the playlist manager receiver can reach the private method.
     */
    static void refreshList(Audio147684 activity, ListView listView) {
        activity.refreshList(listView);
    }

    /**
     * item must be non-null, since both branches read its title. Artist, album and year are always
     * blanked here, so onPrepareDialog hides those rows for these results.
     */
    static void setTrackInfo(Audio147684 activity, AudioItem item, PlaybackCallback metadata) {
        // The empty sentinel is compared by reference, so only that exact object counts as having
        // no metadata.
        if (metadata != null && metadata != PlaybackCallback.empty()) {
            String separator = System.getProperty("line.separator");
            // Example: item title "Radio" and song "Tune" give "Radio", a blank line, then "Tune",
            // since two line separators sit between them.
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (any non-zero stream status counts as online), current
            // and unique listeners, peak listeners, maximum listeners, and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Shows the track info for the given item once the info has been retrieved
     */
    private void showTrackInfo(AudioItem item, PlaybackCallback metadata) {
        // Clearing pendingItem first keeps onSaveInstanceState from saving it, so a recreated
        // activity does not restart the fetch that just finished.
        infoLoadTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            // The handler was created while the activity was constructed, so the runnable runs on
            // that thread's looper whichever thread called this.
            uiHandler.post(new PlaybackStartRunnable(this, item, metadata));
        }
    }

    private void updateShuffleIndicator(PlaybackMode mode) {
        // SHUFFLE shows the "on" image; SEQUENTIAL and any other mode show "off". A missing
        // indicator view is skipped.
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Changes the playback order of the playlists and stores it in the preferences
     */
    private void setPlaylistMode(PlaybackMode mode, String message) {
        // Updates the activity's list, then the service's list, then the indicator and
        // preferences, so the choice survives restarts. Choosing SHUFFLE reshuffles each list.
        if (playlist != null) {
            playlist.setPlaybackMode(mode);
            if (mode == PlaybackMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaybackMode(mode);
            // The service's list is shuffled too unless isSame reports it as the activity's list,
            // which was just shuffled above; with no activity list it is always shuffled.
            if (mode == PlaybackMode.SHUFFLE && (playlist != null ? !servicePlaylist.isSame(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The enum name is stored so getPlaylistMode can read it back with valueOf; commit writes
        // synchronously before returning.
        SharedPreferences sharedPreferences = getSharedPreferences("com.veldaro.doros.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null and so show no toast; the on-screen toggle passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Changes the repeat mode and stores it in the preferences
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Applies the mode to the service and the playlist, each only when present, then the
        // indicator and the REPEAT_MODE preference; the toast appears only for a non-empty
        // message.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.veldaro.doros.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the pause button while this playlist is playing, otherwise the play button
     */
    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when the caller reports playing and the service is on this
        // activity's list; otherwise play shows. The two are always set to opposite visibility.
        boolean showPause;
        if (playing && isPlaylistPlaying()) {
            showPause = true;
        } else {
            showPause = false;
        }
        // Buttons are looked up lazily, so the method is safe to call before or after the views
        // are cached.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean playbackUiEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the path the
     * cache service maps that URI to.
     */
    static boolean isCached(Audio147684 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getLocalPath(uri)).exists();
    }

    private boolean isNewUrl(String url) {
        // False for null and for the URL whose info last failed, letting onPrepareDialog skip
        // refetching a live stream that already failed.
        return url != null && !url.equals(lastFailedUrl);
    }

    /**
     * Starts playing the track at the given index
     */
    private void playTrack(int index) {
        // Order matters: the playlist's cursor moves first, the service receives the list and is
        // refreshed, then the play intent names the track. The item is read through the list
        // adapter, so this relies on refreshList having installed it; nothing is sent when there
        // is no item or no service.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.veldaro.doros.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updatePlaybackUi, or the next bind, reload the
            // title from the service's now-playing text.
            trackTitleView = null;
            // If the service isn't bound yet, it is bound with the same intent, and isBinding
            // stops onStart from binding a second time.
            if (!isServiceBound) {
                isBinding = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    static void showTrackInfo(Audio147684 activity, AudioItem item, PlaybackCallback metadata) {
        activity.showTrackInfo(item, metadata);
    }

    /**
     * Hands the given playlist to the playback service, keeping the track that is playing selected
     */
    static void syncServicePlaylist(Audio147684 activity, Playlist newPlaylist) {
        // Replaces the service's list with newPlaylist while keeping the service's current track
        // selected in it. Does nothing without a service or a new list; with a service that has no
        // list, the new list is handed over directly.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist svcList = activity.audioService.getPlaylist();
            if (svcList != null) {
                Playlist.isForceReload();
                // Receivers set activity.playlist to newPlaylist before calling, so this compares
                // the service's list with the new one; equal contents skip the index search.
                if (!svcList.hasSameContent(activity.playlist)) {
                    // When contents differ and the new list doesn't match the service's list, the
                    // method returns without handing anything over, leaving the service on its own
                    // list.
                    if (!svcList.matches(newPlaylist)) {
                        return;
                    }
                    // The stored index is trusted only if it still points at the service's current
                    // item; otherwise the item is searched in the new list by identity and then by
                    // URI. Example: the service plays X at index 3; the new list holds X at 5, so
                    // 5 becomes current.
                    int trackIndex = svcList.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.areSame(svcList.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                        AudioItem toFind = activity.audioService.getCurrentItem();
                        if (toFind != null) {
                            trackIndex = newPlaylist.indexOf(toFind);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(toFind.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 from a failed search is not valid, so the new list keeps its
                    // own cursor.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list inherits the service's player state so the rows draw the right play
                // or pause marks.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    static void updatePlayPauseButtons(Audio147684 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is created and then reused, so each later message only replaces the text
            // of that same toast.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    static boolean positionDebugEnabled() {
        return false;
    }

    static boolean isNewUrl(Audio147684 activity, String url) {
        return activity.isNewUrl(url);
    }

    private String getRingtoneTypeName(int type) {
        String name;
        // Maps the three RingtoneManager types to their labels for toasts; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    static boolean nowPlayingTextEnabled() {
        return true;
    }

    static int resetTrackInfoScrollY(Audio147684 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    static boolean cacheDebugEnabled() {
        return false;
    }

    static AudioItem clearPendingItem(Audio147684 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Asks the playlist manager to build the playlist from the resources
     */
    final void expandPlaylist() {
        // Builds an empty list shell from the asset folder with the current modes and parks it in
        // the manager's static slot. The EXPAND intent then sends resource array ids for files,
        // titles, descriptions and types, the save file name, and a save-after flag. The manager
        // answers with PLAYLIST_EXPANDED or ERROR, both of which hide the spinner.
        Intent intent = new Intent("com.veldaro.doros.Audio147684.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio147684_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setAssetPath("Audio147684/playlist_612589_584610_147684")
                .setType(PlaylistType.AUTOMATIC)
                .setPlaybackMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // The slot must be filled before the service starts, because the intent carries only
            // resource ids and not the list itself.
            Audio147684_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.veldaro.doros.PlaylistManager.extra.FILES_RES_ID", R.array.Audio147684_track_files);
            intent.putExtra("com.veldaro.doros.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio147684_track_titles);
            intent.putExtra("com.veldaro.doros.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio147684_track_descriptions);
            intent.putExtra("com.veldaro.doros.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio147684_track_types);
            intent.putExtra("com.veldaro.doros.PlaylistManager.extra.FILENAME", "Audio147684_playlist.json");
            intent.putExtra("com.veldaro.doros.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now, or flags it for when the options menu is created.
            showRefreshing();
        } else {
            // If no list can be built, the current playlist is shown again instead, which may be
            // null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so onSaveInstanceState still saves
        // the latest title and the receivers can compare against it.
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    static CancelableTask clearInfoLoadTask(Audio147684 activity) {
        activity.infoLoadTask = null;
        return null;
    }

    /**
     * Gets the repeat mode from the preferences, the playlist or the playback service
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.veldaro.doros.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            // valueOf throws IllegalArgumentException for a stored name that isn't a RepeatMode
            // constant and never returns null; a missing key reads as OFF.
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        // Because of that, the playlist, service and OFF fallbacks apply only when the preferences
        // object itself is null.
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Gets the playback order from the preferences, the playlist or the playback service
     */
    final PlaybackMode getPlaylistMode() {
        PlaybackMode playbackMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.veldaro.doros.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Same scheme as getRepeatMode: a missing key reads as SEQUENTIAL, and an unknown name
            // throws.
            playbackMode = PlaybackMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE",
                    PlaybackMode.SEQUENTIAL.name()));
        }
        if (playbackMode == null) {
            if (playlist != null) {
                playbackMode = playlist.getPlaybackMode();
            } else if (audioService != null) {
                playbackMode = audioService.getPlaybackMode();
            } else {
                playbackMode = PlaybackMode.SEQUENTIAL;
            }
        }
        return playbackMode;
    }

    /**
     * Stores the list position and the playlist state in the preferences
     */
    private void saveListPosition() {
        // Stores the first visible row and its pixel offset, so refreshList can restore the exact
        // scroll with setSelectionFromTop. The player state and current track are stored alongside
        // when a playlist exists.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // Example: row 12 at the top, scrolled up by 30 px, is saved as index 12, top -30; an
        // empty list saves 0 for both.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * @return TRUE if the playback service is using this activity's playlist
     */
    final boolean isPlaylistPlaying() {
        // Every playback control and receiver checks this before acting on the service as this
        // screen's player.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    static void stopProgressTicker(Audio147684 activity) {
        // Does nothing until the time view has been looked up. Removing the pending tick ends the
        // blink loop, and the view is forced visible because a blink may have left it hidden.
        if (activity.progressTicker != null && activity.timeCurrentView != null) {
            ProgressTicker ticker = activity.progressTicker;
            ticker.handler.removeCallbacks(ticker.tickRunnable);
            ticker.running = false;
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only a device reporting
        // PHONE_TYPE_NONE is treated as lacking it.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates an intent to share what is being listened to
     */
    private Intent createShareIntent() {
        String text = "";
        // A prepared service supplies the text: its now-playing text, unless that equals the
        // no_track string, plus the current item's shareable URI. Otherwise the activity's current
        // item is described.
        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Used only when the playlist has a current track; index -1 leaves the text empty.
            text = getListeningText(playlist.getCurrentItem());
        }
        // An empty text is replaced by listening_to around the app name, so the shared text is
        // never blank.
        String msgText = text.length() == 0
                ? getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        return intent;
    }

    /**
     * Shows the progress indicator in the refresh menu item, or remembers to show it once the item exists
     */
    private void showRefreshing() {
        // The spinner is shown in the refresh menu item; if the menu doesn't exist yet, the
        // request is remembered.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // onCreateOptionsMenu checks this flag and calls back here once refreshMenuItem
            // exists; the flag is also saved across recreation.
            startProgressWhenReady = true;
        }
    }

    static void resetSeekBar(Audio147684 activity) {
        // Looks the seek bar up if it was dropped by onStop, then zeroes it and the time label.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(SEEK_MIN);
        }
        activity.setCurrentTime("0:00");
    }

    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Cleared even without a menu item, so a pending spinner request is cancelled too.
        startProgressWhenReady = false;
    }

    /**
     * Updates the seek bar, times and buttons from the playback service
     */
    final void updatePlaybackUi() {
        // The seek bar is looked up again on every call, since onStop drops it. It is enabled only
        // while the service plays this screen's list; then max, position, times, listener and
        // buttons are all taken from the service.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 from the service means no position is known, shown as 0 and "0:00"; a
                    // duration of -1 shows total "0:00" the same way.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(SEEK_MIN);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // The next position update is scheduled one second later, and only while audio
                    // is actually playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(SEEK_MIN);
                }
                // A new listener is installed on each refresh, replacing any earlier one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Asks the playlist manager to save the playlist
     */
    final void savePlaylist() {
        // The manager receives the list through its static slot, which is filled just before the
        // service starts; its PLAYLIST_SAVED reply is not acted on by the receiver.
        Intent intent = new Intent("com.veldaro.doros.Audio147684.PlaylistManager.action.SAVE", null, this,
                Audio147684_PlaylistManager.class);
        intent.putExtra("com.veldaro.doros.PlaylistManager.extra.FILENAME", "Audio147684_playlist.json");
        Audio147684_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    static void startProgressTicker(Audio147684 activity) {
        if (activity.progressTicker != null) {
            ProgressTicker ticker = activity.progressTicker;
            // The running flag stops a second tick chain from being posted; the first tick comes
            // one interval after the call.
            if (!ticker.running) {
                ticker.handler.postDelayed(ticker.tickRunnable, ticker.interval);
                ticker.running = true;
            }
        }
    }

    static void updateIndicators(Audio147684 activity) {
        // Both indicators are read from preferences, so they show the persisted modes rather than
        // the playlist's own fields.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio147684 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingResume(Audio147684 activity) {
        activity.pendingResume = false;
        return false;
    }

    static CacheStore clearListTask(Audio147684 activity) {
        activity.listTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play gives the service this list and starts at the playlist's current index, or 0
            // with no playlist; without a service the tap does nothing.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    /*
                     Give the audio service the playlist and using an intent indicate which track should start playing
                    */
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, Audio147684.this,
                            audioService.getClass());
                    intent.putExtra("com.veldaro.doros.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.veldaro.doros.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                // Tell the audio playback service to pause
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio147684.this,
                            audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                // Tell the audio playback service to stop
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio147684.this,
                            audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // Tell the audio playback service to play the previous track of music
                if (isPlaylistPlaying()) {
                    // When the service plays this list it moves to the previous track itself;
                    // otherwise only the list's cursor moves and the rows are redrawn.
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Audio147684.this, audioService.getClass()));
                } else {
                    // Move the playlist to the previous track
                    if (playlist != null) {
                        playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio147684.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // Tell the audio playback service to play the next track of music
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio147684.this,
                            audioService.getClass()));
                } else {
                    // Move the playlist to the next track
                    if (playlist != null) {
                        // MANUAL marks the step as user-driven, in contrast to an advance at the
                        // end of a track.
                        playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio147684.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The toggle reads the stored mode, so any mode other than SEQUENTIAL switches
                // back to SEQUENTIAL.
                if (getPlaylistMode() == PlaybackMode.SEQUENTIAL) {
                    // Change the stream to Shuffle mode
                    setPlaylistMode(PlaybackMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    // Change the stream to Sequential mode
                    setPlaylistMode(PlaybackMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = getRepeatMode();
                // Each tap cycles OFF → ONE_TRACK → ALL_TRACKS → OFF and shows a toast naming the
                // new mode.
                switch (repeatMode) {
                    case OFF:
                        // Change the stream to Repeat One Song mode
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        // Change the stream to Repeat All Songs mode
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        // Change the stream to Repeat no Songs mode
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean processed = false;
        final int itemId = item.getItemId();
        // The item id holds the list position stored by onCreateContextMenu and the group id picks
        // the action; -1 or an unknown group falls through to the superclass.
        if (itemId != -1) {
            // List positions are converted to playlist indices with the offset, the same way
            // onListItemClick does.
            final int index = playlistOffset + itemId;
            int groupId = item.getGroupId();
            switch (groupId) {
                case SetRingtone_CONTEXT_GROUP:
                    processed = true;
                    // Each group counts as handled even when its feature is turned off, so the
                    // superclass never sees it.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case SetNotification_CONTEXT_GROUP:
                    processed = true;
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case SetAlarm_CONTEXT_GROUP:
                    processed = true;
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case Share_CONTEXT_GROUP:
                    processed = true;
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // The share text describes the chosen row, not the track now playing;
                            // an empty text is replaced by the app-name text.
                            final AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String listeningText = getListeningText(audioItem);
                                String msgText;
                                if (listeningText.length() == 0) {
                                    msgText = getString(
                                            R.string.listening_to, ActivityHelper.getAppName(this, themeId));
                                } else {
                                    msgText = listeningText;
                                }

                                // Now on to the share
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);
                            } else {
                                Toast.makeText(Audio147684.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio147684.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;

                case TrackInfo_CONTEXT_GROUP:
                    processed = true;

                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getUrlType().isLiveStream();
                            // Only records the item and opens the progress dialog; onPrepareDialog
                            // starts the actual fetch for pendingItem.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case DownloadPlay_CONTEXT_GROUP:
                    processed = true;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items qualify. A bound cache service is
                        // called directly; otherwise a DOWNLOAD intent starts it. Play and Save
                        // differ only in the autoplay flag, true here.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getUrlType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                final Intent intent = new Intent("com.veldaro.doros.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.veldaro.doros.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.veldaro.doros.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case DownloadSave_CONTEXT_GROUP:
                    processed = true;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getUrlType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                final Intent intent = new Intent("com.veldaro.doros.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.veldaro.doros.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.veldaro.doros.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CancelDownload_CONTEXT_GROUP:
                    processed = true;
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case Play_CONTEXT_GROUP:
                    processed = true;
                    playTrack(index);
                    break;

                case Resume_CONTEXT_GROUP:
                    processed = true;
                    playTrack(index);
                    break;

                case Pause_CONTEXT_GROUP:
                    processed = true;
                    // Pause and stop act only on the row that is current in the list the service
                    // is playing; any other row is ignored.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, Audio147684.this,
                                audioService.getClass()));
                    }
                    break;

                case Stop_CONTEXT_GROUP:
                    processed = true;
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, Audio147684.this,
                                audioService.getClass()));
                    }
                    break;

                case ResetProgress_CONTEXT_GROUP:
                    processed = true;
                    if (audioService != null && playlist != null) {
                        boolean setPosition;
                        // The current track is also sought back to zero in the service; for any
                        // other row only the cached progress is reset, which requires the cache
                        // service.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(SEEK_MIN);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrack(index), SEEK_MIN);
                            }
                            setPosition = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getTrack(index), SEEK_MIN);
                            setPosition = true;
                        } else {
                            setPosition = false;
                        }

                        // The rows are redrawn only when a progress value was actually reset.
                        if (setPosition) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case DeleteCached_CONTEXT_GROUP:
                    processed = true;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                final Intent intent = new Intent("com.veldaro.doros.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.veldaro.doros.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        if (!processed) {
            // Handled groups return true without consulting the superclass.
            return super.onContextItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * Called when the activity is first created and after the user has rotated their device or changed the language.
     *
     * @param savedInstanceState Used to get the various saved values
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controls layout is inflated into a stub; a failed inflate hides the stub and the
        // later lookups simply find no buttons.
        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            final View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) stubView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        String color = "#bebebe";
                        String modColor = color;
                        // Short forms are widened by doubling each digit: "#abc" becomes
                        // "#aabbcc", and "#8abc" becomes "#88aabbcc". "#bebebe" has length 7, so
                        // it is used unchanged.
                        if (color.charAt(0) == '#') {
                            // Expand the short #rgb and #argb forms
                            switch(color.length()) {
                                case 4:
                                case 5:
                                    final StringBuilder builder = new StringBuilder();
                                    builder.append('#');
                                    for (int i = 1; i < color.length(); i++) {
                                        final char ch = color.charAt(i);
                                        builder.append(ch);
                                        builder.append(ch);
                                    }
                                    modColor = builder.toString();
                                    break;

                                default:
                                    break;
                            }
                        }
                        // parseColor throws IllegalArgumentException for a malformed string;
                        // catching it leaves the title's default colour.
                        titleView.setTextColor(Color.parseColor(modColor));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(Audio147684.this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(Audio147684.this);
        }

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        final View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.applyTheme(actionBar, themeProvider.getTheme(this, "classic"));
        }

        // Always register the context menu
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            final Resources resources = this.getResources();
            if (backgroundImage != null) {
                // Decode a downsampled copy of the background image
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills in the image bounds and returns no bitmap; the
                // sample size is then chosen against 1024 × 1024 and the second decode loads the
                // reduced image.
                options.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.audio147684_background_image, options);
                options.inSampleSize = BitmapSampler.calculateInSampleSize(options, 1024, 1024);
                options.inJustDecodeBounds = false;

                bmp = BitmapFactory.decodeResource(resources, R.drawable.audio147684_background_image, options);
                if (bmp != null) {
                    backgroundImage.setImageBitmap(bmp);
                }
            }
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            // Track info counts as being restored when the dialog was showing or a fetch was still
            // pending.
            restoringTrackInfo = showingTrackInfo;
            lastFailedUrl = savedInstanceState.getString(KEY_LAST_FAILED_7_HTML);
            pendingItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                // The saved title is shown at once, before any service broadcast arrives.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        // Never resumed from a recreation; refreshList only acts on pendingResume once something
        // sets it.
        pendingResume = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file and a
        // fixed one is built directly; when it is busy, its reply will reach the receiver that
        // onStart registers.
        if (!Audio147684_PlaylistManager.isActive(this)) {
            playlistIsExpandable = Playlist.isExpandable(this);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A max age of zero forces a fresh load while track info is shown
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE : 0L);
            } else {
                // Built synchronously from the asset folder, so refreshList can show it at once.
                playlist = new PlaylistBuilder(this)
                        .setAssetPath("Audio147684/playlist_612589_584610_147684")
                        .setActivity(this)
                        .setType(PlaylistType.AUTOMATIC)
                        .setPlaybackMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // A fresh start while the manager is busy still works out whether the list can be
                // refreshed; a recreation keeps the restored flags.
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this);
            }
            // An expansion already running keeps the spinner visible across recreation.
            if (Audio147684_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Volume controls should affect the media audio stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        StartupHelper.init(this);

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation at creation is stored for later comparison.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Called when a context menu being displayed for an item within the track list
     *
     * @param menu The context menu being displayed
     * @param view The view that was long-clicked to invoke the context menu
     * @param menuInfo Extra information about the item for which the context menu is displayed
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids carry the raw list position, not the playlist index; onContextItemSelected
        // adds the offset again.
        final int index = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only for a row whose item exists; the other entries depend
                // only on a valid index and their feature flags.
                menu.add(TrackInfo_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Allow setting the audio file as the phone ringtone
            if (ringtoneEnabled && hasTelephony()) {
                // The ringtone entry is hidden on devices without telephony, matching the check in
                // setRingtone.
                menu.add(SetRingtone_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            // Allow setting the audio file as the phone notification sound
            if (notificationEnabled) {
                menu.add(SetNotification_CONTEXT_GROUP, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            // Allow setting the audio file as the phone alarm sound
            if (alarmEnabled) {
                menu.add(SetAlarm_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(Share_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called to create one of the dialog boxes provided by this activity.
     *
     * @param id Identifies the dialog box to create
     *
     * @return The dialog box that is created
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_GENERAL_INFO:
                result = DialogFactory.createGeneralInfoDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill its fields and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Initializes the options menu that is shown when the user presses the menu button
     *
     * @param menu Used to get access to the menu that is being initialized
     *
     * @return TRUE if the menu was initialised, otherwise FALSE
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            // The share intent is built once per menu creation, so it describes what was playing
            // when the menu was created.
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                final ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // Reset on every creation so the spinner is never set on an item from an earlier menu.
        refreshMenuItem = null;
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner request made before the menu existed.
            if (startProgressWhenReady) {
                showRefreshing();
            }
        } else {
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the activity is about to be destroyed
     */
    @Override
    protected void onDestroy() {
        LifecycleHooks.onDestroy(this);
        super.onDestroy();

        // A running info fetch is cancelled so its callback doesn't reach a destroyed activity.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        pendingItem = null;
        audioService = null;

        // Dropping the drawable and background releases the activity's reference to the decoded
        // background bitmap.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called to play a track
     *
     * @param listView The ListView where the click happened
     * @param view The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, int position, final long id) {
        // Plays the track at the position in the list that the user has pressed
        int itemPosition = playlistOffset + position;
        // A negative index is not played, but the superclass still receives the click.
        if (itemPosition >= 0) {
            playTrack(itemPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the user selection of an option menu item and performs the appropriate action
     *
     * @param item Represents the menu option that the user clicked on
     *
     * @return TRUE if the event was handled and further processing should not be performed, otherwise FALSE
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.stop:
                // Tell the audio playback service to stop playing all music
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio147684.this,
                            audioService.getClass()));
                }
                processed = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it once the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                processed = true;
                break;

            case R.id.share:
                final Intent intent = createShareIntent();
                startActivity(intent);
                processed = true;
                break;

            // The shuffle items leave processed false, so the item is still offered to
            // ActivityHelper and to the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaybackMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaybackMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat choices apply only when a playlist exists; otherwise they fall through as
                // unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            case R.id.goto_current_track:
                // Always shows the no_current_track toast, whatever is playing.
                Toast.makeText(Audio147684.this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;

            default:
                break;
        }

        // Short-circuits, so the helper and the superclass are consulted only for items not
        // handled above.
        return processed || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Called when the current activity is being replaced by another activity either because this activity is going away or
     * because another activity is coming into the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHooks.onPause(this);
        super.onPause();

        // The scroll position is saved on every pause so refreshList can restore it after a
        // reload.
        saveListPosition();
        isRetainingInstance = false;
    }

    /**
     * Called just before any UI dialog is changed to be visible
     *
     * @param id Identifies the dialog to be prepared
     * @param dialog The dialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // The fields are filled only while showingTrackInfo is set; each section's heading,
            // divider and text are shown together, or all hidden when its value is empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                TextView labelText;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title shows the track_has_no_title string instead of a
                    // blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                labelText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (labelText != null) {
                        labelText.setText(trackInfoArtist);
                        labelText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                }

                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                labelText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (labelText != null) {
                        labelText.setText(trackInfoAlbum);
                        labelText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                }

                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                labelText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (labelText != null) {
                        labelText.setText(trackInfoYear);
                        labelText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                }

                View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                labelText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (labelText != null) {
                        labelText.setText(trackInfoShoutcast);
                        labelText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                }

                View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                labelText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (labelText != null) {
                        labelText.setText(trackInfoDescription);
                        labelText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is restored in a posted runnable, which runs only after
                            // the description's new text has been laid out.
                            scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem info = pendingItem;
            if (info != null) {
                // Live streams get their info from the stream's metadata page
                if (info.getUrlType().isLiveStream()) {
                    // Live streams fetch their info from the URL, unless that URL already failed;
                    // then empty metadata is shown straight away.
                    if (isNewUrl(info.getUri())) {
                        pendingItem = info;
                        final UrlInfoCallback callback = new UrlInfoCallback(Audio147684.this, info);
                        final UrlInfoTask task = new UrlInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(info.getUri());
                    } else {
                        showTrackInfo(info, PlaybackCallback.empty());
                    }
                } else {
                    pendingItem = info;
                    final TrackInfoCallback callback = new TrackInfoCallback(Audio147684.this, info);
                    // Asset tracks are read through a file descriptor; any other non-live track is
                    // fetched remotely by its URI.
                    if (info.isAsset()) {
                        final MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoLoadTask = task;

                        try {
                            // Asset paths are relative to the playlist folder when the playlist
                            // names one. A recreated activity still loading its list uses the
                            // folder that all its lists are built from.
                            String trackFile = info.getUri();
                            // Example: folder "F" and URI "a.mp3" open "F/a.mp3"; a null or empty
                            // folder opens the URI as given.
                            String dir = playlist != null ? playlist.getFolder()
                                    : "Audio147684/playlist_612589_584610_147684";
                            if (dir != null && !"".equals(dir)) {
                                trackFile = dir + "/" + trackFile;
                            }

                            AssetFileDescriptor descriptor = getAssets().openFd(trackFile);
                            task.execute(descriptor);
                        } catch (IOException e) {
                            e.printStackTrace();

                            // On a failed open the fetch is abandoned and pendingItem cleared, so
                            // a recreation won't retry it, and the error is posted to the UI
                            // thread.
                            infoLoadTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new InfoErrorRunnable(Audio147684.this, info));
                            }
                        }

                    } else {
                        final RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(info.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    // The dialog was prepared without a pending item, for example after recreation
                    // cleared it, so a no-track message is posted instead.
                    uiHandler.post(new NoTrackRunnable(Audio147684.this));
                }
            }
        }
    }

    /**
     * Called to prepare the options menu that is shown when the user presses the menu button
     *
     * @param menu Used to get access to the menu that is being initialized
     *
     * @return TRUE if processing should continue, FALSE otherwise
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            final SubMenu shuffleMenu = shuffle.getSubMenu();
            if (shuffleMenu != null) {
                // Any mode other than SEQUENTIAL checks "shuffle on", mirroring
                // updateShuffleIndicator.
                final PlaybackMode playbackMode = getPlaylistMode();
                MenuItem selected;
                if (playbackMode == PlaybackMode.SEQUENTIAL) {
                    selected = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    selected = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }

                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }

        final MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            final SubMenu repeatMenu = repeat.getSubMenu();
            if (repeatMenu != null) {
                final RepeatMode repeatMode = getRepeatMode();
                int repeatMenuItem;
                // Unknown repeat modes check "off", as updateRepeatIndicator also shows.
                switch (repeatMode) {
                    case OFF:
                        repeatMenuItem = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        repeatMenuItem = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        repeatMenuItem = R.id.repeat_mode_all;
                        break;

                    default:
                        repeatMenuItem = R.id.repeat_mode_off;
                        break;
                }

                MenuItem selected = repeatMenu.findItem(repeatMenuItem);
                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called after {@link #onStop}. Expands or reloads the playlist if it is expandable.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable list is re-fetched: EXPANDED triggers another expansion, SAVED a load
        // subject to the max age, and any other status does nothing.
        if (playlistIsExpandable) {
            LifecycleHooks.onRestart();
            ErrorKind errorKind = Audio147684_PlaylistManager.getStatus(Audio147684.this);
            if (errorKind == ErrorKind.EXPANDED) {
                expandPlaylist();
            } else if (errorKind == ErrorKind.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE);
            }
        }
    }

    /**
     * Called to restore saved UI state - this gets the position within the track list.
     *
     * @param savedInstanceState A dump of the views state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    /**
     * Called when the activity starts interacting with the user. Restores the saved list position.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Applied once and cleared, so a later resume without a saved state keeps the current
            // scroll.
            listState = null;
        }

        LifecycleHooks.onResume(this);
    }

    /**
     * Called by the system when the activity is being destroyed because of a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        isRetainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to save the UI state of the activity
     *
     * @param savedInstanceState A dump of the views state
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The same state is kept in the field as well, so onResume can reapply it.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(KEY_LIST_STATE, listState);

        // Saving the pending item makes onCreate treat track info as being restored, which forces
        // a fresh playlist load with max age 0.
        if (pendingItem != null) {
            savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        }

        savedInstanceState.putString(KEY_LAST_FAILED_7_HTML, lastFailedUrl);

        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is saved only while the dialog shows and its view exists; onCreate
        // reads a missing value as 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Called when the activity is becoming visible to the user.
     * Binds to the playback service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHooks.onStart(this);

        getSupportActionBar();

        sourceType = PodcastPreferences.getSourceType(this);

        // The two flags keep repeated starts from binding twice while a bind is still in progress.
        if (!isServiceBound && !isBinding) {
            isBinding = true;
            Intent intent = new Intent("com.veldaro.doros.audio.action.START", null, Audio147684.this,
                    AudioService.class);
            intent.putExtra("com.veldaro.doros.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start while it is unbound; onStop clears the flag
        // after unbinding.
        if (!isCacheBound) {
            bindService(new Intent("com.veldaro.doros.AudioCache.action.START", null, Audio147684.this,
                    AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so registrations always pair with unregistrations.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.veldaro.doros.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.veldaro.doros.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.veldaro.doros.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.veldaro.doros.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.veldaro.doros.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio147684$AudioServiceReceiver(Audio147684.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.veldaro.doros.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.veldaro.doros.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio147684$SetRingtoneReceiver(Audio147684.this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.veldaro.doros.Audio147684.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio147684$PlaylistManagerReceiver(Audio147684.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // If the service isn't connected yet, audioService is still null and the seek bar is
        // disabled until the UI is refreshed again.
        updatePlaybackUi();
    }

    /**
     * Called when the activity is no longer visible. Saves the playlist, unbinds from the playback service and
     * unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when the manager is idle, so a running load or expansion
        // isn't disturbed.
        if (playlistIsExpandable && !Audio147684_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
            isBinding = false;
        }
        if (isCacheBound) {
            unbindService(cacheServiceConnection);
            isCacheBound = false;
        }

        // Receivers are removed here, so no broadcast touches the views while the screen is
        // hidden.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped and will be looked up afresh, as updatePlaybackUi and
        // setTrackTitle do.
        trackTitleView = null;
        seekBar = null;

        // Also clears any pending spinner request, so a new menu starts without one.
        hideRefreshing();
        LifecycleHooks.onStop(this);
    }

    /**
     * Called when the user hits the Home or Recent keys
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
